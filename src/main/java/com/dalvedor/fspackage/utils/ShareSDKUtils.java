/*
 * Opens the ShareSDK one-key share panel with the app's icon, name and share title. The shared
 * text is the given content followed by the link, and the link is also set as the share URL.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dalvedor.fspackage.R;

public class ShareSDKUtils {

	/** 显示一键分享 */
	public static void showShare(Context context, String content, String studentHomeUrl) {
		// The SDK is initialised on every call, before the share object is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		oks.setTitle(context.getString(R.string.share));

		oks.setText(content+" 详情:"+ studentHomeUrl);
		oks.setUrl(studentHomeUrl);
		oks.show(context);

	}

}
