/*
 * Receives the position of the row tapped in a PopupListWindow list.
 */
package com.dalvedor.fspackage.customui;

public interface PopupListViewOnItemOnClicked {
	void popupListItemOnSelected(int position);
}
