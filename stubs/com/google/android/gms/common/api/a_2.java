// Stand-in for the mobile-services client's API definition (outside code that can't be had here): a name, the builder of its client and the key it is kept under.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

public final class a_2<O> {
    private final String name;
    private final a_3<?, O> builder;
    private final g<?> key;

    public <C extends f> a_2(String name, a_3<C, O> builder, g<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    /**
     * Any client.
     */
    public interface b {
    }

    /**
     * A client of one API.
     */
    public interface f extends b {
    }

    /**
     * The key a built client is kept under.
     */
    public static final class g<C extends f> {
    }

    /**
     * Builds the client of the API.
     */
    public abstract static class a_3<T extends f, O> {
        public abstract T a(Context context, Looper looper, com.google.android.gms.common.internal.g settings, O options,
                d.b connectedListener, d.c connectionFailedListener);
    }
}
