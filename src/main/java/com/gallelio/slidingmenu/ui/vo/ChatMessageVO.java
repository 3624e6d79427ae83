package com.gallelio.slidingmenu.ui.vo;

import cn.jpush.im.android.api.model.Message;

/**
 * A JMessage chat message with its sender's name and avatar (content), and in a single chat the
 * other user's name (avatar) and avatar (time).
 */
public class ChatMessageVO {
	private Message message;
	private String senderName;
	private String content;
	private String avatar;
	private String time;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
