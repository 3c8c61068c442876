// Stand-in for the mobile-services client's object wrapper under its short name (outside code that can't be had here); IObjectWrapper extends it.
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    abstract class a_3 {
        public static a_2 a(IBinder binder) {
            return IObjectWrapper.Stub.asInterface(binder);
        }
    }
}
