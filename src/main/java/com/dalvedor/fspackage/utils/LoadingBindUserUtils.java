/*
 * Requests the list of bound users and reacts when the request finishes, through a callback handed
 * to BindUserManager.bindUserList. On success the callback sends two broadcasts and then walks the
 * returned list, posting the device token for each bound entry. On failure it sends only the first
 * of those broadcasts.
 */
package com.dalvedor.fspackage.utils;

import android.content.Context;
import android.content.Intent;

import com.dalvedor.fspackage.api.manager.BindUserManager;
import com.dalvedor.fspackage.api.manager.CommonManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.entity.BindUser;
import com.dalvedor.fspackage.network.utils.DataParserComplete;

import java.util.List;

public class LoadingBindUserUtils {

	/**
	 * Returns at once; the result arrives later in RequstBindListImp, which keeps the app and
	 * context it needs to send broadcasts and post tokens.
	 */
	public static final void loadBindUser(ZBApplication app,Context context) {
		BindUserManager.bindUserList(app,
				new RequstBindListImp(app,context));
	}

	private static class RequstBindListImp implements DataParserComplete {
		private Context context;
		private ZBApplication app;

		public RequstBindListImp(ZBApplication app,Context context) {
			this.app = app;
			this.context = context;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void parserCompleteSuccess(Object object) {
			Intent broadcastIntent2 = new Intent(
					"com.dalvedor.jspackage.BINDUSERSUCCESS");
			context.sendBroadcast(broadcastIntent2);
			Intent updateMainTab = new Intent(
					"com.dalvedor.fspackage.LOAD_BINDUSER_COMPLETE");
			context.sendBroadcast(updateMainTab);

			// Both broadcasts have already gone out before the result is cast and read here.
			List<BindUser> bindUsers = (List<BindUser>) object;
			for (int i = 0; i < bindUsers.size(); i++) {
				BindUser bindUser = bindUsers.get(i);
				// An entry with bind status 0 is skipped; any other status gets a token post keyed
				// by that entry's bind id.
				if (bindUser.getBindStatus() != 0) {
					// 为已绑定的用户上报设备 token
					CommonManager.postUserDeviceToken(app, bindUser.getBindId(), null);
				}
			}

		}

		/**
		 * Failure sends the same first broadcast as success but not the load-complete one, and
		 * posts no tokens.
		 */
		@Override
		public void parserCompleteFail(int status) {
			Intent broadcastIntent2 = new Intent(
					"com.dalvedor.jspackage.BINDUSERSUCCESS");
			context.sendBroadcast(broadcastIntent2);

		}

	}

}
