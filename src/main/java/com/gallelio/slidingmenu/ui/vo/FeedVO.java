package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

import java.util.List;

/**
 * A post of the stream, as the stream, hall, friend and favourite lists show it. The lists read the
 * same values under several names: dateTime is also the create time, timestamp, cursor and id used
 * to page; owner is also the user and author; forwardId is the fid and the detail and delete id;
 * rootDeleted is also rootDelete, deleted and resourceDeleted; mine is also original and
 * selfResource; comment is the forward comment and content; commentNum also counts the answers;
 * favoriteNum is the favour count; zanNum the zan count; zanUsers the like users; forwardUsers the
 * comment users shown under 扩散; newsSummary is the news title and content; newsIconUrl the news
 * image; newsId the res id; catId is read as newsUrl; questionCategory as category. tipItem and
 * copyable are never set.
 */
public class FeedVO {
	private String favoriteId;
	private long dateTime;
	private long rootDateTime;
	private String fromUid;
	private String rootUid;
	private UserVO owner;
	private String fromUserAvatar;
	private String fromUserName;
	private BonConstants.UserType fromUserType;
	private String rootUserAvatar;
	private String rootUserName;
	private BonConstants.UserType rootUserType;
	private String forwardId;
	private String rootId;
	private boolean mine;
	private boolean rootDeleted;
	private boolean myFriend;
	private String comment;
	private int commentNum;
	private int forwardNum;
	private int favoriteNum;
	private int zanNum;
	private BonConstants.ResType resType;
	private String newsId;
	private String catId;
	private String newsIconUrl;
	private String newsSummary;
	private String content;
	private ImageUrlVO[] images;
	private List<String> commentList;
	private List<UserVO> zanUsers;
	private List<UserVO> forwardUsers;
	private String questionCategory;
	private boolean tipItem;
	private boolean copyable;

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	public String getFavId() {
		return favoriteId;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public long getCreateTime() {
		return dateTime;
	}

	public long getTimestamp() {
		return dateTime;
	}

	public long getCursor() {
		return dateTime;
	}

	public long getId() {
		return dateTime;
	}

	public void setRootDateTime(long rootDateTime) {
		this.rootDateTime = rootDateTime;
	}

	public String getFromUid() {
		return fromUid;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public String getRootUid() {
		return rootUid;
	}

	public void setRootUid(String rootUid) {
		this.rootUid = rootUid;
	}

	public void setOwner(UserVO owner) {
		this.owner = owner;
	}

	public UserVO getUser() {
		return owner;
	}

	public UserVO getAuthor() {
		return owner;
	}

	public void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setFromUserType(BonConstants.UserType fromUserType) {
		this.fromUserType = fromUserType;
	}

	public void setRootUserAvatar(String rootUserAvatar) {
		this.rootUserAvatar = rootUserAvatar;
	}

	public String getRootUserName() {
		return rootUserName;
	}

	public void setRootUserName(String rootUserName) {
		this.rootUserName = rootUserName;
	}

	public String getForwardUserName() {
		return rootUserName;
	}

	public void setRootUserType(BonConstants.UserType rootUserType) {
		this.rootUserType = rootUserType;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}

	public String getFid() {
		return forwardId;
	}

	public String getDetailId() {
		return forwardId;
	}

	public String getDeleteId() {
		return forwardId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public boolean isOriginal() {
		return mine;
	}

	public boolean isSelfResource() {
		return mine;
	}

	public void setRootDeleted(boolean rootDeleted) {
		this.rootDeleted = rootDeleted;
	}

	public boolean getRootDelete() {
		return rootDeleted;
	}

	public boolean isRootDelete() {
		return rootDeleted;
	}

	public boolean isDeleted() {
		return rootDeleted;
	}

	public boolean isResourceDeleted() {
		return rootDeleted;
	}

	public void setMyFriend(boolean myFriend) {
		this.myFriend = myFriend;
	}

	public boolean isFriend() {
		return myFriend;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getForwardComment() {
		return comment;
	}

	public String getForwardContent() {
		return comment;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentCount() {
		return commentNum;
	}

	public int getAnswerCount() {
		return commentNum;
	}

	public void setForwardNum(int forwardNum) {
		this.forwardNum = forwardNum;
	}

	public int getForwardCount() {
		return forwardNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public int getFavorCount() {
		return favoriteNum;
	}

	public void setFavorCount(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public int getZanCount() {
		return zanNum;
	}

	public BonConstants.ResType getResType() {
		return resType;
	}

	public void setResType(BonConstants.ResType resType) {
		this.resType = resType;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getResId() {
		return newsId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getNewsUrl() {
		return catId;
	}

	public void setNewsIconUrl(String newsIconUrl) {
		this.newsIconUrl = newsIconUrl;
	}

	public String getNewsImageUrl() {
		return newsIconUrl;
	}

	public String getNewsImage() {
		return newsIconUrl;
	}

	public String getImageUrl() {
		return newsIconUrl;
	}

	public void setNewsSummary(String newsSummary) {
		this.newsSummary = newsSummary;
	}

	public String getNewsTitle() {
		return newsSummary;
	}

	public String getNewsContent() {
		return newsSummary;
	}

	public String getResTitle() {
		return newsSummary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTextContent() {
		return content;
	}

	public ImageUrlVO[] getImages() {
		return images;
	}

	public void setImages(ImageUrlVO[] images) {
		this.images = images;
	}

	public void setCommentList(List<String> commentList) {
		this.commentList = commentList;
	}

	public List<String> getComments() {
		return commentList;
	}

	public void setZanUsers(List<UserVO> zanUsers) {
		this.zanUsers = zanUsers;
	}

	public List<UserVO> getLikeUsers() {
		return zanUsers;
	}

	public void setLikeUsers(List<UserVO> zanUsers) {
		this.zanUsers = zanUsers;
	}

	public void setForwardUsers(List<UserVO> forwardUsers) {
		this.forwardUsers = forwardUsers;
	}

	public List<UserVO> getCommentUsers() {
		return forwardUsers;
	}

	public void setQuestionCategory(String questionCategory) {
		this.questionCategory = questionCategory;
	}

	public String getCategory() {
		return questionCategory;
	}

	public boolean isTipItem() {
		return tipItem;
	}

	public boolean isCopyable() {
		return copyable;
	}

	/**
	 * The small URL of the first image, or null when there is none.
	 */
	public String getForwardImage() {
		return images == null || images.length == 0 ? null : images[0].getSmallUrl();
	}
}
