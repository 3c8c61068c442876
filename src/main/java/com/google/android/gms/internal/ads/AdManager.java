package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface for one ad manager. Every method, including plain getters, can throw
 * RemoteException when the remote call fails, so callers must handle it. The transaction code for
 * each method is fixed by the matching cases in AdManagerStub and AdManagerProxy.
 */
public interface AdManager extends IInterface {
    void destroy() throws RemoteException;

    AdListener getAdListener() throws RemoteException;

    String getAdUnitId() throws RemoteException;

    AppEventListener getAppEventListener() throws RemoteException;

    String getMediationAdapterClassName() throws RemoteException;

    String getMediationAdapterName() throws RemoteException;

    Bundle getMediationExtras() throws RemoteException;

    IObjectWrapper getWrappedContext() throws RemoteException;

    void setRewardedVideoAdListener(ad listener) throws RemoteException;

    void setAdClickListener(AdClickListener adClickListener) throws RemoteException;

    void setAdListener(AdListener adListener) throws RemoteException;

    void setAdMetadataListener(AdMetadataListener adMetadataListener) throws RemoteException;

    void setAppEventListener(AppEventListener appEventListener) throws RemoteException;

    void setCorrelationIdProvider(CorrelationIdProvider correlationIdProvider) throws RemoteException;

    /**
     * The boolean is whatever the remote side wrote after the reply header.
     */
    boolean loadAd(AdRequestParcel adRequestParcel) throws RemoteException;

    void initialize(ContextWrapperHolder contextWrapperHolder, String str) throws RemoteException;

    void setAdOptionsHolder(AdOptionsHolder adOptionsHolder) throws RemoteException;

    void setAdSize(AdSizeParcel adSizeParcel) throws RemoteException;

    void setAdManagerOptions(AdManagerOptionsParcel adManagerOptionsParcel) throws RemoteException;

    void setVideoOptions(VideoOptionsParcel videoOptionsParcel) throws RemoteException;

    void setViewHolder(ViewHolder viewHolder) throws RemoteException;

    void setImmersiveMode(boolean z) throws RemoteException;

    void setUserId(String str) throws RemoteException;

    void setManualImpressionsEnabled(boolean z) throws RemoteException;

    boolean isLoading() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void showAd() throws RemoteException;

    void stopLoading() throws RemoteException;

    void recycle() throws RemoteException;

    /**
     * The stub writes this value with writeNullable, so it may come back null.
     */
    AdSizeParcel getAdSize() throws RemoteException;

    boolean isReady() throws RemoteException;

    VideoController getVideoController() throws RemoteException;
}
