// Stand-in for the mobile-services client's call result type (outside code that can't be had here).
package com.google.android.gms.common.api;

public interface h {
}
