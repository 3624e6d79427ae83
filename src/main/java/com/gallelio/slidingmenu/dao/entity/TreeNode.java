/*
 * Node of a tree that carries display text (title, subtitle, url, icon url, description, extra)
 * and numbers (status, sort order, timestamp, index, count, start time, level, weight). Each node
 * also holds a list of child TreeNodes, so nodes nest to any depth. The class itself never walks
 * or orders the tree; callers build and read it through setChildren and getChildren.
 */
package com.gallelio.slidingmenu.dao.entity;

import java.util.List;

public class TreeNode {
    private int status;

    private String title;

    /**
     * Null until setChildren runs; the class never creates a list itself.
     */
    private List<TreeNode> children;

    private String url;

    private String subtitle;

    private String iconUrl;

    private int sortOrder;

    /**
     * timestamp and startTime are both longs with no unit fixed here.
     */
    private long timestamp;

    /**
     * Explicitly set to 0, which matches the int default.
     */
    private int index = 0;

    private String description;

    private String extra;

    private int count;

    private long startTime;

    private int level;

    private int weight;

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the given list reference without copying, so changes made to that list after the call
     * show through getChildren.
     */
    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }
}
