package com.google.android.gms.common.internal.a;

/**
 * Callback base whose a ignores the status code; subclasses that need it override a.
 */
public class a_2
  extends f.a_2
{
  @Override
  public void a(int statusCode) {}
}
