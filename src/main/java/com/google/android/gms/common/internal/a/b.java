package com.google.android.gms.common.internal.a;

public final class b
{
  // The key and builder are initialized before the API that refers to them
  public static final com.google.android.gms.common.api.a_2.g<e> a = new com.google.android.gms.common.api.a_2.g<>();
  /**
   * Builds a new e for each connection of the API declared below.
   */
  private static final com.google.android.gms.common.api.a_2.a_3<e, Object> d = new h();
  public static final com.google.android.gms.common.api.a_2<Object> b = new com.google.android.gms.common.api.a_2<>("Common.API", com.google.android.gms.common.internal.a.b.d, com.google.android.gms.common.internal.a.b.a);
  public static final c c = new d();
}
