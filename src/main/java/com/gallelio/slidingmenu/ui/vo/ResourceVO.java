package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A post, long text or question as its detail page shows it, kept in resource fields: timestamp is
 * its time, digest the forward id (also read as id), coverUrl the root id, subtitle, title, remark,
 * userType and lastUpdate the root author's id, name, avatar, type and time, nickname and badge the
 * news id and category, extra the news image (also read as imageUrl), summary the news title,
 * address the article title, shareUrl the text (also read as content), tags the article's pictures,
 * thumbnail the forward comment, visible whether the root was deleted (also read as deleted),
 * enabled whether it is one's own, pinned whether it is a favourite (also read as favorited),
 * pageIndex the comment count, admins the likers, fans the forwarders; for a question description
 * and name hold its category and category id, members and friends the invited users, hidden whether
 * one was invited and children the added texts.
 */
public class ResourceVO {
	private long timestamp;
	private UserVO owner;
	private long lastUpdate;
	private String remark;
	private String title;
	private String subtitle;
	private String digest;
	private String coverUrl;
	private BonConstants.ResType resType;
	private String nickname;
	private String badge;
	private boolean visible;
	private BonConstants.UserType userType;
	private LinkedHashMap<String, String> tags;
	private String extra;
	private String summary;
	private String address;
	private String shareUrl;
	private ImageUrlVO[] images;
	private String thumbnail;
	private boolean enabled;
	private boolean pinned;
	private List<UserVO> members;
	private String description;
	private List<UserVO> admins;
	private List<UserVO> fans;
	private int pageIndex;
	private String name;
	private List<UserVO> friends;
	private boolean hidden;
	private List<ResourceVO> children = new ArrayList<ResourceVO>();

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public UserVO getOwner() {
		return owner;
	}

	public void setOwner(UserVO owner) {
		this.owner = owner;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getId() {
		return digest;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getRootId() {
		return coverUrl;
	}

	public BonConstants.ResType getResType() {
		return resType;
	}

	public void setResType(BonConstants.ResType resType) {
		this.resType = resType;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDeleted() {
		return visible;
	}

	public void setUserType(BonConstants.UserType userType) {
		this.userType = userType;
	}

	public LinkedHashMap<String, String> getTags() {
		return tags;
	}

	public void setTags(LinkedHashMap<String, String> tags) {
		this.tags = tags;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getImageUrl() {
		return extra;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getContent() {
		return shareUrl;
	}

	public ImageUrlVO[] getImages() {
		return images;
	}

	public void setImages(ImageUrlVO[] images) {
		this.images = images;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isFavorited() {
		return pinned;
	}

	public List<UserVO> getMembers() {
		return members;
	}

	public void setMembers(List<UserVO> members) {
		this.members = members;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<UserVO> getAdmins() {
		return admins;
	}

	public void setAdmins(List<UserVO> admins) {
		this.admins = admins;
	}

	public List<UserVO> getFans() {
		return fans;
	}

	public void setFans(List<UserVO> fans) {
		this.fans = fans;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<UserVO> getFriends() {
		return friends;
	}

	public void setFriends(List<UserVO> friends) {
		this.friends = friends;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public List<ResourceVO> getChildren() {
		return children;
	}

	public void setChildren(List<ResourceVO> children) {
		this.children = children;
	}
}
