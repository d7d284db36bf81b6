/*
 * Callback that receives the zero-based position of the tapped list row.
 */
package com.dalvedor.chat.ui.utils;

public interface DialogItemOnClicked {
	public void itemOnClicked(int position);
}
