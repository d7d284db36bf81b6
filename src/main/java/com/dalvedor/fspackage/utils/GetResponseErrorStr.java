/*
 * Maps request status codes to user-facing messages, with one static method per request. Each
 * method returns the same texts for -1 and -2, and a generic failure text for any code it does not
 * list.
 */
package com.dalvedor.fspackage.utils;

import com.dalvedor.fspackage.app.Constant;

/**
 * 服务器返回的错误码转为提示文字。-1 为网络失败或返回的不是 JSON，-2 为数据解析失败。
 */
public class GetResponseErrorStr {

	private static final String NETWORK_ERROR = "网络连接失败，请稍后重试";
	private static final String PARSE_ERROR = "数据解析出错，请稍后重试";

	/**
	 * 登录等请求的错误
	 */
	public static String getRrrorResult(int status) {
		switch (status) {
		case -1:
			return NETWORK_ERROR;
		case -2:
			return PARSE_ERROR;
		// These Constant values are case labels, so they must be compile-time constants that
		// differ from -1 and -2. Otherwise the switch will not compile.
		case Constant.LOGIN_SCHOOL_UNEXIST:
			return "学校不存在";
		case Constant.LOGIN_USERNAME_ERROR:
			return "用户名不存在";
		case Constant.LOGIN_PASSWORD_ERROR:
			return "密码错误";
		default:
			return "操作失败，请稍后重试";
		}
	}

	/**
	 * 找回密码时验证手机号码（account/exist）的错误
	 */
	public static String getFindWordRrrorResult(int status) {
		switch (status) {
		case -1:
			return NETWORK_ERROR;
		case -2:
			return PARSE_ERROR;
		// Here 0 means the number has no bound account. In the bind method, 0 falls to the default
		// text.
		case 0:
			return "该手机号码未绑定任何账号";
		default:
			return "验证手机号码失败，请稍后重试";
		}
	}

	/**
	 * 发送短信验证码（smsport/sendverify）的错误
	 */
	public static String getVerifyRrrorResult(int status) {
		switch (status) {
		case -1:
			return NETWORK_ERROR;
		case -2:
			return PARSE_ERROR;
		case 2:
			return "手机号码格式不正确";
		default:
			return "验证码发送失败，请稍后重试";
		}
	}

	/**
	 * 关联账号（bind/add）的错误
	 */
	public static String getBindErrorStr(int status) {
		switch (status) {
		case -1:
			return NETWORK_ERROR;
		case -2:
			return PARSE_ERROR;
		case 3:
			return "该账号不存在";
		case 5:
			return "密码错误";
		case 6:
			return "不能关联自己的账号";
		case 7:
			return "该账号已经关联过了";
		default:
			return "关联失败，请稍后重试";
		}
	}

	/**
	 * 解除关联（bind/remove）失败的提示；0 表示该关联已不存在，调用方当作解除成功处理
	 */
	public static String getRemoveBindErrorStr(int status) {
		// There is no case for 0, so a 0 status passed here would yield the generic failure text.
		// It has to be handled before this call.
		switch (status) {
		case -1:
			return NETWORK_ERROR;
		case -2:
			return PARSE_ERROR;
		default:
			return "解除关联失败，请稍后重试";
		}
	}
}
