/*
 * Client-side proxy for IAdLoaderBuilder. Each method writes the interface token and its arguments
 * into a parcel and sends it under a fixed transaction code. Those codes must match the case
 * numbers handled by AdLoaderBuilderStub.dispatchTransaction. The setters send listeners and
 * option parcels without reading a result, while getAdLoader reads a binder back and turns it into
 * an AdLoader.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public final class AdLoaderBuilderProxy extends BaseProxy implements AdLoaderBuilder {
    AdLoaderBuilderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    /**
     * Sends code 1 with no arguments and resolves the returned binder to an AdLoader. A null
     * binder stays null, a same-process object is used directly, and any other binder is wrapped
     * in AdLoaderProxy.
     */
    @Override
    public final AdLoader getAdLoader() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(1, obtainAndWriteInterfaceToken());
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
        AdLoader adLoader;
        if (readStrongBinder == null) {
            adLoader = null;
        } else {
            // queryLocalInterface gives the local implementation only when the binder lives in
            // this process and matches the descriptor, so local calls avoid a proxy round trip.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoader");
            if (queryLocalInterface instanceof AdLoader) {
                adLoader = (AdLoader) queryLocalInterface;
            } else {
                adLoader = new AdLoaderProxy(readStrongBinder);
            }
        }
        // The reply is recycled only after the binder has been read out of it, because the
        // extracted reference does not depend on the parcel.
        transactAndReadException.recycle();
        return adLoader;
    }

    /**
     * Code 9; the stub reads the options back with PublisherAdViewOptions.CREATOR.
     */
    @Override
    public final void setPublisherAdViewOptions(PublisherAdViewOptions publisherAdViewOptions) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, publisherAdViewOptions);
        transactAndReadExceptionReturnVoid(9, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 2; the stub resolves the binder against IAdListener and wraps it in AdListenerProxy
     * when it is remote.
     */
    @Override
    public final void setAdListener(AdListener adListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adListener);
        transactAndReadExceptionReturnVoid(2, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 7; the stub accepts a null binder for this code and passes null on to
     * setCorrelationIdProvider.
     */
    @Override
    public final void setCorrelationIdProvider(CorrelationIdProvider correlationIdProvider) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, correlationIdProvider);
        transactAndReadExceptionReturnVoid(7, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 3; on the stub side the binder is read back through ia.a.
     */
    @Override
    public final void setOnAppInstallAdLoadedListener(hz onAppInstallAdLoadedListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, onAppInstallAdLoadedListener);
        transactAndReadExceptionReturnVoid(3, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 4; on the stub side the binder is read back through id.a.
     */
    @Override
    public final void setOnContentAdLoadedListener(ic onContentAdLoadedListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, onContentAdLoadedListener);
        transactAndReadExceptionReturnVoid(4, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 8; the listener is written before the size parcel, which is the order the stub reads
     * them in.
     */
    @Override
    public final void setOnPublisherAdViewLoadedListener(il onPublisherAdViewLoadedListener, AdSizeParcel adSizeParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, onPublisherAdViewLoadedListener);
        ParcelUtil.write(obtainAndWriteInterfaceToken, adSizeParcel);
        transactAndReadExceptionReturnVoid(8, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 10; on the stub side the binder is read back through ip.a.
     */
    @Override
    public final void setOnUnifiedNativeAdLoadedListener(io_2 onUnifiedNativeAdLoadedListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, onUnifiedNativeAdLoadedListener);
        transactAndReadExceptionReturnVoid(10, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 6; the stub reads the options back with NativeAdOptionsParcel.CREATOR.
     */
    @Override
    public final void setNativeAdOptions(NativeAdOptionsParcel nativeAdOptionsParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, nativeAdOptionsParcel);
        transactAndReadExceptionReturnVoid(6, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 5 writes the string, then the loaded listener, then the click listener. The stub reads
     * them in that same order, so any change must be made on both sides.
     */
    @Override
    public final void addCustomTemplateAdLoadedListener(String str, ii onCustomTemplateAdLoadedListener, if_ onCustomClickListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        obtainAndWriteInterfaceToken.writeString(str);
        ParcelUtil.write(obtainAndWriteInterfaceToken, onCustomTemplateAdLoadedListener);
        ParcelUtil.write(obtainAndWriteInterfaceToken, onCustomClickListener);
        transactAndReadExceptionReturnVoid(5, obtainAndWriteInterfaceToken);
    }
}
