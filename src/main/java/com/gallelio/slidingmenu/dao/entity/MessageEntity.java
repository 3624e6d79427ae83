package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.BonConstants;

/**
 * @title: 个人中心消息（user_messages 表的一行）
 * 
 * Columns: messageId message_id, ownerId master_id, userId uid, caption comment, dateTime
 * date_time, checksum forward_id, replyUserId root_uid, source content, imgs imgs, messageType
 * message_type, read root_delete, status res_type, title news_id, description news_icon_url,
 * summary news_summary, text parent_comment, label parent_user_name, note cat_id.
 */
public class MessageEntity {

	private String messageId;

	private String ownerId;

	private String userId;

	private String caption;

	private long dateTime;

	private String checksum;

	private String replyUserId;

	private String source;

	private String imgs;

	private BonConstants.MessageType messageType;

	/**
	 * 1 when the post the message concerns was deleted, else 0.
	 */
	private int read;

	private BonConstants.ResType status;

	private String title;

	private String description;

	private String summary;

	private String text;

	private String label;

	private String note;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public BonConstants.MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(BonConstants.MessageType messageType) {
		this.messageType = messageType;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public BonConstants.ResType getStatus() {
		return status;
	}

	public void setStatus(BonConstants.ResType status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
