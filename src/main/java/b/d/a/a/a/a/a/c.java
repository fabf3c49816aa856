/*
 * Rebuilds GoogleSignInOptions from a Parcel in SafeParcel layout. It walks the tagged fields up
 * to the object's end offset; any of the ten field slots that is absent keeps null, false or 0,
 * and unknown ids are skipped. Field 9 arrives as a list of extension parcelables, and it is
 * turned into a map before the options constructor is called with all values in field-id order.
 */
package b.d.a.a.a.a.a;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class c implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        List list = null;
        String stringField10 = null;
        boolean booleanField4 = false;
        boolean booleanField5 = false;
        boolean booleanField6 = false;
        ArrayList scopes = null;
        Account account = null;
        String stringField8 = null;
        String stringField7 = null;
        int intField1 = 0;
        // Returns the offset where this object's fields end, so a nested or following object in
        // the same parcel is left untouched.
        int end = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < end) {
            int readInt = in.readInt();
            // The low 16 bits of the header are the field id, and the rest carries the size; for
            // example, 0x00040005 selects case 5, a 4-byte boolean.
            switch (65535 & readInt) {
                case 1:
                    intField1 = SafeParcelReader.readInt(in, readInt);
                    break;
                case 2:
                    // The typed lists for scopes and extensions are built through each element
                    // type's CREATOR, and stay null when their field is absent.
                    scopes = SafeParcelReader.createTypedList(in, readInt, Scope.CREATOR);
                    break;
                case 3:
                    account = SafeParcelReader.createParcelable(in, readInt, Account.CREATOR);
                    break;
                case 4:
                    booleanField4 = SafeParcelReader.readBoolean(in, readInt);
                    break;
                case 5:
                    booleanField5 = SafeParcelReader.readBoolean(in, readInt);
                    break;
                case 6:
                    booleanField6 = SafeParcelReader.readBoolean(in, readInt);
                    break;
                case 7:
                    stringField7 = SafeParcelReader.createString(in, readInt);
                    break;
                case 8:
                    stringField8 = SafeParcelReader.createString(in, readInt);
                    break;
                case 9:
                    list = SafeParcelReader.createTypedList(in, readInt, GoogleSignInOptionsExtensionParcelable.CREATOR);
                    break;
                case 10:
                    stringField10 = SafeParcelReader.createString(in, readInt);
                    break;
                default:
                    // Uses the size in the header to jump over the field, which keeps the next
                    // readInt aligned on a header.
                    SafeParcelReader.skipUnknownField(in, readInt);
                    break;
            }
        }
        // Throws when the read position does not match the end offset, which rejects a malformed
        // parcel before any object is built.
        SafeParcelReader.ensureAtEnd(in, end);
        Object ignored = GoogleSignInOptions.DEFAULT_SIGN_IN;
        // Extensions are keyed by their type, and a later one with the same type replaces the
        // earlier. A null list gives an empty map, not null.
        HashMap<Integer, GoogleSignInOptionsExtensionParcelable> hashMap = new HashMap<>();
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                GoogleSignInOptionsExtensionParcelable googleSignInOptionsExtensionParcelable = (GoogleSignInOptionsExtensionParcelable) it.next();
                hashMap.put(Integer.valueOf(googleSignInOptionsExtensionParcelable.getType()), googleSignInOptionsExtensionParcelable);
            }
        }
        // The extension map takes the place of field 9's raw list as the constructor's ninth
        // argument.
        return new GoogleSignInOptions(intField1, scopes, account, booleanField4, booleanField5, booleanField6, stringField7, stringField8, hashMap, stringField10);
    }

    @Override
    public final Object[] newArray(int i) {
        // Lets Parcel allocate typed arrays of options; every element starts out null.
        return new GoogleSignInOptions[i];
    }
}
