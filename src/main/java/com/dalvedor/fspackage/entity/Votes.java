/*
 * Carries one vote record as received from the server. Identity rests only on votedID: equals and
 * hashCode look at nothing else. Two instances with the same ID but a different title, status or
 * content are therefore equal, and collapse to one entry in a HashSet or a contains() check.
 */
package com.dalvedor.fspackage.entity;

import java.io.Serializable;

/**
 * 投票对象服务器封装对象
 * 
 */
public class Votes implements Serializable {

	private int type;// 投票类型
	private int status;// 投票状态
	private String organizer;// 发布者
	private String endTime;// 结束时间
	private String startTime; // 开始时间
	private String voteTitle;// 投票标题
	private String votedID;// 投票ID
	private String content;// 描述
	private String yesorno;// 是否选择过
	private boolean isUserPublic;// 是否为同一用户发布

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Fills fields through the setters; content stays null and isUserPublic false.
	 */
	public Votes(String votedID, String voteTitle, String startTime,
			String endTime, String organizer, int status, String yesorno,
			int type) {
		this.setVotedID(votedID);
		this.setVoteTitle(voteTitle);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setOrganizer(organizer);
		this.setStatus(status);
		this.setYesorno(yesorno);
		this.setType(type);
	}

	/**
	 * Assigns fields directly; type stays 0, yesorno stays null and isUserPublic stays false,
	 * since this constructor has no parameters for them.
	 */
	public Votes(String content, String votedID, String voteTitle,
			String startTime, String endTime, String organizer, int status) {
		this.content = content;
		this.votedID = votedID;
		this.voteTitle = voteTitle;
		this.startTime = startTime;
		this.endTime = endTime;
		this.organizer = organizer;
		this.status = status;
	}

	public Votes() {
	}

	public void setVotedID(String votedID) {
		this.votedID = votedID;
	}

	public String getVotedID() {
		return votedID;
	}

	public void setVoteTitle(String voteTitle) {
		this.voteTitle = voteTitle;
	}

	public String getVoteTitle() {
		return voteTitle;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getYesorno() {
		return yesorno;
	}

	public void setYesorno(String yesorno) {
		this.yesorno = yesorno;
	}

	public boolean isUserPublic() {
		return isUserPublic;
	}

	public void setUserPublic(boolean isUserPublic) {
		this.isUserPublic = isUserPublic;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a null check.
		if (!(o instanceof Votes)) {
			return false;
		}
		Votes other = (Votes) o;
		// Two null IDs count as equal, and a null ID never equals a non-null one. The non-null
		// case compares string content, not references.
		return other.votedID == null ? this.votedID == null : other.votedID.equals(this.getVotedID());
	}

	@Override
	public int hashCode() {
		// Matches equals: a null ID hashes to 0, otherwise the ID string's hash, so equal votes
		// always share a hash bucket.
		return votedID == null ? 0 : votedID.hashCode();
	}
}
