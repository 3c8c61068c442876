// Stand-in for the ads API's native custom template ad (outside code that can't be had here); internal.ads.hy presents a remote one.
package com.google.android.gms.ads.formats;

public interface f {
    String a();
}
