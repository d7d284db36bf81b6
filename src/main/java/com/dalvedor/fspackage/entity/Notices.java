/*
 * Holds one school notice with its reader's userid, the editor, school code, title, text,
 * publication date and read state. FLAG_UNREAD and FLAG_READ are the two named values for
 * read_status. equals and hashCode both depend only on noticeid, so notices with the same noticeid
 * become one entry in hash-based sets and maps.
 */
package com.dalvedor.fspackage.entity;

public class Notices {

	public static final int FLAG_UNREAD = 0;
	
	public static final int FLAG_READ = 1;
	
	private String userid ;
	private String noticeid;
	
    private String remark;
    
    private String editor;
    
    private String pubDate;
    
    private String schoolCode;
    
    private String editorid;

    private String noticeTitle;
    
    /**
     * Meant to hold FLAG_UNREAD (0) or FLAG_READ (1), but the setter accepts any int.
     */
    private int read_status;
    
    
	public String getEditorid() {
		return editorid;
	}

	public void setEditorid(String editorid) {
		this.editorid = editorid;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSchoolCode() {
		return schoolCode;
	}
 
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public Notices() {

	}

	/**
	 * Parameter order differs from field order: userid, editorid, schoolcode, title, noticeid,
	 * remark, pubDate, editor, read_status. All values are stored through the setters.
	 */
	public Notices(String userid,String editorid,String schoolcode,String  noticeTitle,String noticeid, String remark, String pubDate, String editor 
			,int read_status) {

		this.setEditor(editor);
		this.setEditorid(editorid);
		this.setNoticeid(noticeid);

		this.setPubDate(pubDate);
		this.setRead_status(read_status);
		this.setRemark(remark);
		this.setUserid(userid);
		this.setSchoolCode(schoolcode);
		this.setNoticeTitle(noticeTitle);
	}

	public String getNoticeid() {
		return noticeid;
	}

	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public int getRead_status() {
		return read_status;
	}

	public void setRead_status(int read_status) {
		this.read_status = read_status;
	}

	/**
	 * Two notices are equal when their noticeid values match; the notice lists skip notices
	 * already listed by this.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Notices)) {
			return false;
		}
		Notices other = (Notices) o;
		// A null noticeid on either side gives false, so two notices whose ids are both null are
		// not equal, even though both hash to 0.
		return other.getNoticeid() != null && other.getNoticeid().equals(this.noticeid);
	}

	@Override
	public int hashCode() {
		return noticeid == null ? 0 : noticeid.hashCode();
	}
	
}
