/*
 * Rebuilds a GoogleSignInAccount from a Parcel in SafeParcel layout by reading tagged fields until
 * the object's end offset. The values are then passed to the twelve-argument constructor in
 * field-id order, 1 to 12. A field missing from the parcel keeps its default of null, 0 or 0L, and
 * unknown field ids are skipped, so parcels that carry extra fields still decode.
 */
package b.d.a.a.a.a.a;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/** Creator of GoogleSignInAccount objects from parcels. */
public final class b implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String stringField12 = null;
        String stringField11 = null;
        String stringField9 = null;
        String stringField7 = null;
        Uri uri = null;
        String stringField5 = null;
        long longField8 = 0;
        String stringField4 = null;
        ArrayList list = null;
        String stringField3 = null;
        String stringField2 = null;
        int intField1 = 0;
        // Reads the object header and returns the absolute position where this object's data ends;
        // the loop stops there rather than at the parcel's end, so any data after this object
        // stays unread.
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            int readInt = in.readInt();
            // A field header holds the field id in its low 16 bits and the size in the high bits;
            // for example, header 0x00080003 is field 3 with 8 bytes. The full header goes to each
            // reader so it can find that size.
            switch (65535 & readInt) {
                case 1:
                    intField1 = SafeParcelReader.readInt(in, readInt);
                    break;
                case 2:
                    stringField2 = SafeParcelReader.createString(in, readInt);
                    break;
                case 3:
                    stringField3 = SafeParcelReader.createString(in, readInt);
                    break;
                case 4:
                    stringField4 = SafeParcelReader.createString(in, readInt);
                    break;
                case 5:
                    stringField5 = SafeParcelReader.createString(in, readInt);
                    break;
                case 6:
                    uri = SafeParcelReader.createParcelable(in, readInt, Uri.CREATOR);
                    break;
                case 7:
                    stringField7 = SafeParcelReader.createString(in, readInt);
                    break;
                case 8:
                    longField8 = SafeParcelReader.readLong(in, readInt);
                    break;
                case 9:
                    stringField9 = SafeParcelReader.createString(in, readInt);
                    break;
                case 10:
                    list = SafeParcelReader.createTypedList(in, readInt, Scope.CREATOR);
                    break;
                case 11:
                    stringField11 = SafeParcelReader.createString(in, readInt);
                    break;
                case 12:
                    stringField12 = SafeParcelReader.createString(in, readInt);
                    break;
                default:
                    // Moves past an unrecognised field using the size in its header, so the next
                    // readInt lands on the following header.
                    SafeParcelReader.skipUnknownField(in, readInt);
                    break;
            }
        }
        // Throws if reading ended anywhere other than the end offset, which signals a malformed
        // parcel.
        SafeParcelReader.ensureAtEnd(in, end);
        return new GoogleSignInAccount(intField1, stringField2, stringField3, stringField4, stringField5, uri, stringField7, longField8, stringField9, list, stringField11, stringField12);
    }

    @Override
    public final Object[] newArray(int i) {
        // Lets Parcel allocate typed arrays of accounts; every element starts out null.
        return new GoogleSignInAccount[i];
    }
}
