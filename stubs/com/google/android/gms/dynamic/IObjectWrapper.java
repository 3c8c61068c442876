// Stand-in for the mobile-services client's object wrapper interface (outside code that can't be had here); a_2 is its short name.
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.auth.BaseStub;

public interface IObjectWrapper extends a_2 {

    abstract class Stub extends BaseStub implements IObjectWrapper {
        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public Stub() {
            super(DESCRIPTOR);
        }

        /**
         * Null gives null; a wrapper of this process is returned as it is, any other binder gets a
         * proxy that only carries it.
         */
        public static IObjectWrapper asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IObjectWrapper) {
                return (IObjectWrapper) local;
            }
            return new IObjectWrapper() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }

    abstract class ObjectWrapperCreator extends Stub {
    }
}
