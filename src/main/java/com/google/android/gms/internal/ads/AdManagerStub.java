/*
 * Service-side dispatcher for IAdManager. dispatchTransaction maps each transaction code to one
 * abstract AdManager method, reads that method's arguments from the request parcel, and writes the
 * status and any result to the reply. asInterface does the reverse step for callers by turning a
 * raw binder into a usable AdManager. Each handled case writes its own reply and returns true.
 * Codes with no case, including the gaps 16, 17, 27 and 28, return false.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class AdManagerStub extends com.google.android.gms.internal.auth.BaseStub implements AdManager {
    /**
     * Turns a raw binder into an AdManager. Null gives null, a binder owned by this process yields
     * its local object with no proxy, and any other binder is wrapped in AdManagerProxy.
     */
    public static AdManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
        return queryLocalInterface instanceof AdManager ? (AdManager) queryLocalInterface : new AdManagerProxy(iBinder);
    }

    public AdManagerStub() {
        super("com.google.android.gms.ads.internal.client.IAdManager");
    }

    /**
     * In each case the implementation is called first, and writeNoException is written only after
     * that call returns. Getter cases write the status before the result.
     */
    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean z;
        Parcelable parcelable;
        AdListener adListener;
        AdClickListener adClickListener;
        AppEventListener appEventListener;
        CorrelationIdProvider correlationIdProvider;
        String str;
        IInterface iInterface;
        Parcelable parcelable2;
        // Null by default because case 36 assigns it only when the binder is non-null; each other
        // listener local is set on both branches of its case.
        AdMetadataListener adMetadataListener = null;
        switch (i) {
            case 1:
                // getWrappedContext, getVideoController and the two listener getters share
                // iInterface for the value they write after the status.
                iInterface = getWrappedContext();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, iInterface);
                return true;
            case 2:
                destroy();
                parcel2.writeNoException();
                return true;
            case 3:
                // The boolean results of isLoading, loadAd and isReady share z and are written
                // with ParcelUtil.write.
                z = isLoading();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, z);
                return true;
            case 4:
                // The request is built with AdRequestParcel.CREATOR before loadAd runs, and the
                // boolean that loadAd returns goes back to the caller.
                z = loadAd(ParcelUtil.read(parcel, AdRequestParcel.CREATOR));
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, z);
                return true;
            case 5:
                pause();
                parcel2.writeNoException();
                return true;
            case 6:
                resume();
                parcel2.writeNoException();
                return true;
            case 7:
                // A null binder stays null and a local IAdListener is used directly; otherwise
                // AdListenerProxy wraps the binder.
                IBinder readStrongBinder = parcel.readStrongBinder();
                if (readStrongBinder == null) {
                    adListener = null;
                } else {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdListener");
                    if (queryLocalInterface instanceof AdListener) {
                        adListener = (AdListener) queryLocalInterface;
                    } else {
                        adListener = new AdListenerProxy(readStrongBinder);
                    }
                }
                setAdListener(adListener);
                parcel2.writeNoException();
                return true;
            case 8:
                // Resolved against IAppEventListener, falling back to AppEventListenerProxy for a
                // remote binder.
                IBinder readStrongBinder2 = parcel.readStrongBinder();
                if (readStrongBinder2 == null) {
                    appEventListener = null;
                } else {
                    IInterface queryLocalInterface2 = readStrongBinder2.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
                    if (queryLocalInterface2 instanceof AppEventListener) {
                        appEventListener = (AppEventListener) queryLocalInterface2;
                    } else {
                        appEventListener = new AppEventListenerProxy(readStrongBinder2);
                    }
                }
                setAppEventListener(appEventListener);
                parcel2.writeNoException();
                return true;
            case 9:
                showAd();
                parcel2.writeNoException();
                return true;
            case 10:
                stopLoading();
                parcel2.writeNoException();
                return true;
            // This is the AdManager method named recycle, not Parcel.recycle.
            case 11:
                recycle();
                parcel2.writeNoException();
                return true;
            case 12:
                // Unlike the interface results, the size goes through ParcelUtil.writeNullable, as
                // the mediation extras do in case 37.
                parcelable2 = getAdSize();
                parcel2.writeNoException();
                ParcelUtil.writeNullable(parcel2, parcelable2);
                return true;
            case 13:
                setAdSize(ParcelUtil.read(parcel, AdSizeParcel.CREATOR));
                parcel2.writeNoException();
                return true;
            case 14:
                // The binder is converted with ContextHolder.asInterface before the setter runs.
                setAdOptionsHolder(ContextHolder.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 15:
                // The binder is read before the string because arguments are evaluated left to
                // right, so the caller must write them in that order.
                initialize(ContextHolderCreator.asInterface(parcel.readStrongBinder()), parcel.readString());
                parcel2.writeNoException();
                return true;
            // Codes 16 and 17 have no case and fall to default.
            case 18:
                str = getMediationAdapterClassName();
                parcel2.writeNoException();
                parcel2.writeString(str);
                return true;
            case 19:
                setViewHolder(ViewHolderCreator.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 20:
                // Resolved against IAdClickListener, and a remote binder is wrapped in
                // AdClickListenerProxy.
                IBinder readStrongBinder3 = parcel.readStrongBinder();
                if (readStrongBinder3 == null) {
                    adClickListener = null;
                } else {
                    IInterface queryLocalInterface3 = readStrongBinder3.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdClickListener");
                    if (queryLocalInterface3 instanceof AdClickListener) {
                        adClickListener = (AdClickListener) queryLocalInterface3;
                    } else {
                        adClickListener = new AdClickListenerProxy(readStrongBinder3);
                    }
                }
                setAdClickListener(adClickListener);
                parcel2.writeNoException();
                return true;
            case 21:
                // Resolved against ICorrelationIdProvider, and a remote binder is wrapped in
                // CorrelationIdProviderProxy.
                IBinder readStrongBinder4 = parcel.readStrongBinder();
                if (readStrongBinder4 == null) {
                    correlationIdProvider = null;
                } else {
                    IInterface queryLocalInterface4 = readStrongBinder4.queryLocalInterface("com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
                    if (queryLocalInterface4 instanceof CorrelationIdProvider) {
                        correlationIdProvider = (CorrelationIdProvider) queryLocalInterface4;
                    } else {
                        correlationIdProvider = new CorrelationIdProviderProxy(readStrongBinder4);
                    }
                }
                setCorrelationIdProvider(correlationIdProvider);
                parcel2.writeNoException();
                return true;
            case 22:
                // The flag is read with the one-argument ParcelUtil.read, the same form case 34
                // uses.
                setManualImpressionsEnabled(ParcelUtil.read(parcel));
                parcel2.writeNoException();
                return true;
            case 23:
                z = isReady();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, z);
                return true;
            case 24:
                // This binder is read through ae.a, and the proxy sends a rewarded video listener
                // (ad) for code 24. The two sides must keep agreeing on that interface.
                setRewardedVideoAdListener(ae.a(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 25:
                // setUserId gets whatever string was written, including null.
                setUserId(parcel.readString());
                parcel2.writeNoException();
                return true;
            case 26:
                iInterface = getVideoController();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, iInterface);
                return true;
            // Codes 27 and 28 have no case and fall to default.
            case 29:
                setAdManagerOptions(ParcelUtil.read(parcel, AdManagerOptionsParcel.CREATOR));
                parcel2.writeNoException();
                return true;
            case 30:
                setVideoOptions(ParcelUtil.read(parcel, VideoOptionsParcel.CREATOR));
                parcel2.writeNoException();
                return true;
            case 31:
                // The string getters for codes 18, 31 and 35 share str and write it with
                // writeString, which accepts null.
                str = getAdUnitId();
                parcel2.writeNoException();
                parcel2.writeString(str);
                return true;
            case 32:
                iInterface = getAppEventListener();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, iInterface);
                return true;
            case 33:
                iInterface = getAdListener();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, iInterface);
                return true;
            case 34:
                setImmersiveMode(ParcelUtil.read(parcel));
                parcel2.writeNoException();
                return true;
            case 35:
                str = getMediationAdapterName();
                parcel2.writeNoException();
                parcel2.writeString(str);
                return true;
            case 36:
                // Unlike the other listener locals, adMetadataListener keeps its initial null when
                // the binder is null.
                IBinder readStrongBinder7 = parcel.readStrongBinder();
                if (readStrongBinder7 != null) {
                    IInterface queryLocalInterface7 = readStrongBinder7.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdMetadataListener");
                    if (queryLocalInterface7 instanceof AdMetadataListener) {
                        adMetadataListener = (AdMetadataListener) queryLocalInterface7;
                    } else {
                        adMetadataListener = new AdMetadataListenerProxy(readStrongBinder7);
                    }
                }
                setAdMetadataListener(adMetadataListener);
                parcel2.writeNoException();
                return true;
            case 37:
                parcelable = getMediationExtras();
                parcel2.writeNoException();
                ParcelUtil.writeNullable(parcel2, parcelable);
                return true;
            // Any code not listed returns false, so nothing is written to the reply.
            default:
                return false;
        }
    }
}
