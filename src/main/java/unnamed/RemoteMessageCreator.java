package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

public class RemoteMessageCreator implements Parcelable.Creator {
  public static void writeToParcel( RemoteMessage targetObject, Parcel dest, int flags ) {
    // The value returned here is passed to the closing call, so every field write must sit between
    // the two.
    int startPos = zx.a( dest );
    zx.a( dest, 1, targetObject.a );
    zx.a( dest, 2, targetObject.b, false );
    zx.a( dest, startPos );
  }

  public RemoteMessage readFromParcel( Parcel source ) {
    // Fields missing from the parcel keep these defaults: id 0 and a null bundle.
    Bundle bundle = null;
    int id = 0;
    int bounds = zw.b( source );
    // read fields by id until the end of the object, skipping unknown ones
    while ( source.dataPosition() < bounds ) {
      int header = zw.a( source );
      switch ( zw.a( header ) ) {
        case 1:
          id = zw.e( source, header );
          continue;
        case 2:
          bundle = zw.o( source, header );
          continue;
        default:
          zw.b( source, header );
          continue;
      }
    }
    // Reading must stop exactly at bounds; ending anywhere else throws.
    if ( source.dataPosition() != bounds ) {
      throw new zw.a( new StringBuilder( 37 ).append( "Overread allowed size end=" ).append( bounds ).toString(), source );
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
