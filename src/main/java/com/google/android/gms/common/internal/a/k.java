package com.google.android.gms.common.internal.a;

import com.google.android.gms.common.api.Status;

abstract class k
  extends j
{
  public k(com.google.android.gms.common.api.d apiClient)
  {
    super(apiClient);
  }
  
  /**
   * The given Status is returned unchanged as the result.
   */
  @Override
  public com.google.android.gms.common.api.h a(Status status)
  {
    return status;
  }
}
