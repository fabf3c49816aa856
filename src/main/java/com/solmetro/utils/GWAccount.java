/*
 * A value object that identifies an account by provider email and type, with equality, hashing and
 * parceling based on those two strings. The Account field can be changed, is not part of equality
 * and is not parceled, so it is null after a parcel round trip.
 */
package com.solmetro.utils;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class GWAccount implements Parcelable {

	public final String providerEmail;

	public final String type;

	public Account account;

	/**
	 * Rejects a null or empty value for either field.
	 */
	public GWAccount(final String providerEmail, final String type) {
		if (TextUtils.isEmpty(providerEmail)) {
			throw new IllegalArgumentException("the providerEmail must not be empty: " + providerEmail);
		}
		if (TextUtils.isEmpty(type)) {
			throw new IllegalArgumentException("the type must not be empty: " + type);
		}
		this.providerEmail = providerEmail;
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof GWAccount)) {
			return false;
		} else {
			GWAccount that = (GWAccount) o;
			// Only the email and the type are compared. The account field is ignored.
			if (!this.providerEmail.equals(that.providerEmail) || !this.type.equals(that.type)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals uses, so equal objects always have equal
		// hashes.
		int result = 17;
		result = 31 * result + providerEmail.hashCode();
		result = 31 * result + type.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("GWAccount {provider email=");
		sb.append(providerEmail);
		sb.append(", type=");
		return sb.append(type).append("}").toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.providerEmail);
		dest.writeString(this.type);
	}

	public static final Parcelable.Creator<GWAccount> CREATOR = new Parcelable.Creator<GWAccount>() {
		@Override
		public GWAccount createFromParcel(Parcel in) {
			return new GWAccount(in);
		}

		@Override
		public GWAccount[] newArray(int size) {
			return new GWAccount[size];
		}
	};

	/**
	 * Does not repeat the emptiness checks. The fields take whatever strings were written, in
	 * writeToParcel's order: email first, then type.
	 */
	public GWAccount(Parcel in) {
		this.providerEmail = in.readString();
		this.type = in.readString();
	}

}
