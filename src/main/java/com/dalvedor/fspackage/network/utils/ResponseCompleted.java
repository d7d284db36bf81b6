/*
 * Callback used by NetworkDataEngine; a null result stands for a failed request.
 */
package com.dalvedor.fspackage.network.utils;

import org.json.JSONObject;

public interface ResponseCompleted {
	void onResponseResult(JSONObject result);
}
