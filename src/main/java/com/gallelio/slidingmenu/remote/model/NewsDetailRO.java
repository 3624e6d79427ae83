package com.gallelio.slidingmenu.remote.model;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 */
public class NewsDetailRO {
	/** 资讯ID */
	private String id;
	/** 标题 */
	private String title;
	/** 摘要 */
	private String summary;
	/** 来源 */
	private String from;
	/** 发布时间 */
	private long time;
	/** 正文(HTML) */
	private String content;
	/** 是否可评论: 0-可以, 其他-不可以 */
	private int canComment;
	/** 短链接 */
	private String shortUrl;
	/** wap页地址 */
	private String wapUrl;
	/** 对应的动态ID, 评论和扩散用 */
	private String forwardId;
	private String rootId;
	/** 评论数量 */
	private int commentNum;
	/** 正文中的图片 */
	private LinkedHashMap<String, String> imgs;
	/** 底部广告 */
	private String adId;
	private String adTitle;
	private String adIconUrl;
	private String adUrl;
	/** 头图 */
	private String iconUrl;

	/**
	 * A null object is ignored and missing keys keep their previous values. imgs is read like
	 * ExhibitionInfo's: the keys of all array elements are merged into one map, in read order.
	 */
	public void parseJson(JSONObject jsonObj) throws JSONException {
		if (jsonObj != null) {
			if (jsonObj.has("id")) {
				id = jsonObj.getString("id");
			}
			if (jsonObj.has("title")) {
				title = jsonObj.getString("title");
			}
			if (jsonObj.has("summary")) {
				summary = jsonObj.getString("summary");
			}
			if (jsonObj.has("from")) {
				from = jsonObj.getString("from");
			}
			if (jsonObj.has("time")) {
				time = jsonObj.getLong("time");
			}
			if (jsonObj.has("content")) {
				content = jsonObj.getString("content");
			}
			if (jsonObj.has("canComment")) {
				canComment = jsonObj.getInt("canComment");
			}
			if (jsonObj.has("shortUrl")) {
				shortUrl = jsonObj.getString("shortUrl");
			}
			if (jsonObj.has("wapUrl")) {
				wapUrl = jsonObj.getString("wapUrl");
			}
			if (jsonObj.has("forwardId")) {
				forwardId = jsonObj.getString("forwardId");
			}
			if (jsonObj.has("rootId")) {
				rootId = jsonObj.getString("rootId");
			}
			if (jsonObj.has("commentNum")) {
				commentNum = jsonObj.getInt("commentNum");
			}
			if (jsonObj.has("imgs") && !jsonObj.isNull("imgs")) {
				imgs = new LinkedHashMap<String, String>();
				JSONArray array = jsonObj.getJSONArray("imgs");
				for (int i = 0; i < array.length(); i++) {
					JSONObject img = array.getJSONObject(i);
					Iterator<String> keys = img.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						imgs.put(key, img.getString(key));
					}
				}
			}
			if (jsonObj.has("adId")) {
				adId = jsonObj.getString("adId");
			}
			if (jsonObj.has("adTitle")) {
				adTitle = jsonObj.getString("adTitle");
			}
			if (jsonObj.has("adIconUrl")) {
				adIconUrl = jsonObj.getString("adIconUrl");
			}
			if (jsonObj.has("adUrl")) {
				adUrl = jsonObj.getString("adUrl");
			}
			if (jsonObj.has("iconUrl")) {
				iconUrl = jsonObj.getString("iconUrl");
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getFrom() {
		return from;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getCanComment() {
		return canComment;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public String getForwardId() {
		return forwardId;
	}

	public String getRootId() {
		return rootId;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public LinkedHashMap<String, String> getImgs() {
		return imgs;
	}

	public String getAdId() {
		return adId;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
