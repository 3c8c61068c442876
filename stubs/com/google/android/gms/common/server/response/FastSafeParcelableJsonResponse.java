// Stand-in for the mobile-services client's base of server responses (outside code that can't be had here).
package com.google.android.gms.common.server.response;

public abstract class FastSafeParcelableJsonResponse {
}
