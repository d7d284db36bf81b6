package com.dalvedor.fspackage.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数转为 JSON 字符串
 */
public class HashMapToJsonUtils {

	/**
	 * 请求字段整体转为一个 JSON 对象的字符串（放在参数 "json" 中发送）
	 */
	public static String getnWorkJsonStr(HashMap<String, ? extends Object> jsonHash) {
		return new JSONObject(jsonHash).toString();
	}

	/**
	 * 群成员（id -> 姓名）转为 JSON 数组，例如 [{"id":"20160002","name":"李四"}]
	 */
	public static String createGroupMemberId(HashMap<String, String> members) {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, String> entry : members.entrySet()) {
			JSONObject member = new JSONObject();
			try {
				member.put("id", entry.getKey());
				member.put("name", entry.getValue());
			} catch (JSONException e) {
				ZBLog.e("HashMapToJsonUtils", e.toString());
			}
			array.put(member);
		}
		return array.toString();
	}
}
