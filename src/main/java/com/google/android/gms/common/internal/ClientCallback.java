/*
 * An IInterface with a single callback, onCallback, which takes no arguments.
 */
package com.google.android.gms.common.internal;

import android.os.IInterface;

public interface ClientCallback extends IInterface {
    void onCallback();
}
