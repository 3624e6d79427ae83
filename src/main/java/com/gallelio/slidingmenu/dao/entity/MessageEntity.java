package com.gallelio.slidingmenu.dao.entity;

import com.gallelio.slidingmenu.common.BonConstants;

/**
 * Mutable message holder. messageType and resType are null until set, and a switch on a null enum
 * throws NullPointerException, so check them first.
 */
public class MessageEntity {

    /**
     * 消息发送者ID
     */
    private String senderId;

    /**
     * 消息发送者名称
     */
    private String senderName;

    /**
     * 消息发送者头像
     */
    private String senderAvatar;

    /**
     * 消息接收者ID
     */
    private String receiverId;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 消息时间
     */
    private long createTime;

    /**
     * url and linkUrl are separate fields, and setting one leaves the other unchanged.
     */
    private String url;

    /**
     * 标题
     */
    private String title;

    /**
     * 消息类型
     */
    private BonConstants.MessageType messageType;

    /**
     * 资源类型
     */
    private BonConstants.ResType resType;

    /**
     * linkUrl, imageUrl, subtitle, summary, actionText and remark are optional and read as null
     * until set.
     */
    private String linkUrl;

    private String imageUrl;

    private String subtitle;

    private String summary;

    private String actionText;

    private String remark;

    /**
     * 附加信息
     */
    private String extra;

    /**
     * 附加的数字显示
     */
    private int count;

    /**
     * 消息ID
     */
    private String messageId;

    /**
     * 评论内容
     */
    private String comment;

    /**
     * 所涉分享ID
     */
    private String forwardId;

    /**
     * 原分享者ID
     */
    private String rootUserId;

    /**
     * 图片（JSON）
     */
    private String imgs;

    /**
     * 原分享是否已删除（1 或 0）
     */
    private int rootDelete;

    /**
     * 资讯ID
     */
    private String newsId;

    /**
     * 被回复的评论
     */
    private String parentComment;

    /**
     * 被回复者名称
     */
    private String parentUserName;

    /**
     * 资讯分类ID
     */
    private String catId;

    public String getRemark() {
        return remark;
    }

    /**
     * Any int is accepted and stored unchanged, with no bound and no special case for 0.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMessageType(BonConstants.MessageType messageType) {
        this.messageType = messageType;
    }

    public void setResType(BonConstants.ResType resType) {
        this.resType = resType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public BonConstants.ResType getResType() {
        return resType;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    public BonConstants.MessageType getMessageType() {
        return messageType;
    }

    public int getCount() {
        return count;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setForwardId(String forwardId) {
        this.forwardId = forwardId;
    }

    public String getForwardId() {
        return forwardId;
    }

    public void setRootUserId(String rootUserId) {
        this.rootUserId = rootUserId;
    }

    public String getRootUserId() {
        return rootUserId;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getImgs() {
        return imgs;
    }

    public void setRootDelete(int rootDelete) {
        this.rootDelete = rootDelete;
    }

    public int getRootDelete() {
        return rootDelete;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setParentComment(String parentComment) {
        this.parentComment = parentComment;
    }

    public String getParentComment() {
        return parentComment;
    }

    public void setParentUserName(String parentUserName) {
        this.parentUserName = parentUserName;
    }

    public String getParentUserName() {
        return parentUserName;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatId() {
        return catId;
    }
}
