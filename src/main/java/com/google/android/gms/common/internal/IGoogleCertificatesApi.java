/*
 * Defines a binder contract for certificate checks and both of its ends. A caller turns an IBinder
 * into an IGoogleCertificatesApi with Stub.asInterface. The Proxy writes each call's arguments
 * into a parcel from obtainData, hands it to transactForReply with a fixed code, reads one result
 * and recycles the reply. On the serving side, dispatchTransaction decodes the same layout for
 * that code, calls the subclass's method, and writes an exception header followed by the result.
 * Any change to a call has to be made at both ends together.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleCertificatesQuery;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.binder.BaseProxy;
import com.google.android.gms.internal.auth.BaseStub;
import com.google.android.gms.internal.binder.ParcelHelper;

/**
 * Certificate queries over binder. Codes 1 and 2 return wrappers, and codes 3 to 5 return
 * booleans. Proxy and Stub must use the same codes and parcel order.
 */
public interface IGoogleCertificatesApi extends IInterface {
    /**
     * Served by code 5. The methods are declared in a different order from their transaction
     * codes, because each code is fixed only in its Proxy method and the matching
     * dispatchTransaction branch. Reordering these declarations therefore changes nothing in the
     * parcels.
     */
    boolean isGoogleSignedForQuery(GoogleCertificatesQuery query, IObjectWrapper objectWrapper) throws RemoteException;

    boolean isGoogleSigned(String str, IObjectWrapper objectWrapper) throws RemoteException;

    IObjectWrapper getReleaseCertificates() throws RemoteException;

    boolean isGoogleSignedRelease(String str, IObjectWrapper objectWrapper) throws RemoteException;

    IObjectWrapper getDefaultCertificates() throws RemoteException;

    /**
     * Subclasses implement the five methods. This class maps incoming codes onto them and writes
     * their results, and asInterface builds the matching client side.
     */
    public static abstract class Stub extends BaseStub implements IGoogleCertificatesApi {

        public static class Proxy extends BaseProxy implements IGoogleCertificatesApi {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
            }

            @Override
            public IObjectWrapper getDefaultCertificates() throws RemoteException {
                // Code 1 carries nothing beyond what obtainData puts in the parcel. The reply
                // holds a single strong binder, which is turned back into a wrapper.
                Parcel reply = transactForReply(1, obtainData());
                IObjectWrapper result = IObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            @Override
            public boolean isGoogleSignedForQuery(GoogleCertificatesQuery googleCertificatesQuery, IObjectWrapper objectWrapper) throws RemoteException {
                Parcel data = obtainData();
                // The query parcelable goes first, then the wrapper binder. dispatchTransaction
                // reads code 5 in this order.
                ParcelHelper.writeParcelable(data, googleCertificatesQuery);
                ParcelHelper.writeStrongInterface(data, objectWrapper);
                Parcel reply = transactForReply(5, data);
                // ParcelHelper.readBoolean mirrors the ParcelHelper.writeBoolean call that the
                // code 3 to 5 branches of dispatchTransaction make after the exception header.
                boolean result = ParcelHelper.readBoolean(reply);
                reply.recycle();
                return result;
            }

            @Override
            public boolean isGoogleSigned(String str, IObjectWrapper objectWrapper) throws RemoteException {
                Parcel data = obtainData();
                // Codes 3 and 4 share one layout, a string then a wrapper binder, so only the code
                // tells them apart.
                data.writeString(str);
                ParcelHelper.writeStrongInterface(data, objectWrapper);
                // Codes 3 and 4 parse the same way, so a wrong code here would not fail. It would
                // silently run isGoogleSignedRelease on the serving side instead.
                Parcel reply = transactForReply(3, data);
                boolean result = ParcelHelper.readBoolean(reply);
                reply.recycle();
                return result;
            }

            @Override
            public IObjectWrapper getReleaseCertificates() throws RemoteException {
                Parcel reply = transactForReply(2, obtainData());
                IObjectWrapper result = IObjectWrapper.ObjectWrapperCreator.asInterface(reply.readStrongBinder());
                reply.recycle();
                return result;
            }

            @Override
            public boolean isGoogleSignedRelease(String str, IObjectWrapper objectWrapper) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(str);
                ParcelHelper.writeStrongInterface(data, objectWrapper);
                // Code 4 is the release variant. Compared with isGoogleSigned, only the code
                // differs.
                Parcel reply = transactForReply(4, data);
                boolean result = ParcelHelper.readBoolean(reply);
                reply.recycle();
                return result;
            }
        }

        protected Stub() {
            super("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        }

        /**
         * Returns null for a null binder, the local object in the same process, and a Proxy
         * otherwise.
         */
        public static IGoogleCertificatesApi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            if (queryLocalInterface instanceof IGoogleCertificatesApi) {
                return (IGoogleCertificatesApi) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 fall through to the shared tail that writes a wrapper. The boolean
            // codes return from their own branches.
            IObjectWrapper defaultCertificates;
            if (code != 1) {
                boolean isGoogleSigned;
                if (code == 2) {
                    defaultCertificates = getReleaseCertificates();
                } else if (code == 3) {
                    // Arguments are read as a string and then a binder, which is the order the
                    // Proxy writes them for codes 3 and 4.
                    isGoogleSigned = isGoogleSigned(data.readString(), IObjectWrapper.ObjectWrapperCreator.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeBoolean(reply, isGoogleSigned);
                    return true;
                } else if (code == 4) {
                    isGoogleSigned = isGoogleSignedRelease(data.readString(), IObjectWrapper.ObjectWrapperCreator.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeBoolean(reply, isGoogleSigned);
                    return true;
                } else if (code != 5) {
                    // Any code other than 1 to 5 returns false and writes nothing to the reply.
                    return false;
                } else {
                    // The query is rebuilt with its CREATOR before the wrapper binder is read,
                    // because the Proxy writes the parcelable first.
                    isGoogleSigned = isGoogleSignedForQuery(ParcelHelper.createFromParcel(data, GoogleCertificatesQuery.CREATOR), IObjectWrapper.ObjectWrapperCreator.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelHelper.writeBoolean(reply, isGoogleSigned);
                    return true;
                }
            } else {
                // Code 1 takes no arguments, so nothing is read from data before
                // getDefaultCertificates is called.
                defaultCertificates = getDefaultCertificates();
            }
            // The exception header comes first, then the wrapper as a strong binder, which is how
            // the proxy reads it.
            reply.writeNoException();
            ParcelHelper.writeStrongInterface(reply, defaultCertificates);
            return true;
        }
    }
}
