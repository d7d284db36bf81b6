/*
 * Carries a bound user's id and name together with a message count, all as strings. Every field is
 * set by the single constructor and can be changed through setters.
 */
package com.dalvedor.fspackage.entity;

public class BindingUserMessageEntity {

	private String bindingUserid;
	
	private String bindingUserName;
	
	/**
	 * Kept as a string, so callers must parse it before doing any arithmetic on the count.
	 */
	private String messageCount;

	public BindingUserMessageEntity(String bindingUserid,
			String bindingUserName, String messageCount) {
		super();
		this.bindingUserid = bindingUserid;
		this.bindingUserName = bindingUserName;
		this.messageCount = messageCount;
	}

	public String getBindingUserid() {
		return bindingUserid;
	}

	public void setBindingUserid(String bindingUserid) {
		this.bindingUserid = bindingUserid;
	}

	public String getBindingUserName() {
		return bindingUserName;
	}

	public void setBindingUserName(String bindingUserName) {
		this.bindingUserName = bindingUserName;
	}

	public String getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}
}
