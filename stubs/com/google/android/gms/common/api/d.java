// Stand-in for the mobile-services client's API client (outside code that can't be had here): the type the calls run on and its listener types.
package com.google.android.gms.common.api;

public abstract class d {

    /**
     * Listener told when the client connects.
     */
    public interface b {
    }

    /**
     * Listener told when the client fails to connect.
     */
    public interface c {
    }

    /**
     * Runs the call and returns it as its pending result.
     */
    public abstract <T> T b(T call);
}
