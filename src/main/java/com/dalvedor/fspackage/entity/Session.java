/*
 * Maps a lesson period number to its display label. The number is fixed at construction.
 * getSessionName switches it against the ten constants 1 to 10, so any other value, such as 0, 11
 * or a negative number, reaches the default branch.
 */
package com.dalvedor.fspackage.entity;

/**
 * 课节实体类（即课堂上第几节）
 * 
 */
public class Session {
	// 每天第一节课
	private static final int FIRST_SESSION = 1;
	// 每天第二节课
	private static final int SECOND_SESSION = 2;
	// 每天第三节课
	private static final int HTREE_SESSION = 3;
	// 每天第四节课
	private static final int FOURTH_SESSION = 4;
	// 每天第五节课
	private static final int FIFTH_SESSION = 5;
	// 每天第六节课
	private static final int SIXTH_SESSION = 6;
	// 每天第七节课
	private static final int SEVENTH_SESSION = 7;
	// 每天第八节课
	private static final int EIGHTH_SESSION = 8;
	// 每天第九节课
	private static final int NINTH_SESSION = 9;
	// 每天第十节课
	private static final int TENTH_SESSION = 10;

	/**
	 * Set only by the constructor; there is no setter, so a Session's label never changes after
	 * creation.
	 */
	private int session;

	public Session(int session) {
		this.session = session;
	}

	/**
	 * 获取节课名称，未知节次返回空字符串
	 * 
	 * @return sessionName
	 */
	public String getSessionName() {
		// Starting from an empty string rather than null lets callers append or display the result
		// without a null check, even for unmatched periods.
		String sessionName = "";
		// Example: new Session(3) matches HTREE_SESSION and yields "第3节"; new Session(11) matches
		// no case and keeps the initial value.
		switch (session) {
		case FIRST_SESSION:
			sessionName = "第1节";
			break;
		case SECOND_SESSION:
			sessionName = "第2节";
			break;
		case HTREE_SESSION:
			sessionName = "第3节";
			break;
		case FOURTH_SESSION:
			sessionName = "第4节";
			break;
		case FIFTH_SESSION:
			sessionName = "第5节";
			break;
		case SIXTH_SESSION:
			sessionName = "第6节";
			break;
		case SEVENTH_SESSION:
			sessionName = "第7节";
			break;
		case EIGHTH_SESSION:
			sessionName = "第8节";
			break;
		case NINTH_SESSION:
			sessionName = "第9节";
			break;
		case TENTH_SESSION:
			sessionName = "第10节";
			break;
		default:
			break;
		}
		return sessionName;
	}
}
