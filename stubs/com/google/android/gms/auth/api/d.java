// Stand-in for the mobile-services client's auth API entry (outside code that can't be had here): the API whose client is internal.auth.AuthClient.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.auth.AuthClient;

public final class d {
    private static final com.google.android.gms.common.api.a_2.g<AuthClient> key = new com.google.android.gms.common.api.a_2.g<>();
    private static final com.google.android.gms.common.api.a_2.a_3<AuthClient, f> builder = new com.google.android.gms.common.api.a_2.a_3<AuthClient, f>() {
        @Override
        public AuthClient a(Context context, Looper looper, com.google.android.gms.common.internal.g settings, f options,
                com.google.android.gms.common.api.d.b connectedListener, com.google.android.gms.common.api.d.c connectionFailedListener) {
            return new AuthClient(context, looper, settings, options, connectedListener, connectionFailedListener);
        }
    };
    public static final com.google.android.gms.common.api.a_2<f> a = new com.google.android.gms.common.api.a_2<>("Auth.API", builder, key);
}
