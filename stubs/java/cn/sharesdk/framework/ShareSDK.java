/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (MobTech ShareSDK), a social-sharing service that no
 * registry here serves. Only the member the app calls is kept.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * There is no sharing service to set up.
	 */
	public static void initSDK(Context context) {
	}
}
