/*
 * Stand-in for the messaging library's parcel writer that RemoteMessageCreator calls, in a format
 * of its own that zw reads back. An object is its length in bytes and its fields; a field is its
 * id, its length in bytes and its value.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public class zx {

    /**
     * Opens an object and returns where its length is to be written by a(Parcel, int).
     */
    public static int a(Parcel dest) {
        int start = dest.dataPosition();
        dest.writeInt(0);
        return start;
    }

    /**
     * Closes the object opened at start.
     */
    public static void a(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start);
        dest.writeInt(end - start - 4);
        dest.setDataPosition(end);
    }

    public static void a(Parcel dest, int id, int value) {
        dest.writeInt(id);
        dest.writeInt(4);
        dest.writeInt(value);
    }

    /**
     * A null bundle is written as an empty field when writeNull is set, else left out.
     */
    public static void a(Parcel dest, int id, Bundle value, boolean writeNull) {
        if (value == null && !writeNull)
            return;
        dest.writeInt(id);
        int start = a(dest);
        if (value != null)
            dest.writeBundle(value);
        a(dest, start);
    }
}
