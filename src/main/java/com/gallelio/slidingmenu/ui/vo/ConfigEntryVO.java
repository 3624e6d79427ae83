package com.gallelio.slidingmenu.ui.vo;

/**
 * A question of the question list, a FeedVO with entry-like fields: key holds the question's
 * category, note the latest answer and value the name of who gave it. extraContent is never set.
 */
public class ConfigEntryVO extends FeedVO {
	private String key;
	private String note;
	private String value;
	private String extraContent;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getQuestionCategory() {
		return key;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtraContent() {
		return extraContent;
	}

	public void setCreateTime(long createTime) {
		setDateTime(createTime);
	}

	/**
	 * The asker's nickname, or null without an owner.
	 */
	public String getUserName() {
		return getUser() == null ? null : getUser().getNickName();
	}

	public boolean hasExtraContent() {
		return extraContent != null && extraContent.length() > 0;
	}
}
