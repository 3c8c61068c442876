package com.google.android.gms.common.internal.a;

import com.google.android.gms.common.api.Status;

public abstract interface c
{
  /**
   * Starts the call through the given client and returns its typed Status result.
   */
  public abstract com.google.android.gms.common.api.e<Status> a(com.google.android.gms.common.api.d apiClient);
}
