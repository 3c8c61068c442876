/*
 * Abstract base that sets the superclass's second type parameter to e, and whose constructor
 * passes b.b along with the given client.
 */
package com.google.android.gms.common.internal.a;

abstract class j<R extends com.google.android.gms.common.api.h>
  extends com.google.android.gms.common.api.internal.c.a_2<R, e>
{
  public j(com.google.android.gms.common.api.d apiClient)
  {
    super(com.google.android.gms.common.internal.a.b.b, apiClient);
  }
}
