/*
 * Broker binder interface for requesting a service. The Proxy sends only getService, as code 46.
 * It writes the interface token, the callback binder, a presence flag and, if present, the
 * GetServiceRequest, then rethrows any failure unchanged. Stub.onTransact takes every code up to
 * 16777215 and reads the callback first. It sends code 46 to getService and code 47 to
 * validateAccount, and parses all other codes as legacy calls passed to handleLegacyCall. The
 * subclass supplies getService; validateAccount and handleLegacyCall throw
 * UnsupportedOperationException unless overridden.
 */
package com.google.android.gms.common.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGmsServiceBroker extends IInterface {
    void getService(IGmsCallbacks callback, GetServiceRequest request);

    public static abstract class Stub extends Binder implements IGmsServiceBroker {
        private static final class Proxy implements IGmsServiceBroker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void getService(IGmsCallbacks callback, GetServiceRequest request) {
                try {
                    // Both Parcels are recycled in the finally block, even when transact or
                    // readException throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                        // A null callback is sent as a null binder, which asInterface on the
                        // receiving side turns back into null.
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        // A presence flag of 1 or 0 comes before the request. onTransact reads
                        // this flag for code 46 to decide whether to unparcel a GetServiceRequest.
                        if (request != null) {
                            data.writeInt(1);
                            request.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        this.remote.transact(46, data, reply, 0);
                        // Rethrows any exception the remote side recorded in the reply.
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // sneakyThrow always throws, so this throw never runs. It lets the compiler
                    // treat the statement as ending the method.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows a checked exception such as RemoteException without declaring it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Generic types are erased at runtime, so the cast is not checked. At the call
                // site T is inferred as an unchecked type, which lets a checked Throwable escape
                // without a throws clause.
                throw (T) thrown;
            }
        }

        public static IGmsServiceBroker asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // Any binder without a local IGmsServiceBroker, including a remote one, is wrapped in
            // a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IGmsServiceBroker)) {
                return new Proxy(iBinder);
            }
            return (IGmsServiceBroker) queryLocalInterface;
        }

        /**
         * The default throws. A subclass must override this for any legacy code it is meant to
         * serve, or those transactions fail.
         */
        protected void handleLegacyCall(int code, IGmsCallbacks callback, int version, String packageName, String name,
                String[] names, Bundle bundle, IBinder binder, String secondName, String thirdName) {
            throw new UnsupportedOperationException();
        }

        protected void validateAccount(IGmsCallbacks callback, ValidateAccountRequest request) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes above Binder's last user transaction code, such as interface queries, go to
            // Binder's own handling before the interface token is checked.
            if (code > 16777215) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's interface token does not match, so no
            // argument is parsed for foreign interfaces.
            data.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // Every broker transaction starts with the callback binder, so it is read before
            // branching on the code.
            IGmsCallbacks callback = IGmsCallbacks.Stub.asInterface(data.readStrongBinder());
            if (code == 46) {
                getService(callback, data.readInt() != 0 ? GetServiceRequest.CREATOR.createFromParcel(data) : null);
            } else if (code == 47) {
                validateAccount(callback, data.readInt() != 0 ? ValidateAccountRequest.CREATOR.createFromParcel(data) : null);
            } else {
                // Legacy calls always start with a version int, then a package name, except code
                // 4, which has no package string.
                int version = data.readInt();
                String packageName = code != 4 ? data.readString() : null;
                String name = null;
                String[] names = null;
                Bundle bundle = null;
                IBinder binder = null;
                String secondName = null;
                String thirdName = null;
                // Legacy calls: which arguments follow depends on the transaction code.
                switch (code) {
                    // Code 1 reads secondName, then names, name and an optional Bundle. Codes not
                    // listed in any case read nothing past the version and package.
                    case 1:
                        secondName = data.readString();
                        names = data.createStringArray();
                        name = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        break;
                    case 9:
                        name = data.readString();
                        names = data.createStringArray();
                        secondName = data.readString();
                        // Code 9 is the only legacy call that carries both a binder and thirdName,
                        // read in this position between secondName and the Bundle.
                        binder = data.readStrongBinder();
                        thirdName = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        break;
                    case 10:
                        name = data.readString();
                        names = data.createStringArray();
                        break;
                    case 19:
                        binder = data.readStrongBinder();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        break;
                    case 20:
                    case 30:
                        names = data.createStringArray();
                        name = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        break;
                    case 34:
                        name = data.readString();
                        break;
                    case 2:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 23:
                    case 25:
                    case 27:
                    case 37:
                    case 38:
                    case 41:
                    case 43:
                        // Each optional Bundle has an int flag before it, and only a non-zero flag
                        // means a Bundle follows.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        break;
                    default:
                        break;
                }
                // Fields that a code does not carry stay null. For example, code 34 passes only
                // name besides version and package.
                handleLegacyCall(code, callback, version, packageName, name, names, bundle, binder, secondName, thirdName);
            }
            // The reply carries only the no-exception header; results go back through the
            // callback, not the reply.
            reply.writeNoException();
            return true;
        }
    }
}
