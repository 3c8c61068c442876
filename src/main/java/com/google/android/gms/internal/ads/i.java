package com.google.android.gms.internal.ads;

import android.os.IBinder;

/**
 * Declares no methods of its own; it only fixes the descriptor.
 */
public final class i
  extends cp
  implements g
{
  i(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.internal.purchase.client.IInAppPurchaseListener");
  }
}
