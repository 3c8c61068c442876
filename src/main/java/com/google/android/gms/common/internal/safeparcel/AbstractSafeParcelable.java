/*
 * Base class for SafeParcelable types; its final describeContents always returns zero, so no file
 * descriptors are declared.
 */
package com.google.android.gms.common.internal.safeparcel;

public abstract class AbstractSafeParcelable
  implements SafeParcelable
{
  @Override
  public final int describeContents()
  {
    return 0;
  }
}
