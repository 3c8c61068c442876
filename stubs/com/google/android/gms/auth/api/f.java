// Stand-in for the mobile-services client's options of the auth API (outside code that can't be had here); it holds none.
package com.google.android.gms.auth.api;

public final class f {
}
