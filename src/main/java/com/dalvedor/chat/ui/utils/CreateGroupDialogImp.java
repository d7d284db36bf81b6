/*
 * Callback that receives the text entered in the group-name dialog.
 */
package com.dalvedor.chat.ui.utils;

public interface CreateGroupDialogImp {
	public void getGroupName(String groupName);
}
