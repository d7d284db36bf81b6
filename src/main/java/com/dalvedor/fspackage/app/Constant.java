/*
 * Collects the app's shared values as static fields: a debug switch, folders under external
 * storage, message, attendance and login codes, server addresses, broadcast action strings and
 * push ids, with nested classes grouping archive codes, push ids and in-app broadcast actions.
 * Literal constants are fixed at compile time and copied into every class that reads them. The
 * storage paths and server addresses are computed only once, when Constant is first initialized,
 * from the external storage root and from URLS.HOST. UserRole is the one type with behaviour,
 * translating between role codes and enum constants.
 */
package com.dalvedor.fspackage.app;

import android.os.Environment;

public class Constant {

	/**
	 * A compile-time constant, so any if (Constant.debug) block elsewhere is dropped by the
	 * compiler while it is false; changing it takes effect only after every class that reads it is
	 * recompiled, not just this one.
	 */
	public static final boolean debug = false;

	/**
	 * If passed to NotificationManager.notify, posting again with this same id replaces the
	 * earlier notification instead of adding a second one.
	 */
	public static final int NOTIFICATION_ID = 10234;

	// 保型相机临时目录
	public static final String TEMP_FOLDER = "/Temp";
	// video文件开始的文件名
	public static final String FILE_START_NAME = "video_";
	// video的扩展名
	public static final String VIDEO_EXTENSION = ".mp4";
	// 图片文件的扩展名
	public static final String IMAGE_EXTENSION = ".jpg";
	// 相机视频文件夹
	public static final String CAMERA_FOLDER = "/video";
	// 响应状态信息字段
	public static final String JSON_RESPONSE_STATUS = "msg";

	/**
	 * Held as a String, not a Uri, so it has to be parsed with Uri.parse before it can be handed
	 * to a ContentResolver.
	 */
	public static final String VIDEO_CONTENT_URI = "content://media/external/video/media";

	
	// 创建文件的路径
	public static final String Audio_Path =  Environment.getExternalStorageDirectory().getPath()+"/myjx/Audio/";
	/**
	 * This and the neighbouring myjx folders are fixed when Constant is first loaded, from the
	 * external storage root at that moment, and each ends in a slash so a file name appends
	 * directly: with a root of /sdcard, Video_Path is /sdcard/myjx/Video/ and Video_Path + "a.mp4"
	 * names a file inside it. Nothing here creates the folders.
	 */
	public static final String Video_Path = Environment.getExternalStorageDirectory().getPath()+"/myjx/Video/";
	public static final String Image_Path = Environment.getExternalStorageDirectory().getPath()+"/myjx/Image/";
	public static final String File_Path = Environment.getExternalStorageDirectory().getPath()+"/myjx/File/";
	public static final String Cache_Path = Environment.getExternalStorageDirectory().getPath()+"/myjx/Cache/";
	public static final String User_HEAD_Path = Environment.getExternalStorageDirectory().getPath()+"/myjx/Avatar/";
	/**
	 * Every PushId value below ends with this same text, so removing it from a PushId leaves only
	 * its digits.
	 */
	public static final String USER_SUFFIX = "@127.0.0.1";
	// 系统相机存储目录
	public static final String DCIM_FOLDER = "/DCIM";
	/**
	 * Built by plain concatenation, so it has no trailing slash, unlike the myjx folders: with a
	 * root of /sdcard it is /sdcard/DCIM/video, and TEMP_FOLDER_PATH extends it to
	 * /sdcard/DCIM/video/Temp. A separator must be added before a file name.
	 */
	public static final String CAMERA_FOLDER_PATH = Environment
			.getExternalStorageDirectory().toString() + DCIM_FOLDER
			+ CAMERA_FOLDER;
	// 相机临时文件夹
	public static final String TEMP_FOLDER_PATH = Environment
			.getExternalStorageDirectory().toString() + DCIM_FOLDER
			+ CAMERA_FOLDER + TEMP_FOLDER;
	// 图片
	public static final String IMAGE = "Image";
	// 文本
	public static final String TEXT = "Text";
	// 视频
	public static final String VIDEO = "Video";
	// 语音
	public static final String AUDIO = "Audio";
	// 文件
	public static final String FILE = "File";
	
	// 消息状态
	public static final String MSG_UNREAD="1";
	/**
	 * Read state is kept as the strings "1" for unread and "0" for read, so it is compared with
	 * equals on these values, not as an int or boolean.
	 */
	public static final String MSG_READED="0";
	
	// 本应用包名
	public static final String MY_APP_PACKAGE = "com.dalvedor.fspackage";
	
	// 接收消息的广播标记
	public static final String ACTION_REVICERMSG = "com.dalvedor.fspackage.ACTION_REVICER_MSG";
	/**
	 * Intent actions match only when the strings are identical, so the sender and every receiver
	 * must use the same constant; the FEATURE action is a separate action, not an extension of
	 * ACTION_REVICERMSG.
	 */
	public static final String ACTION_REVICERMSG_FEATURE = "com.dalvedor.fspackage.ACTION_REVICER_MSG_FEATURE";
	// 消息类型
	public static final String MESSAGE_OUTGOING_TYPE = "OUT";
	public static final String MESSAGE_INCOMING_TYPE = "IN";

	// 对话框按钮
	public static final int DIALOG_BUTTON_CANCEL = 0;
	public static final int DIALOG_BUTTON_OK = 1;
	
	
	// 消息的广播
	public static final String PRESIDENTMAIL_ACTION = "com.dalvedor.jspackage.PRESIDENTMAILBROADCAST";
	/**
	 * Each action must match exactly between sender and receiver, including its package prefix,
	 * which in this group differs from the one in MY_APP_PACKAGE.
	 */
	public static final String WORK_ACTION = "com.dalvedor.jspackage.WORKBROADCAST";
	public static final String VOTE_ACTION = "com.dalvedor.jspackage.VOTEBROADCAST";
	public static final String COMMENT_ACTION = "com.dalvedor.jspackage.COMMENTBROADCAST";
	public static final String NOTIC_ACTION = "com.dalvedor.jspackage.NOTICBROADCAST";
	public static final String PERFORMANCE_ACTION = "com.dalvedor.jspackage.PERFORMANCEBROADCAST";
	public static final String ATTENCE_ACTION = "com.dalvedor.jspackage.ATTENCEBROADCAST";
	public static final String CHAT_PUSH_ACTION = "com.dalvedor.jspackage.CHATPUSHBROADCAST";

	public static final String NETWORK_JUDGE_ACTION = "com.dalvedor.jspackage.NETWORKJUDGEBROADCAST";

	// 绑定成功广播
	public static final String BIND_USER_BROADCAST = "com.dalvedor.jspackage.BINDUSERSUCCESS";

	// 绑定手机成功广播
	public static final String BIND_PHONE_SUCCESS = "com.dalvedor.jspackage.BINDPHONESUCCESS";
	// 绑定说明广播
	public static final String BIND_EXPLAIN_BROADCAST = "com.dalvedor.jspackage.BINDEXPLAINBROADCAST";

	// 绑定刷新广播
	public static final String BIND_REFRESH_BROADCAST = "com.dalvedor.jspackage.BINDREFRESHBROADCAST";


	// 投票成功广播
	public static final String VOTE_SUCCESS_ACTION = "com.dalvedor.jspackage.VOTESUCCESSBROADCAST";

	public static final String CHAT_SEND_SUCCEED_ACTION = "com.dalvedor.jspackage.CHATSENDSUCCEEDBROADCAST";

	public static final String CHAT_LIST_SUCCEED_ACTION = "com.dalvedor.jspackage.CHATLISTSUCCEEDBROADCAST";

	public static final String PUSH_FEATURE_SUCCESS = "com.dalvedor.jspackage.PUSHFEACTURSUCCESS";


	public static final String STUDENT_SUBMITNWROK_SUCCESS = "com.dalvedor.jspackage.submitNWorkSuccess";
	// 更新新作业附件状态的广播
	public static final String UPDATE_NWORKANNEX_STATUS = "com.dalvedor.jspackage.nworkAnnexStatus";

	/**
	 * Not final, so any code can reassign it at runtime and readers get whatever value was stored
	 * last.
	 */
	public static int SERVER_PORT = 5222;

	/**
	 * Copied from URLS.HOST during Constant's initialization, which first initializes URLS;
	 * reassigning it later does not touch FILE_SERVER_ADDRESS or the other addresses below, which
	 * concatenate URLS.HOST directly.
	 */
	public static String SERVER_ADDRESS = URLS.HOST;

	/**
	 * These status codes sit in non-final fields, so they are read at runtime rather than inlined
	 * and cannot serve as case labels in a switch.
	 */
	public static int RESPONSE_STATUS_SUCESS = 1;

	public static int RESPONSE_STATUS_FAIL = 0;

	public static final String FEATURE_SCOOL_CODE = "9999";

	public static final String FEATURE_TAG = "feature";

	/**
	 * Three ascending levels, each matched by name to an index below: low 180 with 0, medium 500
	 * with 1, high 1300 with 2, so the indexes keep the same order as the levels.
	 */
	public static final int RESOLUTION_LOW = 180;
	public static final int RESOLUTION_MEDIUM = 500;
	public static final int RESOLUTION_HIGH = 1300;
	public static final int RESOLUTION_LOW_VALUE = 0;
	public static final int RESOLUTION_MEDIUM_VALUE = 1;
	public static final int RESOLUTION_HIGH_VALUE = 2;

	/**
	 * 用户枚举类型
	 */
	public enum UserRole {
		/**
		 * Role codes run 1 to 5, with -1 for no role; valueOf(int) lists each code by hand, so a
		 * new role also needs a new case there.
		 */
		UserRoleNone(-1), // 不存在
		UserRoleHeadmaster(1), // 校长
		UserRoleTeachingDirector(2), // 教导主任
		UserRoleHeaderGrade(3), // 年级组长
		UserRoleHeaderDept(4), // 教研组长
		UserRoleHeaderClass(5); // 班主任

		/**
		 * Set only by the constructor and exposed through value().
		 */
		private int value;

		UserRole(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Overloads the enum's built-in valueOf(String) with a lookup by code: valueOf(3) gives
		 * UserRoleHeaderGrade, while any code outside 1 to 5, such as 0, 9 or -1, gives
		 * UserRoleNone. For every constant r, valueOf(r.value()) returns r, since UserRoleNone's
		 * -1 also falls to the default.
		 */
		public static UserRole valueOf(int value) {
			switch (value) {
				case 1:
					return UserRoleHeadmaster;
				case 2:
					return UserRoleTeachingDirector;
				case 3:
					return UserRoleHeaderGrade;
				case 4:
					return UserRoleHeaderDept;
				case 5:
					return UserRoleHeaderClass;
				default:
					return UserRoleNone;
			}
		}
	}

	/**
	 * Thirty-two nines as text, the same string as NEW_FEATURE_COLUMNID, so equals between the two
	 * is true.
	 */
	public static final String REPLY_ROOT_GID = "99999999999999999999999999999999";

	/**
	 * A separate numeric value of nine nines; the 32-digit string above lies outside the long
	 * range, so Long.parseLong on it throws NumberFormatException rather than yielding this value.
	 */
	public static final long LONG_REPLY_ROOT_GID = 999999999;

	public static final String NEW_FEATURE_COLUMNID = "99999999999999999999999999999999";

	public static final String ANDROID = "0";

	/**
	 * Bare file names without a directory; whatever reads them decides where they are stored.
	 */
	public static final String SETTING_CONFIGURE_FILE = "configure.bat";

	public static final String NOTICE_STATUS_FILE = "notice_status_cache_file.bat";

	/**
	 * Built once from URLS.HOST with port 8080 and path /xd, and the two addresses below follow
	 * the same pattern with their own ports and paths. None ends in a slash, so an appended path
	 * needs its own leading slash; all three are non-final and can be replaced at runtime.
	 */
	public static String FILE_SERVER_ADDRESS = "http://" + URLS.HOST + ":8080/xd";

	public static String WORK_FILE_UPLOAD_SERVER_ADDRESS = "http://" + URLS.HOST + ":8080/gfs/fileUpload";

	public static String PUSH_SERVER_ADDRESS = "http://" + URLS.HOST + ":9090/plugins/dalvedor";

	/**
	 * If used as a stored preference key, renaming it leaves values saved under the old key
	 * unread.
	 */
	public static final String SETTING_KEY = "show_image_not_wifi";

	public static final String FRIEND_APPLY_MEG_ID = "friend_apply_meg_id";

	public static final String NOTICE_ALERT_FILE = "notice_alert_cache_file.bat";

	// 考勤状态
	public static final int ATTANCE_NORMAL = 0;//正常
	/**
	 * Distinct codes 0 to 5 that are inlined into the classes using them, so a stored code keeps
	 * its meaning only while these numbers stay fixed.
	 */
	public static final int ATTANCE_BE_LATE = 1;//迟到
	public static final int ATTANCE_LEAVE_EARLY = 2;//早退
	public static final int ATTANCE_ASK_FOR_LEAVE = 3;//请假
	public static final int ATTANCE_ABSENTEEISM = 4;//旷课
	public static final int ATTANCE_DISEASE = 5;//病假

	// 返回的view传递参数
	public static final int GET_DATA_SUCCESS = 1;
	public static final int GET_DATA_FAIL = 0;

	// 【登录】 login/返回值
	public static final int LOGIN_USERNAME_ERROR = 4;
	/**
	 * Login result codes 3, 4 and 5 do not collide with GET_DATA_SUCCESS or GET_DATA_FAIL.
	 */
	public static final int LOGIN_PASSWORD_ERROR  = 5;
	public static final int LOGIN_SCHOOL_UNEXIST = 3;
	// 第一页
	public static final int FIRST_PAGE =  1;
	//请求数据返回
	public static final int PARSE_EXCEPTION = -1;
	public static final int PARSE_LENGTH_NULL = 0;
	/**
	 * Here 1 and 0 coincide with GET_DATA_SUCCESS and GET_DATA_FAIL, so the set a value came from
	 * decides its meaning; -1 appears only in this set.
	 */
	public static final int PARSE_SUCCESS = 1;


	// 归档类型标识
	public static class MoveModelCode {

		/**
		 * Archive codes are strings, so they are compared with equals; the six values are all
		 * distinct.
		 */
		public static final String gift_code = "2004";//礼品

		public static final String doubi_code = "2001";//赏豆

		public static final String love_donate_code = "2003";//彩蛋(爱心捐赠)

		public static final String my_file_code = "3003";//我的文件(桌面)

		public static final String my_share_code = "3002";//我的分享

		public static final String class_space_code = "3001";//班级空间
	}

	/**
	 * Every id is digits followed by the USER_SUFFIX text and no two are equal, so an incoming id
	 * matches at most one of them with equals.
	 */
	public static class PushId {
		//教师班会公告
		public final static String NOTIC = "40001001@127.0.0.1";

		//教师作业安排
		public final static String STUDENT_WORK = "40001002@127.0.0.1"; //教师+学生作业公告

		//成绩查询
		public final static String STUDENT_SCORE = "40001003@127.0.0.1";
		//学员考勤
		public final static String STUDENT_ATTACE = "40001004@127.0.0.1";
		//学员表现
		public final static String STUDENT_PERF = "40001005@127.0.0.1";
		//学员评语
		public final static String STUDENT_COMMENT = "40001006@127.0.0.1";
		//投票
		public final static String VOTE = "40001007@127.0.0.1";
		//小斗老师团队
		public final static String XIAODOU_TEAM = "40001008@127.0.0.1";
		/*课程表*/
		public final static String TIME_TABLE = "40001009@127.0.0.1";

		//礼品
		public final static String GIFT = "40001012@127.0.0.1";
		//推荐应用
		public final static String FEATURE_RECOMMEND = "40001011@127.0.0.1";
		//工资查询
		public final static String WAGE_QUERY = "40001010@127.0.0.1";

		public final static String APP_UPDATE = "40009009@127.0.0.1";

		public final static String SYS_MSG = "40004040@127.0.0.1";

		public final static String BINDING_USER = "40004041@127.0.0.1";
	}

	// 本地广播
	public static class Broadcast {

		// 好友请求处理完成的广播
		public static final String HAD_DEAL_ROSTER_REQUEST = "com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST";

		/**
		 * Every action in Broadcast begins with the same package name as MY_APP_PACKAGE.
		 */
		public static final String LOAD_USER_ROOM_INFO_DONE = "com.dalvedor.fspackage.LOAD_USER_ROOM_INFO_DONE";

		public static final String SWITCH_ACCOUNT_SUCCESS = "com.dalvedor.fspackage.SWITCH_ACCOUNT_SUCCESS";

		// 监听到 群聊房间信息状态取消广播
		public static final String ROOM_DESTORY_OR_DELETED = "com.dalvedor.fspackage.ROOM_DESTORY_OR_DELETED";

		public static final String LOAD_BINDUSER_COMPLETE = "com.dalvedor.fspackage.LOAD_BINDUSER_COMPLETE";

		public static final String LOAD_MEMBER_DONE = "com.dalvedor.fspackage.LOAD_MEMBER_DONE";

		// 房间名发生改变，|| 群头像改变 || 成员头像改变
		public static final String LASTMESSAGE_INFO_CHANGE = "com.dalvedor.fspackage.LASTMESSAGE_INFO_CHANGE";

		public static final String FRIENDS_INFO_CHANGE = "com.dalvedor.fspackage.FRIENDS_INFO_CHANGE";

		public static final String AUTO_RECONNECT_RESULT = "com.dalvedor.fspackage.AUTO_RECONNECT_RESULT";

		// 自定义对象是否显示编辑区
		public static final String IS_SHOW_EDITEVIEW = "com.dalvedor.fspackage.IS_SHOW_EDITEVIEW";
		// 通知：音频的播放状态发生变化
		public static final String AUDIO_PLAY_STATUS_CHANGE = "com.dalvedor.fspackage.AUDIO_PLAY_STATUS_CHANGE";
		// 自定义创建房间的广播
		public static final String CUSTOM_CREATE_ROOM_DONE = "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_DONE";
		/**
		 * The DONE, WAITING and ERROR actions form one set for a single operation, so a receiver
		 * following its progress registers for all three; the member-handling and leave-room
		 * actions below repeat this pattern.
		 */
		public static final String CUSTOM_CREATE_ROOM_WAITING = "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_WAITING";
		public static final String CUSTOM_CREATE_ROOM_ERROR = "com.dalvedor.fspackage.CUSTOM_CREATE_ROOM_ERROR";

		// 创建完群聊房间后发的广播
		public static final String MUC_CREATE_ROOM_DONE = "com.dalvedor.fspackage.MUC_CREATE_ROOM_DONE";
		// 当前用户没有群组房间--- 广播
		public static final String MUC_NONE_ROOM = "com.dalvedor.fspackage.MUC_NONE_ROOM";
		// 等待创建群组房间 --- 广播
		public static final String MUC_WAITING_CREATE_ROOM = "com.dalvedor.fspackage.MUC_WAITING_CREATE_ROOM";

		// 创建完群聊房间然后进行处理成员操作后发的广播
		public static final String CUSTOM_ROOM_MEMBER_HANDLER_DONE = "com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_DONE";
		public static final String CUSTOM_ROOM_MEMBER_HANDLER_WAITING = "com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_WAITING";
		public static final String CUSTOM_ROOM_MEMBER_HANDLER_ERROR = "com.dalvedor.fspackage.CUSTOM_ROOM_MEMBER_HANDLER_ERROR";

		// 离开群组房间发的广播
		public static final String LEAVE_ROOM_HANDLER_DONE = "com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_DONE";
		public static final String LEAVE_ROOM_HANDLER_WAITING = "com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_WAITING";
		public static final String LEAVE_ROOM_HANDLER_ERROR = "com.dalvedor.fspackage.LEAVE_ROOM_HANDLER_ERROR";

		// 发送消息回调的状态
		public static final String MSG_SEND_STATUS = "com.dalvedor.fspackage.MSG_SEND_STATUS";

		public static final String RECVIER_ROSTER_REQUEST = "com.dalvedor.fspackage.RECVIER_ROSTER_REQUEST";

		/**
		 * The action text ends in RECIVER_MESSAGE, without the _STRING of the field name;
		 * receivers see only the text.
		 */
		public static final String RECIVER_MESSAGE_STRING = "com.dalvedor.fspackage.RECIVER_MESSAGE";

		public static final String LOGIN_SUCCESS = "com.dalvedor.fspackage.LOGIN_SUCCESS";

		public static final String CRUSH_DOWN_LINE = "com.dalvedor.fspackage.CRUSH_DOWN_LINE";

		public static final String RECONNECT_OPENFIRE = "com.dalvedor.fspackage.RECONNECT_OPENFIRE";

		public static final String AUTO_RECONNECTING = "com.dalvedor.fspackage.AUTO_RECONNECTING";

		public static final String AUTO_RECONNECT_FAIL = "com.dalvedor.fspackage.AUTO_RECONNECT_FAIL";

		// 班级空间列表数据发生改变的广播
		public static final String CLASSSPACE_LIST_DATA_CHANGE = "com.dalvedor.fspackage.CLASSSPACE_LIST_DATA_CHANGE";
		// 分享列表数据发生改变的广播
		public static final String SHARE_LIST_DATA_CHANGE = "com.dalvedor.fspackage.SHARE_LIST_DATA_CHANGE";

		// 更新推荐应用之后的广播
		public static final String FEATURE_LIST_DATA_CHANGE = "com.dalvedor.fspackage.FEATURE_LIST_DATA_CHANGE";
		// 新作业消息列表发生改变的动态广播
		public static final String NEW_WORK_DATA_CHANGE = "com.dalvedor.fspackage.NEW_WORK_DATA_CHANGE";
		/* 礼物发生改变的情况*/
		public static final String GIFT_DATA_CHANGE = "com.dalvedor.fspackage.GIFT_DATA_CHANGE";
		// 标志中断后的返回数据
		public static final String RECONNECT_RESULT = "com.dalvedor.fspackage.RECONNECT_RESULT";

		public static final String UPLOAD_HEADIMAGE_SUCCEED = "com.dalvedor.fspackage.UPLOAD_HEADIMAGE_SUCCEED";

		/**
		 * Actions are matched by exact string, so a new one here must not repeat the text of an
		 * existing action.
		 */
		public static final String CONNECT_OPENFIRE_START = "com.dalvedor.fspackage.CONNECT_OPENFIRE_START";

	}
}
