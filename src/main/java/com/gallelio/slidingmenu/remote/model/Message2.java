/*
 * Turns one message record from JSON into fields that the getters return. fromJson prefers remark
 * names over plain user names, substitutes the article title as content for long-text resources,
 * and falls back to a summary when the news title is empty. datetime is read unconditionally, so a
 * missing key throws. messageType is never read from JSON and must be set by the caller through
 * setMessageType.
 */
package com.gallelio.slidingmenu.remote.model;

import com.gallelio.slidingmenu.common.BonConstants;
import com.gallelio.slidingmenu.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {

    private String fromUserId;
    private String fromUserName;
    private String fromUserAvatar;
    private String comment;
    private long datetime;
    private String forwardId;
    private String rootUserId;
    private String rootUserName;
    private String rootUserAvatar;
    private String content;
    private String imgs;

    /**
     * fromJson never fills this field; it stays null until setMessageType is called.
     */
    private BonConstants.MessageType messageType;
    private boolean rootDelete;
    private String msgId;
    private BonConstants.ResType resType;
    private String newsId;
    private String catId;
    private String newsIconUrl;
    private String newsTitle;
    private String commentParentComment;
    private String userName;
    private int fromUserType;
    private int rootUserType;

    public String getCatId() {
	return catId;
    }

    /**
     * json must be non-null. Fields are overwritten only for keys that are present, except
     * datetime, which is always read.
     */
    public void fromJson(JSONObject json) throws JSONException {

	if (json.has("fromUserId")) {
	    fromUserId = json.getString("fromUserId");
	}

	if (json.has("fromUserName")) {
	    // A non-empty remark takes priority over the plain name. Both keys are read with
	    // getString, so fromUserRemark must also be present whenever fromUserName is, or a
	    // JSONException stops parsing.
	    fromUserName = json.getString("fromUserRemark");
	    if (CommonUtils.isNullOrEmpty(fromUserName)) {
		fromUserName = json.getString("fromUserName");
	    }
	}

	if (json.has("fromUserAvatar")) {
	    fromUserAvatar = json.getString("fromUserAvatar");
	}

	if (json.has("comment")) {
	    comment = json.getString("comment");
	}

	// The datetime key is mandatory: getLong throws JSONException if it is missing or not numeric.
	setDatetime(json.getLong("datetime"));

	if (json.has("forwardId")) {
	    forwardId = json.getString("forwardId");
	}

	if (json.has("rootUserId")) {
	    rootUserId = json.getString("rootUserId");
	}

	if (json.has("rootUserName")) {
	    // Uses the same priority as the sender: rootUserRemark if it is non-empty, otherwise
	    // rootUserName.
	    rootUserName = json.getString("rootUserRemark");
	    if (CommonUtils.isNullOrEmpty(rootUserName)) {
		rootUserName = json.getString("rootUserName");
	    }
	}

	if (json.has("rootUserAvatar")) {
	    rootUserAvatar = json.getString("rootUserAvatar");
	}

	if (json.has("content")) {
	    content = json.getString("content");
	}

	if (json.has("imgs")) {
	    imgs = json.getString("imgs");
	}

	if (json.has("rootDelete")) {
	    rootDelete = json.getBoolean("rootDelete");
	}

	if (json.has("msgId")) {
	    msgId = json.getString("msgId");
	}

	if (json.has("resType")) {
	    // The integer is used as an ordinal index into ResType.values(), so 0 maps to the first
	    // declared constant. A value outside that array throws ArrayIndexOutOfBoundsException,
	    // which is not a JSONException.
	    resType = BonConstants.ResType.values()[json.getInt("resType")];
	    // This runs after content was read, so for LONG_TEXT the articleTitle replaces the content
	    // text when both keys exist.
	    if (resType == BonConstants.ResType.LONG_TEXT && json.has("articleTitle")) {
		content = json.getString("articleTitle");
	    }
	}

	if (json.has("newsId")) {
	    newsId = json.getString("newsId");
	}

	if (json.has("catId")) {
	    catId = json.getString("catId");
	}

	if (json.has("newsIconUrl")) {
	    newsIconUrl = json.getString("newsIconUrl");
	}

	if (json.has("commentParentComment")) {
	    commentParentComment = json.getString("commentParentComment");
	}

	if (json.has("userName")) {
	    userName = json.getString("userName");
	}

	if (json.has("newsSummary")) {
	    // The check is on newsSummary, but newsTitle is read first and kept if it is non-empty.
	    // newsTitle must therefore exist too, or getString throws.
	    newsTitle = json.getString("newsTitle");
	    if (CommonUtils.isNullOrEmpty(newsTitle))
		newsTitle = json.getString("newsSummary");
	}

	// JSON nulls are skipped for both user types, which leaves 0 on a new instance.
	if (json.has("fromUserType") && !json.isNull("fromUserType")) {
	    fromUserType = json.getInt("fromUserType");
	}

	if (json.has("rootUserType") && !json.isNull("rootUserType")) {
	    rootUserType = json.getInt("rootUserType");
	}

    }

    public int getFromUserType() {
	return fromUserType;
    }

    public int getRootUserType() {
	return rootUserType;
    }

    public BonConstants.ResType getResType() {
	return resType;
    }

    public String getNewsId() {
	return newsId;
    }

    public String getNewsIconUrl() {
	return newsIconUrl;
    }

    public String getNewsTitle() {
	return newsTitle;
    }

    public String getFromUserId() {
	return fromUserId;
    }

    public String getFromUserName() {
	return fromUserName;
    }

    public String getFromUserAvatar() {
	return fromUserAvatar;
    }

    public String getComment() {
	return comment;
    }

    public long getDatetime() {
	return datetime;
    }

    public String getForwardId() {
	return forwardId;
    }

    public String getRootUserId() {
	return rootUserId;
    }

    public String getRootUserName() {
	return rootUserName;
    }

    public String getContent() {
	return content;
    }

    public String getImgs() {
	return imgs;
    }

    public BonConstants.MessageType getMessageType() {
	return messageType;
    }

    public boolean isRootDelete() {
	return rootDelete;
    }

    public String getMsgId() {
	return msgId;
    }

    public String getRootUserAvatar() {
	return rootUserAvatar;
    }

    public String getCommentParentComment() {
	return commentParentComment;
    }

    public String getUserName() {
	return userName;
    }

    public void setDatetime(long l) {
	datetime = l;
    }

    public void setMessageType(BonConstants.MessageType type) {
	messageType = type;
    }
}
