// Stand-in for the ad client's proxy of a remote video controller (outside code that can't be had here).
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class VideoControllerProxy extends BaseProxy implements VideoController {

    VideoControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IVideoController");
    }
}
