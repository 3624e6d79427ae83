/*
 * Mutable settings holder with thirty-two private fields, each exposed through exactly one getter
 * and one setter that store and return the value unchanged. There is no constructor, so a new
 * instance starts with both booleans false, every int at 0 and every String null until a setter is
 * called. Nothing here checks ranges, relates one field to another or persists anything, so any
 * meaning and limits come from the code that uses these values.
 */
package com.gallelio.slidingmenu.dao.entity;

public class SyncConfig {

    /**
     * Defaults to false, so a freshly created config reports isEnabled() as false until
     * setEnabled(true) is called.
     */
    private boolean enabled;
    private int sortMode;
    /**
     * limit and offset accept any int, including zero and negatives; no bound is enforced here, so
     * any limit has to come from the code that uses them.
     */
    private int limit;
    private int offset;
    private int retryCount;
    /**
     * Stored exactly as given; this class does not mask or interpret any bits.
     */
    private int flags;
    private int level;

    private String title;
    private String subtitle;
    private String description;
    private String coverUrl;
    private String category;
    private String tag;
    private String author;
    private String source;
    private String link;
    /**
     * pageNo and total are independent of limit and offset: setting one pair never updates the
     * other, so a caller that uses both keeps them consistent itself.
     */
    private int pageNo;
    private int total;
    private String keyword;
    private String region;
    private String language;
    private String location;
    /**
     * A free String kept alongside pageNo and offset; nothing here links them, and nothing resets
     * it.
     */
    private String cursor;

    /**
     * Stored and returned as a plain String like every other field, with no clearing or masking in
     * this class.
     */
    private String token;
    private int versionCode;
	private int maxItems;
	private int timeout;
	private String ownerId;
	private String deviceId;
	/**
	 * Defaults to false like enabled; the two booleans are set separately, and neither affects the
	 * other.
	 */
	private boolean visible;
	private String remark;
	private int weight;
	
	    public String getToken() {
	        return token;
	    }
	
	    public int getVersionCode() {
	        return versionCode;
	    }
	public int getMaxItems() {
		return maxItems;
	}
	/**
	 * Boolean getters use the is- prefix (isVisible, isEnabled), while all other getters use get-,
	 * which matters to any code that finds properties by accessor name.
	 */
	public boolean isVisible() {
		return visible;
	}

	public int getTimeout() {
		return timeout;
	}


	public int getFlags() {
		return flags;
	}

	public int getSortMode() {
		return sortMode;
	}



	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public int getRetryCount() {
		return retryCount;
	}


	public int getPageNo() {
		return pageNo;
	}

	public int getTotal() {
		return total;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getRegion() {
		return region;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getWeight() {
		return weight;
	}

	public String getRemark() {
		return remark;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getDeviceId() {
		return deviceId;
	}



	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getCategory() {
		return category;
	}

	public String getTag() {
		return tag;
	}

	public String getAuthor() {
		return author;
	}

	public String getSource() {
		return source;
	}

	public String getLink() {
		return link;
	}

	public String getLocation() {
		return location;
	}

	public String getCursor() {
		return cursor;
	}

	public void setSortMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}



	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public void setToken(String token) {
		this.token = token;
	}


}
