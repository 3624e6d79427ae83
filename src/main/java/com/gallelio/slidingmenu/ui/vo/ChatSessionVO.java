package com.gallelio.slidingmenu.ui.vo;

import cn.jpush.im.android.api.model.Conversation;
import com.gallelio.slidingmenu.common.BonConstants;

import java.util.List;

/**
 * One row of the conversation list: a JMessage conversation with what the list shows of it.
 * lastText holds the avatar URI, sessionId the last message time it is sorted by, lastActiveTime
 * the group id of a group conversation, mentionCount the fixed id of the two built-in rows (system
 * messages, to-do items) and state the friend's level.
 */
public class ChatSessionVO {
	private Conversation conversation;
	private List<ChatMessageVO> messages;
	private String displayName;
	private String lastText;
	private long sessionId;
	private long lastActiveTime;
	private int state;
	private BonConstants.UserType userType;
	private int mentionCount;
	private int unreadCount;

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public List<ChatMessageVO> getMessages() {
		return messages;
	}

	public void setMessages(List<ChatMessageVO> messages) {
		this.messages = messages;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLastText() {
		return lastText;
	}

	public void setLastText(String lastText) {
		this.lastText = lastText;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public BonConstants.UserType getUserType() {
		return userType;
	}

	public void setUserType(BonConstants.UserType userType) {
		this.userType = userType;
	}

	public int getMentionCount() {
		return mentionCount;
	}

	public void setMentionCount(int mentionCount) {
		this.mentionCount = mentionCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
