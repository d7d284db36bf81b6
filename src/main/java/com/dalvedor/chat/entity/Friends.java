/*
 * A Parcelable roster entry holding a name, a contact state and a user jid. Identity rests on the
 * jid alone, so a friend whose contact state changes still matches its entry in lists and sets.
 */
package com.dalvedor.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A roster friend. contact: 0 waiting for the other side to accept, 1 friends. Two friends are
 * equal when their user jid is equal.
 */
public class Friends implements Parcelable {

	private String name;
	private int contact;
	private String user;

	public Friends(String name, int contact, String user) {
		this.name = name;
		this.contact = contact;
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public String getUser() {
		return user;
	}

	public int getContact() {
		return contact;
	}

	public void setContact(int contact) {
		this.contact = contact;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Friends)) {
			return false;
		}
		String otherUser = ((Friends) o).user;
		// Two friends that both have a null user count as equal.
		return user == null ? otherUser == null : user.equals(otherUser);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, so equal friends always share a hash.
		return user == null ? 0 : user.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is name, contact, user; createFromParcel reads it back as constructor
		// arguments, which Java evaluates left to right, so both sides must change together.
		dest.writeString(name);
		dest.writeInt(contact);
		dest.writeString(user);
	}

	public static final Parcelable.Creator<Friends> CREATOR = new Parcelable.Creator<Friends>() {

		@Override
		public Friends createFromParcel(Parcel source) {
			return new Friends(source.readString(), source.readInt(), source.readString());
		}

		@Override
		public Friends[] newArray(int size) {
			return new Friends[size];
		}
	};

}
