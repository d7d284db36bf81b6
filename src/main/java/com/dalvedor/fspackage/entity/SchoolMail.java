/*
 * Holds a summary of one school mailbox message: id, title, publication date and a reply status
 * code, all set through the setters by the single constructor.
 */
package com.dalvedor.fspackage.entity;

public class SchoolMail {
    /**主题*/
    private String mailTitle;
    
    /**发布日期*/
    private String pubDate;
    
    /**
     * Stored as a raw int; no named values or range check are defined here.
     */
    private int replyStatus;
    
    private String mailId;
    
    /**
     * Argument order is mailId, mailTitle, pubDate, replyStatus.
     */
    public SchoolMail(String mailId,String mailTitle,String pubDate, int replyStatus){
    	this.setMailId(mailId);
    	this.setMailTitle(mailTitle);
    	this.setPubDate(pubDate);
    	this.setReplyStatus(replyStatus);
        
    }

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}

	public String getMailTitle() {
		return mailTitle;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public int getReplyStatus() {
		return replyStatus;
	}
    
}
