/*
 * Holds the server host, the HTTP base addresses built from it and the relative request paths that
 * are appended to a base address. HOST is read from a system property once, when URLS is
 * initialized, and every address here, along with several in Constant, is concatenated from it at
 * that moment, so changing the property afterwards has no effect. The paths are string literals,
 * therefore compile-time constants copied into the classes that use them.
 */
package com.dalvedor.fspackage.app;

public class URLS {

	/** The servers' host; the system property fspackage.host points the app at another machine. */
	public static final String HOST = System.getProperty("fspackage.host", "203.0.113.10");

	/**
	 * Ends with a slash on port 81, so a path without a leading slash joins directly: BASE_URL +
	 * LOGIN_PATH gives the host, port 81 and then login/?, ready for query parameters.
	 */
	public static final String BASE_URL = "http://" + HOST + ":81/";

	/**
	 * PAY_URL and BASE_URL_WEB end without a slash, unlike BASE_URL and BASE_URL_SMS, so anything
	 * appended to them supplies its own separator.
	 */
	public static final String PAY_URL ="http://" + HOST + ":81/bank";

	public static final String BASE_URL_SMS = "http://" + HOST + ":81/sms/";

	public static final String BASE_URL_WEB = "http://" + HOST + ":81/cms";

	/**
	 * No port is given, so HTTP's default port 80 applies, unlike the port-81 addresses around it.
	 */
	public static final String WEB_ICON_URL = "http://" + HOST + "/cms";

	/**
	 * Ends with a slash so a final path segment can be appended directly.
	 */
	public static final String SHARE_WORK_URL = "http://" + HOST + ":81/work/item/"; //点击短信作业详情

	public static final String SHARE_SHARE_URL = "http://" + HOST + ":81/share/detail/"; //点击课件详情

	public static final String UPDATA_APP = "http://" + HOST + ":81/jxm/";

	/**
	 * Most paths end in ?, so the caller appends key=value pairs joined by & with no separator of
	 * its own.
	 */
	public static final String LOGIN_PATH = "login/?";

	public static final String NOTICE_LIST_PATH = "message?";

	public static final String NEW_SCHEDULE_PATH = "schedule/nindex?";

	public static final String NEW_NOTICE_LIST_PATH = "message/nindex?";

	public static final String SCHEDULE_PATH = "schedule/?";

	public static final String NOTIC_DEPT_PATH = "common/dept?";

	public static final String WAGE_LIST_PATH = "/wage/month?";

	public static final String WAGE_DETAIL_PATH = "wage/detail?";

	public static final String PLAN_LIST_PATH = "plan/?";

	public static final String MESSAGE_COUNT_PATH = "mt?";

	public static final String UPDATA_APP_PATH = "version/check/?";

	public static final String NOTICE_READ_PATH = "message/read?";

	public static final String ACCOUNT_EXIST_PATH = "account/exist?";

	public static final String RESETPWD_PATH = "account/resetpwd?";

	public static final String USER_INFO_PATH = "teacher/?";

	public static final String SEND_NOTICE_PATH = "message/exe?";

	public static final String ATT_LIST_PATH = "att/clist?";

	public static final String CLASS_STUDENT_PATH = "att/stu?";

	/**
	 * Same string as CLASS_STUDENT_PATH; the two are separate constants, so changing one leaves
	 * the other unchanged.
	 */
	public static final String STUDENT_LIST_PATH = "att/stu?";

	public static final String POST_STUDENT_ATT_PATH = "att/exe?";

	public static final String POST_UPDATAPWD_PATH = "updatepwd/?";

	/**
	 * Same string as POST_UPDATAPWD_PATH.
	 */
	public static final String UPDATA_PASSWORD_PATH = "updatepwd/?";

	public static final String CURRENT_SCHEDULE_PATH = "att/teach?";

	public static final String STUDENT_ATT_LIST_PATH = "att/stulist?"; // 考勤反馈

	public static final String STUDENT_PERF_PATH = "per/stulist?";

	public static final String STUDENT_ATT_TEACH_PATH = "schedule/sday?";

	public static final String STUDENT_CONTACT_PATH = "contact/sdetail?";

	public static final String WORK_LIST_PATH = "work/tlist?";

	public static final String COMMENT_LIST_PATH = "comment/tlist?";
	
	public static final String MYCOMMENT_LIST_PATH = "comment/slist?";

	public static final String OVER_COMMENT_PATH = "comment/elist?";

	/**
	 * Same string as STUDENT_PERF_PATH.
	 */
	public static final String STUDENTPERFO_LIST_PATH = "per/stulist?";

	public static final String SCHOOL_INFO_PATH = "article/column?";

	public static final String NEW_SCHOOL_INFO_PATH = "article/ncolumn?";

	public static final String SCHOOL_CONTACT_LIST_PATH ="contact/slist?";

	public static final String TEACH_CONTACE_SDETAIL_PATH ="contact/sdetail?";

	public static final String CLASS_TEACHER_CONTACT_DETAIL_PATH = "contact/tlist?";

	public static final String NEW_SCHOOL_CONTACT_LIST_PATH = "contact/teacher?";

	public static final String SCHOOL_COLUMN_LIST_PATH = "article/content?";

	public static final String NEW_SCHOOL_COLUMN_LIST_PATH = "article/ncontent?";

	/**
	 * Same string as SCHOOL_COLUMN_LIST_PATH and RECOMMEND_COLUMN_LIST_PATH.
	 */
	public static final String SCHOOL_COLUMN_CONTENT_PATH = "article/content?";

	public static final String VOTE_LIST_PATH = "vote/list?";

	public static final String VOTE_CONTENT_PATH = "vote/detail?";

	public static final String SCHOOL_MAIL_PATH = "mail/list?";

	public static final String SCHOOL_MAIL_CONTENT_PATH = "/mail/detail?";

	public static final String EMAIL_LIST_PATH = "mail/list?";

	public static final String EMAIL_DETAIL_PATH = "mail/detail?";

	public static final String MESSAGE_LIST_PATH = "message/list?";

	public static final String MESSAGE_DETAIL_PATH = "message/content?";

	public static final String SCHOOL_CONTACT_CONTENT_PATH = "contact/tdetail?";

	public static final String STUDENT_WORK_LIST_PATH = "work/slist?";

	public static final String CHAT_EXE_PATH = "chat/exe?";

	public static final String CHAT_LIST_PATH = "chat/list?";

	public static final String NEW_ATT_LIST_PATH = "att/teacher?";

	public static final String NEW_STUDENT_ATT_LIST_PATH = "att/student?";

	public static final String RECOMMEND_INFO_PATH = "article/column?";

	public static final String RECOMMEND_COLUMN_LIST_PATH = "article/content?";

	public static final String NEW_STUDENT_WORK_LIST_PATH = "work/student?";

	public static final String NEW_CLASS_STUDENT_PATH = "common/nstu?";

	public static final String NEW_WORK_LIST_PATH ="work/teacher?";

	public static final String OUTLOGIN_PATH = "login/outlogin?";

	public static final String BIND_PATH = "bind/add?" ;

	public static final String BIND_LIST_PATH = "bind/list?" ;

	public static final String BIND_REMOVE_PATH = "bind/remove?";

	public static final String BIND_PHONE_PATH = "bind/mobile?";

	public static final String SIGIN_PATH = "arrived/exe?";

	public static final String REPLY_MAIL_PATH ="mail/reply?";

	public static final String POST_MAIL_PATH = "mail/exe?";

	public static final String SEND_VOTE_PATH ="vote/add?";

	public static final String POST_VOTE_PATH = "vote/exe?";

	/**
	 * Same string as POST_VOTE_PATH, and VOTE_DETAIL_PATH below equals VOTE_CONTENT_PATH.
	 */
	public static final String VOTE_EXE_PATH = "vote/exe?";

	public static final String VOTE_DETAIL_PATH = "vote/detail?";

	public static final String SEND_COMMENT_PATH = "comment/exe?";

	public static final String NEW_CLASS_TEACHER_CONTACT_DETAIL_PATH = "contact/student?";

	public static final String ATTDAY_PATH = "att/attday?";  //考勤查询

	public static final String ATT_TEACH_PATH = "att/teach?";

	public static final String PERFO_LIST_PATH = "per/clist?";

	public static final String CLASS_MARK_PATH = "exam/clist?";

	public static final String STUDENT_MARK_PATH = "exam/slist?"; //成绩查询

	public static final String EXAM_LIST_PATH = "exam/elist?";

	public static final String STUDENT_EXAM_PATH = "exam/emlist?";

	public static final String Term_PATH =  "exam/year?";

	public static final String SEND_MESSAGE_LIST_PATH = "message/nlist?";

	/**
	 * Has no trailing ?, so any parameters need the separator added first.
	 */
	public static final String SYSTEM_TIME_PATH = "common/getdate";

	public static final String SEND_ATT_PATH = "att/exe?";

	public static final String POST_WORK_PATH = "work/exe?";

	/**
	 * Same string as POST_WORK_PATH.
	 */
	public static final String SEND_WORK_PATH = "work/exe?";

	public static final String SEND_PREF_PATH = "per/exe?";

	/**
	 * Same string as SEND_PREF_PATH.
	 */
	public static final String POST_STUDENT_PERF_PATH = "per/exe?";

	public static final String SMSPORT_SENDVERIFY_PATH ="smsport/sendverify?";
	//教师留言
	public static final String POST_MESSAGE_PATH = "message/exe?";

	/**
	 * Same string as POST_MAIL_PATH.
	 */
	public static final String POST_SCHOOL_MAIl_PATH = "mail/exe?";
	//班级留言
	public static final String POST_MESSAGE_EXEDEPT_PATH = "message/exedept?";
}
