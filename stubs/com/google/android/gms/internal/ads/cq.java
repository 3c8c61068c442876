// Stand-in for the ad client's binder stub base under its short name (outside code that can't be had here): the same as internal.c.b.
package com.google.android.gms.internal.ads;

public class cq extends com.google.android.gms.internal.c.b {

    protected cq(String descriptor) {
        super(descriptor);
    }
}
