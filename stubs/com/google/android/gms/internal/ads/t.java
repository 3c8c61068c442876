// Stand-in for the ad client's marker annotation on its classes (outside code that can't be had here).
package com.google.android.gms.internal.ads;

public @interface t {
}
