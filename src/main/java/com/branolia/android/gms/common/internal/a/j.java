package com.branolia.android.gms.common.internal.a;

/**
 * Ties every operation in this package to the API b.b.
 */
abstract class j<R extends com.branolia.android.gms.common.api.h>
  extends com.branolia.android.gms.common.api.internal.c.a_2<R, e>
{
  public j(com.branolia.android.gms.common.api.d apiClient)
  {
    super(com.branolia.android.gms.common.internal.a.b.b, apiClient);
  }
}
