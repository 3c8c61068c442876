/*
 * Parcelable holding a private int c, a public string a and a public int b. writeToParcel writes
 * them as numbered fields 1 to 3, wrapped in a header that is opened at the start and closed at
 * the end. CREATOR is used to rebuild instances from a parcel.
 */
package com.google.android.gms.common.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ReflectedParcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class FavaDiagnosticsEntity
  extends AbstractSafeParcelable
  implements ReflectedParcelable
{
  public static final Parcelable.Creator<FavaDiagnosticsEntity> CREATOR = new a_2();
  private final int c;
  public final String a;
  public final int b;
  
  public FavaDiagnosticsEntity(int firstValue, String text, int secondValue)
  {
    this.c = firstValue;
    this.a = text;
    this.b = secondValue;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The returned start position is needed later to close the header.
    int start = com.google.android.gms.common.internal.safeparcel.a_2.a(parcel);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 1, this.c);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 2, this.a, false);
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, 3, this.b);
    // Closes the header using the saved start position.
    com.google.android.gms.common.internal.safeparcel.a_2.a(parcel, start);
  }
}
