package com.google.android.gms.common.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class a_2
  implements Parcelable.Creator
{
  public FavaDiagnosticsEntity a(Parcel parcel)
  {
    // Fields absent from the parcel keep these defaults: 0 for both ints and null for text.
    int secondValue = 0;
    String text = null;
    int firstValue = 0;
    int end = SafeParcelReader.b(parcel);
    // Reads field by field until the position reaches the end value taken from the header.
    while (parcel.dataPosition() < end)
    {
      int header = SafeParcelReader.a(parcel);
      switch (SafeParcelReader.a(header))
      {
      // Any id other than 1, 2 or 3 goes to this default branch instead of assigning a field.
      default: 
        SafeParcelReader.b(parcel, header);
        break;
      case 1: 
        firstValue = SafeParcelReader.d(parcel, header);
        break;
      case 2: 
        text = SafeParcelReader.n(parcel, header);
        break;
      case 3: 
        secondValue = SafeParcelReader.d(parcel, header);
      }
    }
    SafeParcelReader.E(parcel, end);
    // The constructor argument order follows the field ids: 1, 2, 3.
    return new FavaDiagnosticsEntity(firstValue, text, secondValue);
  }
  
  public FavaDiagnosticsEntity[] a(int size)
  {
    return new FavaDiagnosticsEntity[size];
  }
  
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return a(parcel);
  }
  
  @Override
  public Object[] newArray(int size)
  {
    return a(size);
  }
}
