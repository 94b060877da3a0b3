/*
 * Creates RemoteMessage objects from the SafeParcel format and writes them back to it. Field 1
 * carries the int a and field 2 the bundle b. Reading validates the object header to find where
 * the object ends, then walks the field headers up to that point. Unknown fields are skipped. An
 * absent field leaves 0 or null in place. The Parcelable.Creator methods only delegate.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.messaging.RemoteMessage;

public class RemoteMessageCreator implements Parcelable.Creator {
  public static void writeToParcel( RemoteMessage targetObject, Parcel dest, int flags ) {
    // The returned start position is needed by finishObjectHeader, which closes the object header
    // once the fields are written.
    int startPos = SafeParcelWriter.beginObjectHeader( dest );
    SafeParcelWriter.writeInt( dest, 1, targetObject.a );
    SafeParcelWriter.writeBundle( dest, 2, targetObject.b, false );
    SafeParcelWriter.finishObjectHeader( dest, startPos );
  }

  public RemoteMessage readFromParcel( Parcel source ) {
    Bundle bundle = null;
    int id = 0;
    int bounds = SafeParcelReader.validateObjectHeader( source );
    // read fields by id until the end of the object, skipping unknown ones
    while ( source.dataPosition() < bounds ) {
      int header = SafeParcelReader.readHeader( source );
      switch ( SafeParcelReader.getFieldId( header ) ) {
        case 1:
          id = SafeParcelReader.readInt( source, header );
          continue;
        case 2:
          bundle = SafeParcelReader.createBundle( source, header );
          continue;
        default:
          SafeParcelReader.skipUnknownField( source, header );
          continue;
      }
    }
    // Throws if the last field read ran past the object's declared end.
    if ( source.dataPosition() != bounds ) {
      throw new SafeParcelReader.ParseException( "Overread allowed size end=" + bounds, source );
    }
    return new RemoteMessage( id, bundle );
  }

  public RemoteMessage[] createArray( int size ) {
    return new RemoteMessage[ size ];
  }

  @Override
  public Object createFromParcel( Parcel p ) {
    return readFromParcel( p );
  }

  @Override
  public Object[] newArray( int size ) {
    return createArray( size );
  }
}
