package com.google.android.gms.common.internal.a;

import com.google.android.gms.common.api.Status;

public final class d
  implements c
{
  @Override
  public final com.google.android.gms.common.api.e<Status> a(com.google.android.gms.common.api.d apiClient)
  {
    // The request is an i; once it runs, the service reports back through an a_2 holding that same
    // i.
    return apiClient.b(new i(this, apiClient));
  }
  
  /**
   * Callback that wraps the received status code in a Status and hands it to the result holder.
   */
  static final class a_2
    extends com.google.android.gms.common.internal.a.a_2
  {
    private final com.google.android.gms.common.api.internal.c.b<Status> a;
    
    public a_2(com.google.android.gms.common.api.internal.c.b<Status> resultHolder)
    {
      this.a = resultHolder;
    }
    
    @Override
    public final void a(int statusCode)
    {
      this.a.a(new Status(statusCode));
    }
  }
}
