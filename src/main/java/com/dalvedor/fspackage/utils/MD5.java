package com.dalvedor.fspackage.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具
 */
public class MD5 {

	/**
	 * 返回字符串 UTF-8 编码的 MD5 摘要，32 位小写十六进制，例如 "a" 得到
	 * "0cc175b9c0f1b6a831c399e269772661"。
	 */
	public static String getMD5Str(String str) {
		StringBuilder md5StrBuff = new StringBuilder();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
			byte[] byteArray = messageDigest.digest();
			for (int i = 0; i < byteArray.length; i++) {
				String hex = Integer.toHexString(0xFF & byteArray[i]);
				if (hex.length() == 1) {
					md5StrBuff.append("0");
				}
				md5StrBuff.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			ZBLog.e("MD5", e.toString());
		} catch (UnsupportedEncodingException e) {
			ZBLog.e("MD5", e.toString());
		}
		return md5StrBuff.toString();
	}
}
