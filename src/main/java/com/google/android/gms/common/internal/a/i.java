package com.google.android.gms.common.internal.a;

final class i
  extends k
{
  i(d operation, com.google.android.gms.common.api.d apiClient)
  {
    super(apiClient);
  }
  
  /**
   * Relies on the client registered under key b.a being an e, and on its interface being the g it
   * creates.
   */
  @Override
  protected final void a(com.google.android.gms.common.api.a_2.b client)
  {
    ((g)((e)client).A()).a(new d.a_2(this));
  }
}
