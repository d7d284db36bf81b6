/*
 * Keeps one lazily created instance that drives the chat-server session: loginOpenfire creates or
 * logs in the account on a background thread, broadcasts the start and the result, and posts the
 * outcome to the handler. On success the handler registers the push token and then sends the MUC
 * configuration IQ. The remaining methods build custom IQ packets from the current user's fields
 * and their arguments, and pass them to app.xmppapiManager().sendIQPacket. The login flags
 * isNeedToReconnectOF and isConnectingOf live on the app object and are shared with the rest of
 * the program.
 */
package com.dalvedor.chat.network.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalvedor.chat.asmack.extensions.ConfigureUserMucIQ;
import com.dalvedor.chat.asmack.extensions.CustomCreateRoomIQ;
import com.dalvedor.chat.asmack.extensions.LeaveRoomIQ;
import com.dalvedor.chat.asmack.extensions.LoadBindUserMessageIQ;
import com.dalvedor.chat.asmack.extensions.RoomMemberManagerIQ;
import com.dalvedor.chat.entity.ChatGroup;
import com.dalvedor.fspackage.api.manager.ApnsPushManager;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.ConfigFileUtils;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.KeyUtils;
import com.dalvedor.fspackage.utils.MD5;
import com.dalvedor.fspackage.utils.VersionUtils;
import com.dalvedor.fspackage.utils.ZBLog;

import java.util.Date;
import java.util.List;

public class XMPPManager {
	private static final String TAG = XMPPManager.class.getName();
	/**
	 * volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a partly built instance.
	 */
	private static volatile XMPPManager sharedManager = null;
	private Context context;
	/**
	 * Message codes: 1 is posted after a failed login and gets no handling here; 2 shows a toast
	 * using the context saved by loginOpenfire; 3 carries the app in obj after a successful login.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {

			} else if (msg.what == 2) {
				Toast.makeText(
						context,
						"系统异常，无法获取个人信息，请稍后再试",
						Toast.LENGTH_LONG).show();
			} else if (msg.what ==3)
			{
				// obj is the ZBApplication that the login callback attached to the message.
				ZBApplication app = (ZBApplication) msg.obj;
				String userid = app.getUser_2().getUserid();
				// The stored device token, the user id and the app version name are sent to the
				// push service with no listener.
				String token = ConfigFileUtils.getConfigInfo(
						app.getApplicationContext(), "UserInfoConfig",
						"DeviceToken");
				ApnsPushManager.token(userid, token,
						VersionUtils.getVersionName(app), null);
				// Runs only after a successful login, so the configuration IQ is sent over a
				// connected session.
				sendConfigureMucIQ(app);
			}
		}

	};

	/**
	 * The first null check skips the lock on most calls, and the second check inside the lock
	 * stops two threads from both creating an instance.
	 */
	public static XMPPManager getInstance() {
		if (sharedManager == null) {
			synchronized (XMPPManager.class) {
				if (sharedManager == null) {
					sharedManager = new XMPPManager();
				}
			}
		}
		return sharedManager;
	}

	/**
	 * 登陆openfire
	 */
	public void loginOpenfire(final ZBApplication app) {
		// Saved here so the handler has a context for its toast.
		this.context = app;
		// Clearing the flag before starting blocks overlapping attempts: a second call returns at
		// once until the callback sets the flag back. No attempt is made when already connected.
		if (app.isNeedToReconnectOF && !app.xmppapiManager().isConnect()) {
			app.isNeedToReconnectOF = false;
			ZBLog.e(TAG, "loginOpenfire --------------------------");
			new Thread(new Runnable() {

				@Override
				public void run() {
					app.isConnectingOf = true;
					String userid = app.getUser_2().getUserid();
					String username = app.getUser_2().getUsername();
					Intent intent = new Intent("com.dalvedor.fspackage.CONNECT_OPENFIRE_START");
					app.sendBroadcast(intent);
					// The second argument is the MD5 of characters 2 to 7 of the user id; for
					// "ab12345678" that is MD5 of "123456". An id shorter than 8 characters makes
					// substring throw on this background thread.
					app.xmppapiManager().createAcount(userid,
							MD5.getMD5Str(userid.substring(2, 8)), username,
							new XMPPAPIManager.ResponseListener() {
								@Override
								public void response(int resultCode,
										Object responseObject) {
									ZBLog.e("能不能到这里呢","安全到这里了。。。");
									app.isConnectingOf = false;
									// The flag is re-armed whatever the result, so a later call
									// can retry after a failure.
									app.isNeedToReconnectOF = true;
									Intent intent = new Intent(
											"com.dalvedor.fspackage.RECONNECT_RESULT");
									intent.putExtra("status", resultCode);
									app.sendBroadcast(intent);
									// Posts to the handler instead of acting here, so the
									// follow-up work runs on the handler's thread.
									if (resultCode == Constant.RESPONSE_STATUS_SUCESS) {
										Message msg = new Message();
										msg.obj = app;
										msg.what = 3;
										handler.sendMessage(msg);
									} else {
										handler.sendEmptyMessage(1);
									}
								}
							});
				}
			}).start();
		}
	}

	public void sendConfigureMucIQ(ZBApplication app) {
		ConfigureUserMucIQ iq = new ConfigureUserMucIQ();
		iq.setUserid(app.getUser_2().getUserid());
		iq.setUsername(app.getUser_2().getUsername());
		iq.setSchoolCode(app.getUser_2().getSchoolCode());
		iq.setSchoolName(app.getUser_2().getSchoolname());
		iq.setSystime(new KeyUtils().getSystemTime());
		// User type 0 is sent as teacher; any other type is sent as not a teacher.
		iq.setTeacher(app.getUser_2().getUserType() == 0 ? true : false);
		app.xmppapiManager().sendIQPacket(iq);
	}

	/**
	 * The caller's JSON is passed as it is, tagged with the current user id.
	 */
	public void sendLoadBindUserMessage(ZBApplication app, String binduserJson) {
		LoadBindUserMessageIQ iq = new LoadBindUserMessageIQ();
		iq.setBinduserJson(binduserJson);
		iq.setUser(app.getUser_2().getUserid());
		app.xmppapiManager().sendIQPacket(iq);
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private XMPPManager() {

	}

	/**
	 * 重新连接openfire
	 */
	public void reconnectOpenfire(ZBApplication app) {
		app.xmppapiManager().connectionConfigureNetwork(true);
	}

	public void checkUserMucInfoAndJoinRoom(ZBApplication app) {
		joinRooms(app);
	}

	

	/**
	 * 加入本地保存的群组
	 * 
	 * @param app
	 */
	private void joinRooms(ZBApplication app) {
		// Joins every group stored locally for the current user, passing the last logout time as a
		// formatted date. ofLogoutDate must be a millisecond timestamp string; if it is empty or
		// not numeric, parseLong throws before any room is joined. An empty list joins nothing.
		List<ChatGroup> listGroups = DBManager.getInstance(app).queryGroups(
				app.getUser_2().getUserid());
		Date date = new Date(Long.parseLong(app.getOfLogoutDate().trim()));
		for (ChatGroup group : listGroups) {
			ZBLog.e("加入群：", group.getGroupName());
			app.xmppapiManager().joinRoom(group.getGroupID(),
					DateUtils.ofDateToString(date));
		}
	}

	/**
	 * School code comes from the current user; the admin, room name and members string come from
	 * the arguments unchanged.
	 */
	public void sendCreateCustomRoomIQ(ZBApplication app, String adminId,
			String adminname, String roomname, String members) {
		CustomCreateRoomIQ createIq = new CustomCreateRoomIQ();
		createIq.setSchoolCode(app.getUser_2().getSchoolCode());
		createIq.setAdminid(adminId);
		createIq.setAdminname(adminname);
		createIq.setRoomname(roomname);
		createIq.setMembers(members);
		app.xmppapiManager().sendIQPacket(createIq);
	}

	/**
	 * The requester's id and name come from the current user; type and members are passed as
	 * given.
	 */
	public void sendRoomMemberManagerIQ(ZBApplication app, String roomId,
			String type, String members) {
		RoomMemberManagerIQ managerIQ = new RoomMemberManagerIQ();
		managerIQ.setSchoolCode(app.getUser_2().getSchoolCode());
		managerIQ.setRoomId(roomId);
		managerIQ.setmType(type);
		managerIQ.setMemebes(members);
		managerIQ.setUserid(app.getUser_2().getUserid());
		managerIQ.setUsername(app.getUser_2().getUsername());
		app.xmppapiManager().sendIQPacket(managerIQ);
	}
	 /**
	  * The user and role come from the arguments rather than the current user, so the IQ can name
	  * any member.
	  */
	 public void sendLeaveRoomIQ(ZBApplication app,String roomid,String user,String role) {
        LeaveRoomIQ leaveIQ = new LeaveRoomIQ();
        leaveIQ.setSchoolCode(app.getUser_2().getSchoolCode());
        leaveIQ.setRoomid(roomid);
        leaveIQ.setUserid(user);
        leaveIQ.setRole(role);
        app.xmppapiManager().sendIQPacket(leaveIQ);
    }
}
