/*
 * Delivers a response object with the int request code it answers.
 */
package com.dalvedor.fspackage.network.utils;

public interface RequestResponseComplete {
	void response(int requestCode, Object json);
}
