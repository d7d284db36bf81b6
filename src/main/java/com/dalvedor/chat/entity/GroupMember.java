/*
 * A Parcelable record of one member of a group room, built with the no-argument constructor and
 * setters. Identity rests on memberID alone, and the parcel carries the fields in a fixed order
 * that the creator reads back directly into the fields.
 */
package com.dalvedor.chat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a group room. memberID is the member's jid (uid@127.0.0.1); role 2 is the room's
 * admin. Two members are equal when their memberID is equal.
 */
public class GroupMember implements Parcelable {

	private String groupID;
	private String memberID;
	private String memberName;
	private String memberImage;
	private int role;

	public GroupMember() {
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberImage() {
		return memberImage;
	}

	public void setMemberImage(String memberImage) {
		this.memberImage = memberImage;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GroupMember)) {
			return false;
		}
		String otherID = ((GroupMember) o).memberID;
		// groupID is not compared: the same jid listed in rooms A and B counts as one member, so a
		// set built from several rooms keeps only one of them.
		return memberID == null ? otherID == null : memberID.equals(otherID);
	}

	@Override
	public int hashCode() {
		// Hashes the same field equals compares, keeping hash-based collections consistent.
		return memberID == null ? 0 : memberID.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out as groupID, memberID, memberName, memberImage, role; createFromParcel must
		// read them in exactly this order.
		dest.writeString(groupID);
		dest.writeString(memberID);
		dest.writeString(memberName);
		dest.writeString(memberImage);
		dest.writeInt(role);
	}

	public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {

		@Override
		public GroupMember createFromParcel(Parcel source) {
			GroupMember member = new GroupMember();
			member.groupID = source.readString();
			member.memberID = source.readString();
			member.memberName = source.readString();
			member.memberImage = source.readString();
			// role is read as a plain int, so a member sent without a role arrives with 0, not 2.
			member.role = source.readInt();
			return member;
		}

		@Override
		public GroupMember[] newArray(int size) {
			return new GroupMember[size];
		}
	};

}
