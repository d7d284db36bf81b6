/*
 * Callback run by the update dialogs after their confirm button dismisses them.
 */
package com.dalvedor.chat.ui.utils;

public interface DialogViewOnClicked {
	public void viewOnClicked();
}
