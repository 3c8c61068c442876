package com.google.android.gms.common.internal.a;

import android.content.Context;
import android.os.Looper;

final class h
  extends com.google.android.gms.common.api.a_2.a_3
{
  /**
   * The options argument is ignored; every client is a new e built from the remaining arguments.
   */
  @Override
  public final com.google.android.gms.common.api.a_2.f a(Context context, Looper looper, com.google.android.gms.common.internal.g settings, Object options, com.google.android.gms.common.api.d.b callbacks, com.google.android.gms.common.api.d.c failureListener)
  {
    return new e(context, looper, settings, callbacks, failureListener);
  }
}
