package com.branolia.android.gms.common.internal.a;

import com.branolia.android.gms.common.api.Status;

public abstract interface c
{
  /**
   * Starts the call through the given client and returns its typed Status result.
   */
  public abstract com.branolia.android.gms.common.api.e<Status> a(com.branolia.android.gms.common.api.d apiClient);
}
