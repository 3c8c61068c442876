/*
 * Service-side dispatcher for IAdLoaderBuilder that turns each incoming transaction code into a
 * call on the abstract AdLoaderBuilder methods a subclass implements. Arguments are read in the
 * same order AdLoaderBuilderProxy writes them. Listener binders are turned into local objects or
 * proxies before the call is made.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public abstract class AdLoaderBuilderStub extends com.google.android.gms.internal.auth.BaseStub implements AdLoaderBuilder {
    public AdLoaderBuilderStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    /**
     * Code 1 writes its own reply and returns at once. The setter codes break out of the switch
     * and share the single writeNoException at the end. Unknown codes return false without writing
     * a reply.
     */
    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        AdLoader adLoader;
        AdListener adListener;
        // Starts as null because case 7 assigns it only for a non-null binder, so a null binder
        // reaches the setter as null.
        CorrelationIdProvider correlationIdProvider = null;
        switch (i) {
            case 1:
                adLoader = getAdLoader();
                parcel2.writeNoException();
                ParcelUtil.write(parcel2, adLoader);
                return true;
            case 2:
                // A null binder becomes a null listener and a same-process object is used as it
                // is; any other binder is wrapped in AdListenerProxy.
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
                break;
            case 3:
                setOnAppInstallAdLoadedListener(ia.a(parcel.readStrongBinder()));
                break;
            case 4:
                setOnContentAdLoadedListener(id.a(parcel.readStrongBinder()));
                break;
            case 5:
                // Java evaluates arguments left to right, so the string and the two binders are
                // read in the order the proxy wrote them.
                addCustomTemplateAdLoadedListener(parcel.readString(), ij.a(parcel.readStrongBinder()), ig.a(parcel.readStrongBinder()));
                break;
            case 6:
                setNativeAdOptions(ParcelUtil.read(parcel, NativeAdOptionsParcel.CREATOR));
                break;
            case 7:
                IBinder readStrongBinder2 = parcel.readStrongBinder();
                if (readStrongBinder2 != null) {
                    IInterface queryLocalInterface2 = readStrongBinder2.queryLocalInterface("com.google.android.gms.ads.internal.client.ICorrelationIdProvider");
                    if (queryLocalInterface2 instanceof CorrelationIdProvider) {
                        correlationIdProvider = (CorrelationIdProvider) queryLocalInterface2;
                    } else {
                        correlationIdProvider = new CorrelationIdProviderProxy(readStrongBinder2);
                    }
                }
                setCorrelationIdProvider(correlationIdProvider);
                break;
            case 8:
                // The listener binder is read first and then the size parcel, matching the proxy's
                // write order.
                setOnPublisherAdViewLoadedListener(im.a(parcel.readStrongBinder()), ParcelUtil.read(parcel, AdSizeParcel.CREATOR));
                break;
            case 9:
                setPublisherAdViewOptions(ParcelUtil.read(parcel, PublisherAdViewOptions.CREATOR));
                break;
            case 10:
                setOnUnifiedNativeAdLoadedListener(ip.a(parcel.readStrongBinder()));
                break;
            // Codes outside 1 to 10 are reported as not handled.
            default:
                return false;
        }
        // Every setter case reaches this line, and the reply holds only this status with no value.
        parcel2.writeNoException();
        return true;
    }
}
