/*
 * Stand-in for the messaging library's parcel reader that RemoteMessageCreator calls: it reads
 * the format that zx writes. zw.a is the exception for a parcel that does not fit that format.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public class zw {

    public static class a extends RuntimeException {
        public a(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
        }
    }

    /**
     * Reads an object's length and returns the position where the object ends.
     */
    public static int b(Parcel source) {
        int length = source.readInt();
        return source.dataPosition() + length;
    }

    /**
     * Reads a field's header.
     */
    public static int a(Parcel source) {
        return source.readInt();
    }

    /**
     * The field id of a header.
     */
    public static int a(int header) {
        return header;
    }

    public static int e(Parcel source, int header) {
        source.readInt();
        return source.readInt();
    }

    /**
     * An empty field is a null bundle.
     */
    public static Bundle o(Parcel source, int header) {
        int end = b(source);
        Bundle bundle = source.dataPosition() < end ? source.readBundle() : null;
        source.setDataPosition(end);
        return bundle;
    }

    /**
     * Skips a field.
     */
    public static void b(Parcel source, int header) {
        source.setDataPosition(b(source));
    }
}
