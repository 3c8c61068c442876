// Stand-in for the mobile-services client's pending result of a call (outside code that can't be had here).
package com.google.android.gms.common.api;

public interface e<R extends h> {
}
