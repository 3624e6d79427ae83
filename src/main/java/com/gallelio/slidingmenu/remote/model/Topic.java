/*
 * Models one news item read from JSON, plus a subtitle, an order and child items that only the
 * setters fill. parseJson copies plain keys and, for items marked top, lets image and ad keys
 * override the icon, title and ad link; the order of these steps decides which value wins. Getters
 * return the stored values, including the children list object.
 */
package com.gallelio.slidingmenu.remote.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯
 * 
 * 
 */
public class Topic {

    /** 资讯ID */
    private String id;
    /** 资讯子标题 */
    private String subtitle;
    /**
     * 资讯标题
     */
    private String title;
    /**
     * 摘要
     */
    private String summary;
    /**
     * 头图
     */
    private String iconUrl;
    /** 头图广告链接 */
    private String iconAdUrl;
    /**
     * 是否置顶:0-不置顶,1置顶
     */
    private int top;
    /**
     * 是否专题,0-不是,1-是
     */
    private int subject;
    /**
     * 状态:0-删除，1-正常
     */
    private int status;
    /** 新闻创建时间 */
    private long createTime;
    /** 评论数量 */
    private int countComment;
    /** 是否点击开启空白页(0-否, 1-是) */
    private int isOpenBlank;
    /** 记录最后更新时间 */
    private long updateTime;

    /** 数值越小越排前 */
    private int order;

    /**
     * Returns isOpenBlank, which stays 0 when the key is absent or JSON null.
     */
    public int getOpenBlank() {
        return isOpenBlank;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Stores the given list object itself; parseJson never writes children.
     */
    public void setChildren(List<Topic> children) {
        this.children = children;
    }

    /** 子资讯列表 */
    private List<Topic> children;

    /**
     * A null jsonObj is ignored. iconUrl and title are read first so that the top branch below can
     * replace them.
     */
    public void parseJson(JSONObject jsonObj) throws JSONException {
        if (jsonObj != null) {
            if (jsonObj.has("id")) {
                id = jsonObj.getString("id");
            }
            if (jsonObj.has("iconUrl")) {
                iconUrl = jsonObj.getString("iconUrl");
            }
            if (jsonObj.has("title")) {
                title = jsonObj.getString("title");
            }

            if (jsonObj.has("summary")) {
                summary = jsonObj.getString("summary");
            }

            if (jsonObj.has("top")) {
                top = jsonObj.getInt("top");
                // When top is 1, imgUrl replaces iconUrl; if isAd is also 1, adTitle, adImgUrl and
                // adUrl override title, iconUrl and iconAdUrl. Example: top 1, isAd 1, iconUrl
                // "a", imgUrl "b", adImgUrl "c" gives iconUrl "c".
                if (top == 1) {
                    if (jsonObj.has("imgUrl")) {
                        iconUrl = jsonObj.getString("imgUrl");
                    }
                    // getInt runs only after has confirms that isAd exists; an isAd value that is
                    // not numeric throws JSONException.
                    if (jsonObj.has("isAd") && jsonObj.getInt("isAd") == 1) {
                        if (jsonObj.has("adTitle")) {
                            title = jsonObj.getString("adTitle");
                        }
                        if (jsonObj.has("adImgUrl")) {
                            iconUrl = jsonObj.getString("adImgUrl");
                        }
                        if (jsonObj.has("adUrl")) {
                            iconAdUrl = jsonObj.getString("adUrl");
                        }
                    }
                }
            }

            if (jsonObj.has("subject")) {
                subject = jsonObj.getInt("subject");
            }

            if (jsonObj.has("createTime")) {
                createTime = jsonObj.getLong("createTime");
            }

            if (jsonObj.has("countComment")) {
                countComment = jsonObj.getInt("countComment");
            }

            // Runs after the top branch, so a plain iconAdUrl key overwrites any adUrl copied
            // above.
            if (jsonObj.has("iconAdUrl")) {
                iconAdUrl = jsonObj.getString("iconAdUrl");
            }

            if (jsonObj.has("updateTime")) {
                updateTime = jsonObj.getLong("updateTime");
            }

            // The isNull check is needed because getInt throws JSONException on a JSON null; with
            // it, a null isOpenBlank leaves the field unchanged.
            if (jsonObj.has("isOpenBlank")
                    && !jsonObj.isNull("isOpenBlank")) {
                isOpenBlank = jsonObj.getInt("isOpenBlank");
            }
        }
    }

    /**
     * Returns 0 unless updateTime was present in the JSON.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public int getTop() {
        return top;
    }

    public int getStatus() {
        return status;
    }

    public int getSubject() {
        return subject;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCountComment() {
        return countComment;
    }

    public String getIconAdUrl() {
        return iconAdUrl;
    }

    public List<Topic> getChildren() {
        return children;
    }

}
