package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

/**
 * A comment, reply or forward notice of the message box, kept in file-like fields: thumbUrl holds
 * the message id, content the sender's id, path his name, extension his avatar, cover and sender
 * the id and name of the user replied to, checksum the id of the post it concerns, caption the
 * comment itself, and source, images, summary, description, label and text what is shown of the
 * post. getSize returns the time set with setDateTime, getResType the type set with setStatus.
 */
public class MessageVO {
	private String thumbUrl;
	private String content;
	private String path;
	private String extension;
	private BonConstants.UserType userType;
	private String caption;
	private long dateTime;
	private String cover;
	private String sender;
	private BonConstants.UserType replyUserType;
	private String checksum;
	private String source;
	private ImageUrlVO[] images;
	private BonConstants.MessageType messageType;
	private boolean read;
	private BonConstants.ResType resType;
	private String title;
	private String description;
	private String summary;
	private String text;
	private String label;
	private String note;

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setUserType(BonConstants.UserType userType) {
		this.userType = userType;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public long getSize() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReplyUserType(BonConstants.UserType replyUserType) {
		this.replyUserType = replyUserType;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ImageUrlVO[] getImages() {
		return images;
	}

	public void setImages(ImageUrlVO[] images) {
		this.images = images;
	}

	public void setMessageType(BonConstants.MessageType messageType) {
		this.messageType = messageType;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public BonConstants.ResType getResType() {
		return resType;
	}

	public void setStatus(BonConstants.ResType status) {
		this.resType = status;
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
