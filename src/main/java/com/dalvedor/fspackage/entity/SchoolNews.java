/*
 * Holds one school news item with the same fields as RecommendNews: URL, title, date, summary,
 * icon URL and an isreview flag. It adds a toString that prints every field.
 */
package com.dalvedor.fspackage.entity;

/**
 * 学校新闻页面
 */
public class SchoolNews {
	/** 链接地址 */
	private String newUrl;
	/** 主题 */
	private String newTitle;
	/** 发布日期 */
	private String pubDate;
	/** 摘要 */
	private String summary;
	/** 新闻图标URL */
	private String newIcon;
	/** 是否评论 */
	private int isreview;

	/**
	 * All six values are stored as given, and null strings are accepted.
	 */
	public SchoolNews(String newUrl, String newTitle, String pubDate,
			String summary, String newIcon, int isreview) {
		super();
		this.newUrl = newUrl;
		this.newTitle = newTitle;
		this.pubDate = pubDate;
		this.summary = summary;
		this.newIcon = newIcon;
		this.isreview = isreview;
	}

	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public String getNewTitle() {
		return newTitle;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getNewIcon() {
		return newIcon;
	}

	public void setNewIcon(String newIcon) {
		this.newIcon = newIcon;
	}

	public int getIsreview() {
		return isreview;
	}

	/**
	 * Any int is accepted, and the class defines no named values for it.
	 */
	public void setIsreview(int isreview) {
		this.isreview = isreview;
	}

	@Override
	public String toString() {
		// Produces text such as SchoolNews [newUrl=..., newTitle=..., ..., isreview=0], and a null
		// field appears as the word null.
		return "SchoolNews [newUrl=" + newUrl + ", newTitle=" + newTitle
				+ ", pubDate=" + pubDate + ", summary=" + summary
				+ ", newIcon=" + newIcon + ", isreview=" + isreview + "]";
	}

}
