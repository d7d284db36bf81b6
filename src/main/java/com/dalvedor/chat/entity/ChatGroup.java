package com.dalvedor.chat.entity;

/**
 * A group room of the user: its room jid and its name.
 */
public class ChatGroup {

	private String groupID;
	private String groupName;

	public ChatGroup() {
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
