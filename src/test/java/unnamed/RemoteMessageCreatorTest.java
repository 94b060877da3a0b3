/*
 * Round-trips RemoteMessage through RemoteMessageCreator's parcel writing and reading. It also
 * checks that the reader skips fields it does not know and throws when an object's stated length
 * cuts into a field.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RemoteMessageCreatorTest
{
    @Test
    public void messageReadsBackAsWritten()
    {
        Bundle data = new Bundle();
        data.putString("title", "alarm");
        Parcel parcel = Parcel.obtain();
        // Two messages written back to back are read back in the same order from one parcel; the
        // second, written with a null bundle, must read b as null.
        RemoteMessageCreator.writeToParcel(new RemoteMessage(7, data), parcel, 0);
        RemoteMessageCreator.writeToParcel(new RemoteMessage(8, null), parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end.
        parcel.setDataPosition(0);
        RemoteMessage read = (RemoteMessage) new RemoteMessageCreator().createFromParcel(parcel);
        assertEquals(7, read.a);
        assertEquals("alarm", read.b.getString("title"));
        read = (RemoteMessage) new RemoteMessageCreator().createFromParcel(parcel);
        assertEquals(8, read.a);
        assertNull(read.b);
    }

    @Test
    public void unknownFieldsAreSkippedAndAnOverreadThrows()
    {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field id 9 comes first and is skipped, and field 1 still gives a of 3.
        SafeParcelWriter.writeInt(parcel, 9, 5);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        assertEquals(3, new RemoteMessageCreator().readFromParcel(parcel).a);

        // An object length that ends inside its only field
        parcel = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        // finishObjectHeader takes the current position as the object's end, so rewinding to start
        // + 4 makes the stated length shorter than the field already written.
        parcel.setDataPosition(start + 4);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        try
        {
            new RemoteMessageCreator().readFromParcel(parcel);
            fail();
        }
        catch (SafeParcelReader.ParseException expected)
        {
        }
    }
}
