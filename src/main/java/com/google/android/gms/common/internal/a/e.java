package com.google.android.gms.common.internal.a;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public class e
  extends com.google.android.gms.common.internal.l
{
  public e(Context context, Looper looper, com.google.android.gms.common.internal.g settings, com.google.android.gms.common.api.d.b callbacks, com.google.android.gms.common.api.d.c failureListener)
  {
    // The fixed value 39 is passed unchanged to the base class along with the caller's arguments.
    super(context, looper, 39, settings, callbacks, failureListener);
  }
  
  @Override
  protected IInterface a(IBinder binder)
  {
    return b(binder);
  }
  
  /**
   * Wraps the binder through g.a_2.a, so a null binder yields null.
   */
  protected com.google.android.gms.common.internal.a.g b(IBinder binder)
  {
    return com.google.android.gms.common.internal.a.g.a_2.a(binder);
  }
  
  @Override
  protected String b()
  {
    // Must equal the descriptor checked in g.a_2.
    return "com.google.android.gms.common.internal.service.ICommonService";
  }
  
  @Override
  public int f()
  {
    // Overrides only to delegate, keeping the base result.
    return super.f();
  }
  
  @Override
  public String f_()
  {
    return "com.google.android.gms.common.service.START";
  }
}
