/*
 * Serializable, cloneable profile of one user that holds identity, contact, company, social
 * counts, recommendation and display fields. Each field is read and written through its own
 * accessor, with no validation and no derived values. Most fields are protected, so subclasses
 * such as RequestVO can reach them directly. A few counters, the auth state, the add flag, the app
 * version, the avatar image array and the child user list are private and can only be reached
 * through accessors. clone gives a shallow copy, so the array and the list end up shared between
 * copies.
 */
package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

import java.io.Serializable;
import java.util.List;

public class UserVO implements Serializable, Cloneable {

	/**
	 * Fixes the stream version for UserVO only; subclasses such as RequestVO declare their own
	 * value.
	 */
	private static final long serialVersionUID = 150619L;

	/**
	 * 用户类型
	 */
	protected BonConstants.UserType userType = BonConstants.UserType.NOMAL;

	/**
	 * 联系人名称
	 */
	protected String contactName;
	/**
	 * 地址
	 */
	protected String address;

	/**
	 * 生日
	 */
	protected String birthday;

	/**
	 * 公司icon地址
	 */
	protected String companyIcon;

	/**
	 * 邮箱
	 */
	protected String email;

	/**
	 * 性别
	 */
	protected String sex;

	/**
	 * 回答问题数量
	 */
	private int answerQuestionNum;

	/**
	 * 点赞数量
	 */
	private int approveNum;

	/**
	 * 头像地址
	 */
	protected String avatarUrl;

	/**
	 * 公司
	 */
	protected String company;

	/**
	 * 公司ID
	 */
	protected String companyId;

	/**
	 * 共同好友数
	 */
	protected int commonFriendNum;

	/**
	 * 好友数
	 */
	protected int friendNum;

	/**
	 * 分组字母
	 */
	protected String groupLetter;

	/**
	 * False on a new object; read through isAttention and written through setAttention.
	 */
	protected boolean isAttention;

	/**
	 * 是否好友
	 */
	protected boolean isFriend;

	/**
	 * 是否有最新消息 
	 */
	protected boolean isNew;

	/**
	 * 是否是公司VIP
	 */
	protected boolean isCompanyVIP;

	/**
	 * Despite its boolean-style name this holds a BonConstants.AuthState, and it is null until
	 * set. The getter is getAuth while the setter is setIsAuth, so the two names do not match.
	 */
	private BonConstants.AuthState isAuth;

	/**
	 * False on a new object; read through isAdd and written through setAdd.
	 */
	private boolean isAdd;

	/**
	 * 名字
	 */
	protected String nickName;
	/**
	 * 手机号码
	 */
	protected String mobile;

	/**
	 * 个人简介
	 */
	protected String signature;

	/**
	 * 积分
	 */
	protected int point;

	/**
	 * 职位
	 */
	protected String postion;

	/**
	 * 备注
	 */
	protected String remark;

	/**
	 * 用户Id
	 */
	protected String userId;

	/**
	 * 用户标签
	 */
	protected String userLabel;

	protected String qq;

	/**
	 * Null until setUserTypoInGroup is called, unlike userType, which starts at NOMAL.
	 */
	protected BonConstants.UserTypoInGroup userTypoInGroup;
	protected String friendRelation;
	// 来源
	protected String sourceType;

	/**
	 * 公司描述
	 */
	protected String companyDesc;

	/**
	 * 资源点赞数
	 */
	private int resourceZanNum;

	/**
	 * 共发资源数
	 */
	private int sendResourceNum;

	/**
	 * 自分享数
	 */
	protected int selfShareNum;

	/**
	 * 距离
	 */
	protected double distance;
	/**
	 * 推荐关系 code
	 */
	protected int recommendRelationCode;

	/**
	 * 推荐关系name 和code 一对
	 */
	protected String recommendRelationName;

	/** 商城类型 */
	protected int mallType;

	/**
	 * Plain int that reads 0 until setCurrentAppVersion is called.
	 */
	private int currentAppVersion;

	/**
	 * Kept by reference. The getter hands out this same array, so writing into the returned array
	 * changes this object, and clones share it too.
	 */
	private String[] avatarImage;

	/**
	 * Children of the same type, so users can nest. Kept by reference, it is null until set, and
	 * clone shares it rather than copying it.
	 */
	private List<UserVO> childUserList;

	/**
	 * Leaves every field at its Java default except userType, which its initializer sets to NOMAL.
	 */
	public UserVO() {

	}

	/**
	 * The group letter comes first and the nick name second; both are Strings, so swapping them
	 * still compiles. Every other field keeps its default.
	 */
	public UserVO(String groupLetter, String nickName) {
		this.nickName = nickName;
		this.groupLetter = groupLetter;
	}

	/**
	 * Object.clone makes a copy of the runtime class, so cloning a RequestVO yields a RequestVO
	 * with its own fields copied as well. The copy is shallow: avatarImage and childUserList point
	 * at the same array and list in both objects, so editing them through one shows in the other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		UserVO vo = (UserVO) super.clone();
		return vo;
	}

	public String getAddress() {
		return this.address;
	}

	/**
	 * This counter is private, so subclasses must go through this getter and setAnswerQuestionNum;
	 * the same holds for approveNum, resourceZanNum and sendResourceNum.
	 */
	public int getAnswerQuestionNum() {
		return this.answerQuestionNum;
	}

	public int getApproveNum() {
		return this.approveNum;
	}

	/**
	 * Returns null until setIsAuth has stored a state.
	 */
	public BonConstants.AuthState getAuth() {
		return this.isAuth;
	}

	public String[] getAvatarImage() {
		return this.avatarImage;
	}

	public String getAvatarUrl() {
		return this.avatarUrl;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public List<UserVO> getChildUserList() {
		return this.childUserList;
	}

	public int getCommonFriendNum() {
		return this.commonFriendNum;
	}

	public String getCompany() {
		return this.company;
	}

	public String getCompanyDesc() {
		return this.companyDesc;
	}

	public String getCompanyIcon() {
		return this.companyIcon;
	}

	public String getCompanyId() {
		return this.companyId;
	}

	public String getContactName() {
		return this.contactName;
	}

	public int getCurrentAppVersion() {
		return this.currentAppVersion;
	}

	/**
	 * Returns the stored double as given; nothing here converts or rounds it.
	 */
	public double getDistance() {
		return this.distance;
	}

	public String getEmail() {
		return this.email;
	}

	public int getFriendNum() {
		return this.friendNum;
	}

	public String getFriendRelation() {
		return this.friendRelation;
	}

	public String getGroupLetter() {
		return this.groupLetter;
	}

	public int getMallType() {
		return this.mallType;
	}

	public String getMobile() {
		return this.mobile;
	}

	public String getNickName() {
		return this.nickName;
	}

	public int getPoint() {
		return this.point;
	}

	public String getPostion() {
		return this.postion;
	}

	public String getQq() {
		return this.qq;
	}

	public int getRecommendRelationCode() {
		return this.recommendRelationCode;
	}

	public String getRecommendRelationName() {
		return this.recommendRelationName;
	}

	public String getRemark() {
		return this.remark;
	}

	public int getResourceZanNum() {
		return this.resourceZanNum;
	}

	public int getSelfShareNum() {
		return this.selfShareNum;
	}

	public int getSendResourceNum() {
		return this.sendResourceNum;
	}

	public String getSex() {
		return this.sex;
	}

	public String getSignature() {
		return this.signature;
	}

	public String getSourceType() {
		return this.sourceType;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUserLabel() {
		return this.userLabel;
	}

	/**
	 * Returns NOMAL unless setUserType has replaced it, and that setter also accepts null.
	 */
	public BonConstants.UserType getUserType() {
		return this.userType;
	}

	public BonConstants.UserTypoInGroup getUserTypoInGroup() {
		return this.userTypoInGroup;
	}

	public boolean isAdd() {
		return this.isAdd;
	}

	public boolean isAttention() {
		return this.isAttention;
	}

	public boolean isCompanyVIP() {
		return this.isCompanyVIP;
	}

	public boolean isFriend() {
		return this.isFriend;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAnswerQuestionNum(int answerQuestionNum) {
		this.answerQuestionNum = answerQuestionNum;
	}

	public void setApproveNum(int approveNum) {
		this.approveNum = approveNum;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * Keeps the caller's array itself, so changes the caller later makes to that array show
	 * through getAvatarImage.
	 */
	public void setAvatarImage(String[] avatarImage) {
		this.avatarImage = avatarImage;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public void setChildUserList(List<UserVO> childUserList) {
		this.childUserList = childUserList;
	}

	/**
	 * Independent of friendNum; neither setter touches the other count.
	 */
	public void setCommonFriendNum(int commonFriendNum) {
		this.commonFriendNum = commonFriendNum;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyDesc(String companyDesc) {
		this.companyDesc = companyDesc;
	}

	public void setCompanyIcon(String companyIcon) {
		this.companyIcon = companyIcon;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyVIP(boolean isCompanyVIP) {
		this.isCompanyVIP = isCompanyVIP;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setCurrentAppVersion(int currentAppVersion) {
		this.currentAppVersion = currentAppVersion;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setFriendNum(int friendNum) {
		this.friendNum = friendNum;
	}

	public void setFriendRelation(String friendRelation) {
		this.friendRelation = friendRelation;
	}

	public void setGroupLetter(String groupLetter) {
		this.groupLetter = groupLetter;
	}

	/**
	 * Pairs with getAuth, not with a getter named after isAuth.
	 */
	public void setIsAuth(BonConstants.AuthState isAuth) {
		this.isAuth = isAuth;
	}

	public void setMallType(int mallType) {
		this.mallType = mallType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * Sets only the code. The matching name has to be set separately through
	 * setRecommendRelationName, since nothing here keeps the two in step.
	 */
	public void setRecommendRelationCode(int recommendRelationCode) {
		this.recommendRelationCode = recommendRelationCode;
	}

	public void setRecommendRelationName(String recommendRelationName) {
		this.recommendRelationName = recommendRelationName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setResourceZanNum(int resourceZanNum) {
		this.resourceZanNum = resourceZanNum;
	}

	public void setSelfShareNum(int selfShareNum) {
		this.selfShareNum = selfShareNum;
	}

	public void setSendResourceNum(int sendResourceNum) {
		this.sendResourceNum = sendResourceNum;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Takes a plain String, while FriendEntry keeps its source type as a
	 * BonConstants.FriendSourceType.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	/**
	 * Replaces the NOMAL default, and a null argument is stored as null.
	 */
	public void setUserType(BonConstants.UserType userType) {
		this.userType = userType;
	}

	public void setUserTypoInGroup(BonConstants.UserTypoInGroup userTypoInGroup) {
		this.userTypoInGroup = userTypoInGroup;
	}

}
