// Stand-in for the ad client's native app install ad binder interface (outside code that can't be had here); the calls here use none of its methods.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface hp extends IInterface {
}
