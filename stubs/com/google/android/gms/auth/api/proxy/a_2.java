// Stand-in for the mobile-services client's proxy API (outside code that can't be had here); internal.auth.ProxyApiImpl implements it.
package com.google.android.gms.auth.api.proxy;

public interface a_2 {
}
