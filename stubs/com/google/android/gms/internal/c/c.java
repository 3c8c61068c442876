// Stand-in for the mobile-services client's parcel codec under a second short name (outside code that can't be had here): the same as internal.ads.cr.
package com.google.android.gms.internal.c;

import com.google.android.gms.internal.ads.cr;

public class c extends cr {
}
