// Stand-in for the ad client's native ad loader builder binder interface (outside code that can't be had here); AdLoaderBuilderProxy and AdLoaderBuilderStub carry it.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public interface AdLoaderBuilder extends IInterface {
    AdLoader getAdLoader() throws RemoteException;

    void setAdListener(AdListener listener) throws RemoteException;

    void setOnAppInstallAdLoadedListener(hz listener) throws RemoteException;

    void setOnContentAdLoadedListener(ic listener) throws RemoteException;

    void addCustomTemplateAdLoadedListener(String templateId, ii loadedListener, if_ clickListener) throws RemoteException;

    void setNativeAdOptions(NativeAdOptionsParcel options) throws RemoteException;

    void setCorrelationIdProvider(CorrelationIdProvider provider) throws RemoteException;

    void setOnPublisherAdViewLoadedListener(il listener, AdSizeParcel adSize) throws RemoteException;

    void setPublisherAdViewOptions(PublisherAdViewOptions options) throws RemoteException;

    void setOnUnifiedNativeAdLoadedListener(io_2 listener) throws RemoteException;
}
