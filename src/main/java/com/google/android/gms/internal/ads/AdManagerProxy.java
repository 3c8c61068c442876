/*
 * Forwards each AdManager call to a remote object over the binder that BaseProxy holds. Every
 * method gets a parcel that already carries the interface token, writes its arguments, and sends
 * them under a fixed transaction code. Setters and argument-free commands end with
 * transactAndReadExceptionReturnVoid. Getters take the reply parcel from transactAndReadException,
 * decode one value, recycle the reply and return the value. Binder results are turned back into
 * typed objects through queryLocalInterface. The class keeps no state of its own, so calls need no
 * set order on this side.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Client side of IAdManager. The transaction code and argument order of each method must match the
 * case AdManagerStub handles for it. A mismatch makes the remote side run a different method or
 * misread fields.
 */
public final class AdManagerProxy extends BaseProxy implements AdManager {
    /**
     * The descriptor passed up must be the same string AdManagerStub gives its own constructor and
     * checks in asInterface, so both sides name the same interface.
     */
    AdManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdManager");
    }

    @Override
    public final IObjectWrapper getWrappedContext() throws RemoteException {
        // Code 1 sends only the interface token.
        Parcel transactAndReadException = transactAndReadException(1, obtainAndWriteInterfaceToken());
        // The binder is read before the reply is recycled, since a recycled parcel may be reused.
        IObjectWrapper asInterface = IObjectWrapper.ObjectWrapperCreator.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return asInterface;
    }

    /**
     * Code 24 carries a listener of type ad, and the stub rebuilds it with ae.a. Changing the
     * parameter type here means changing that case too.
     */
    @Override
    public final void setRewardedVideoAdListener(ad listener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, listener);
        // The stub reads code 24 through ae.a.
        transactAndReadExceptionReturnVoid(24, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 20. The stub turns the binder back into an AdClickListener, or into an
     * AdClickListenerProxy when the listener lives in another process.
     */
    @Override
    public final void setAdClickListener(AdClickListener adClickListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adClickListener);
        transactAndReadExceptionReturnVoid(20, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 7 sets the listener. getAdListener reads it back under code 33.
     */
    @Override
    public final void setAdListener(AdListener adListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adListener);
        transactAndReadExceptionReturnVoid(7, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 36. On the stub side a null binder leaves the listener null, and that null is passed to
     * setAdMetadataListener.
     */
    @Override
    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adMetadataListener);
        transactAndReadExceptionReturnVoid(36, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 8 sets the listener. getAppEventListener reads it back under code 32.
     */
    @Override
    public final void setAppEventListener(AppEventListener appEventListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, appEventListener);
        transactAndReadExceptionReturnVoid(8, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 21. The stub resolves the binder against the ICorrelationIdProvider descriptor.
     */
    @Override
    public final void setCorrelationIdProvider(CorrelationIdProvider correlationIdProvider) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, correlationIdProvider);
        transactAndReadExceptionReturnVoid(21, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 14. The stub unwraps the binder with ContextHolder.asInterface before calling
     * setAdOptionsHolder.
     */
    @Override
    public final void setAdOptionsHolder(AdOptionsHolder adOptionsHolder) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adOptionsHolder);
        transactAndReadExceptionReturnVoid(14, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 19. The stub unwraps the binder with ViewHolderCreator.asInterface.
     */
    @Override
    public final void setViewHolder(ViewHolder viewHolder) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, viewHolder);
        transactAndReadExceptionReturnVoid(19, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void initialize(ContextWrapperHolder contextWrapperHolder, String str) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        // The holder goes first, then the string, because the stub reads code 15 in that order.
        ParcelUtil.write(obtainAndWriteInterfaceToken, contextWrapperHolder);
        obtainAndWriteInterfaceToken.writeString(str);
        transactAndReadExceptionReturnVoid(15, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 13 sends the size. getAdSize reads it back under code 12, where the stub writes it with
     * writeNullable.
     */
    @Override
    public final void setAdSize(AdSizeParcel adSizeParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adSizeParcel);
        transactAndReadExceptionReturnVoid(13, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 30. The stub rebuilds the options with VideoOptionsParcel.CREATOR, so the parcel layout
     * must match that creator.
     */
    @Override
    public final void setVideoOptions(VideoOptionsParcel videoOptionsParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, videoOptionsParcel);
        transactAndReadExceptionReturnVoid(30, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 29. The stub decodes with AdManagerOptionsParcel.CREATOR.
     */
    @Override
    public final void setAdManagerOptions(AdManagerOptionsParcel adManagerOptionsParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adManagerOptionsParcel);
        transactAndReadExceptionReturnVoid(29, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setUserId(String str) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        // A null user id is written as a null string and read back as null by the stub's
        // readString.
        obtainAndWriteInterfaceToken.writeString(str);
        transactAndReadExceptionReturnVoid(25, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setManualImpressionsEnabled(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        // The flag is written through ParcelUtil so the stub's ParcelUtil.read decodes the same
        // encoding.
        ParcelUtil.write(obtainAndWriteInterfaceToken, z);
        transactAndReadExceptionReturnVoid(22, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 4. The stub decodes the request with AdRequestParcel.CREATOR, passes it to loadAd and
     * writes back the returned boolean.
     */
    @Override
    public final boolean loadAd(AdRequestParcel adRequestParcel) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, adRequestParcel);
        // Unlike the setters, loadAd reads a boolean result. That value sits after the reply
        // header the stub writes first.
        Parcel transactAndReadException = transactAndReadException(4, obtainAndWriteInterfaceToken);
        boolean read = ParcelUtil.read(transactAndReadException);
        transactAndReadException.recycle();
        return read;
    }

    @Override
    public final void destroy() throws RemoteException {
        // No arguments beyond the interface token are sent. This applies to codes 2, 5, 6, 9, 10
        // and 11.
        transactAndReadExceptionReturnVoid(2, obtainAndWriteInterfaceToken());
    }

    /**
     * Code 34 uses the same ParcelUtil boolean encoding as setManualImpressionsEnabled under code
     * 22.
     */
    @Override
    public final void setImmersiveMode(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        ParcelUtil.write(obtainAndWriteInterfaceToken, z);
        transactAndReadExceptionReturnVoid(34, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 3 sends only the token. The stub writes the header and then the boolean, so
     * ParcelUtil.read finds the value right after the header.
     */
    @Override
    public final boolean isLoading() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(3, obtainAndWriteInterfaceToken());
        boolean read = ParcelUtil.read(transactAndReadException);
        transactAndReadException.recycle();
        return read;
    }

    @Override
    public final void pause() throws RemoteException {
        transactAndReadExceptionReturnVoid(5, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void resume() throws RemoteException {
        transactAndReadExceptionReturnVoid(6, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void showAd() throws RemoteException {
        transactAndReadExceptionReturnVoid(9, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void stopLoading() throws RemoteException {
        transactAndReadExceptionReturnVoid(10, obtainAndWriteInterfaceToken());
    }

    /**
     * Calls the remote recycle under code 11. This is separate from the Parcel.recycle calls that
     * release reply parcels in the getters.
     */
    @Override
    public final void recycle() throws RemoteException {
        transactAndReadExceptionReturnVoid(11, obtainAndWriteInterfaceToken());
    }

    /**
     * Code 12 sends no arguments. The returned size can be null when the stub had no size to send.
     */
    @Override
    public final AdSizeParcel getAdSize() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(12, obtainAndWriteInterfaceToken());
        // The stub writes the size with writeNullable, so this read has to accept the same
        // encoding.
        AdSizeParcel adSizeParcel = ParcelUtil.read(transactAndReadException, AdSizeParcel.CREATOR);
        transactAndReadException.recycle();
        return adSizeParcel;
    }

    /**
     * Code 18. The stub answers with writeString, so the matching readString here is the only
     * read.
     */
    @Override
    public final String getMediationAdapterClassName() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(18, obtainAndWriteInterfaceToken());
        // readString returns null if the stub wrote a null string.
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    /**
     * Code 23 follows the same boolean reply layout as isLoading and loadAd.
     */
    @Override
    public final boolean isReady() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(23, obtainAndWriteInterfaceToken());
        boolean read = ParcelUtil.read(transactAndReadException);
        transactAndReadException.recycle();
        return read;
    }

    /**
     * Code 26. The stub writes the controller with ParcelUtil.write, and this method reads it back
     * as a strong binder.
     */
    @Override
    public final VideoController getVideoController() throws RemoteException {
        VideoController videoController;
        Parcel transactAndReadException = transactAndReadException(26, obtainAndWriteInterfaceToken());
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
        // A null binder in the reply gives a null controller.
        if (readStrongBinder == null) {
            videoController = null;
        } else {
            // A same-process binder yields the local controller; otherwise a new proxy wraps it on
            // every call.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoController");
            if (queryLocalInterface instanceof VideoController) {
                videoController = (VideoController) queryLocalInterface;
            } else {
                videoController = new VideoControllerProxy(readStrongBinder);
            }
        }
        transactAndReadException.recycle();
        return videoController;
    }

    /**
     * Code 31 returns the ad unit id as a plain string, which may be null.
     */
    @Override
    public final String getAdUnitId() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(31, obtainAndWriteInterfaceToken());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    /**
     * Code 32. A remote listener comes back as a fresh AppEventListenerProxy, so two calls may
     * return objects that are not the same reference even when they wrap one binder.
     */
    @Override
    public final AppEventListener getAppEventListener() throws RemoteException {
        AppEventListener appEventListener;
        Parcel transactAndReadException = transactAndReadException(32, obtainAndWriteInterfaceToken());
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
        // A null binder in the reply gives a null listener instead of a proxy.
        if (readStrongBinder == null) {
            appEventListener = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
            if (queryLocalInterface instanceof AppEventListener) {
                appEventListener = (AppEventListener) queryLocalInterface;
            } else {
                appEventListener = new AppEventListenerProxy(readStrongBinder);
            }
        }
        transactAndReadException.recycle();
        return appEventListener;
    }

    /**
     * Code 33 is resolved like getAppEventListener, but against the IAdListener descriptor, with
     * AdListenerProxy for a remote binder.
     */
    @Override
    public final AdListener getAdListener() throws RemoteException {
        AdListener adListener;
        Parcel transactAndReadException = transactAndReadException(33, obtainAndWriteInterfaceToken());
        IBinder readStrongBinder = transactAndReadException.readStrongBinder();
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
        transactAndReadException.recycle();
        return adListener;
    }

    /**
     * Code 35. The stub writes the name with writeString, so it may be null.
     */
    @Override
    public final String getMediationAdapterName() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(35, obtainAndWriteInterfaceToken());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    /**
     * Code 37 sends only the token. The result is a Bundle or null, depending on what the stub's
     * getMediationExtras returned.
     */
    @Override
    public final Bundle getMediationExtras() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(37, obtainAndWriteInterfaceToken());
        // The stub sends the extras through writeNullable, and this read with Bundle.CREATOR must
        // agree with that encoding.
        Bundle bundle = ParcelUtil.read(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle;
    }
}
