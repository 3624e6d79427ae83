/*
 * Plain holder for one notification's data: a timestamp, an integer type, status and count, title,
 * content, image url and location text, and a user id, user name, nick name and avatar url. Two
 * fields, legacyCode and legacyName, and their accessors carry @Deprecated for callers.
 */
package com.gallelio.slidingmenu.dao.entity;

public class Notification2 {
    /**
     * A long with no unit fixed here; it is 0 until setTimestamp runs.
     */
    private long timestamp;

    private int type;

    private String content;

    private String imageUrl;

    private String location;

    // 标题
    private String title;

    private String avatarUrl;

    @Deprecated
    private String legacyCode;

    @Deprecated
    private String legacyName;

    /**
     * count and status are plain ints starting at 0; nothing here keeps them in any range.
     */
    private int count;

    private String userId;

    private String nickName;

    private String userName;

    private int status;

    @Deprecated
    public String getLegacyCode() {
        return legacyCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Deprecated
    public void setLegacyCode(String legacyCode) {
        this.legacyCode = legacyCode;
    }
    @Deprecated
    public String getLegacyName() {
        return legacyName;
    }

    public void setCount(int count) {
        this.count = count;
    }
    @Deprecated
    public void setLegacyName(String legacyName) {
        this.legacyName = legacyName;
    }

    public String getUserId() {
        return userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }
}
