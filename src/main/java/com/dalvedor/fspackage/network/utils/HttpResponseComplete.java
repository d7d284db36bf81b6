/*
 * Reports an HTTP outcome: the response object, or a failure message.
 */
package com.dalvedor.fspackage.network.utils;

public interface HttpResponseComplete {
	void responseSuccess(Object json);
	void responseFail(String msg);
}
