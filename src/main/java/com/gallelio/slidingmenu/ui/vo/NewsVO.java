/*
 * Serializable news item carrying a category id, an id, a title, a summary, two icon paths, a
 * comment count, a creation time, a sort order and display flags, plus an optional list of nested
 * NewsVO items. An instance is built either empty or from an id and a category id, then filled
 * through setters. Each accessor reads or writes one field directly, with no checks and no derived
 * values.
 */
package com.gallelio.slidingmenu.ui.vo;

import java.io.Serializable;
import java.util.List;

public class NewsVO implements Serializable {

    /**
     * Fixed at 1L; changing it makes NewsVO data serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String catId;
    private int commentCount;
    private long createTime;
    private String iconAdUrl;
    private String iconPath;
    private String id;
    private int order;
    private String title;
    private boolean isRead;
    private String summary;
    /**
     * Nested items of the same type, so one NewsVO can head a list of others. Null until
     * setTopNews is called, and serializing a NewsVO only works if the list object passed in is
     * itself serializable.
     */
    private List<NewsVO> topNews;
    /**
     * Set to false explicitly, which matches the boolean default, so a new item reads false here
     * until setOpenOut(true) is called.
     */
    private boolean openOut = false;
    private boolean isTop;

    private boolean subject;
    
    public NewsVO() {
    	
    }
    
    /**
     * Sets only id and catId; the counts, time and order stay 0, the other strings and topNews
     * stay null, and every flag stays false.
     */
    public NewsVO(String id, String catId) {
        this.id = id;
        this.catId = catId;
    }


    public String getCatId() {
        return this.catId;
    }


    public int getCommentCount() {
        return this.commentCount;
    }


    public long getCreateTime() {
        return this.createTime;
    }


    public String getIconAdUrl() {
        return this.iconAdUrl;
    }


    public String getIconPath() {
        return this.iconPath;
    }


    public String getId() {
        return this.id;
    }


    public int getOrder() {
        return this.order;
    }


    public String getSummary() {
        return this.summary;
    }


    public String getTitle() {
        return this.title;
    }

    public List<NewsVO> getTopNews() {
        return this.topNews;
    }

    public boolean isOpenOut() {
        return this.openOut;
    }


    /**
     * Reads the isRead field; the matching setter is setRead, not setIsRead.
     */
    public boolean isRead() {
        return this.isRead;
    }


    public boolean isSubject() {
        return this.subject;
    }


    public boolean isTop() {
        return this.isTop;
    }


    public void setCatId(String catId) {
        this.catId = catId;
    }


    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public void setIconAdUrl(String iconAdUrl) {
        this.iconAdUrl = iconAdUrl;
    }


    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setOpenOut(boolean openOut) {
        this.openOut = openOut;
    }


    public void setOrder(int order) {
        this.order = order;
    }


    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }


    public void setSubject(boolean subject) {
        this.subject = subject;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }


    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }


    /**
     * Keeps the caller's list reference without copying it, so later edits to that list show
     * through getTopNews.
     */
    public void setTopNews(List<NewsVO> topNews) {
        this.topNews = topNews;
    }

}
