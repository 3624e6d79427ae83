/*
 * Models one comment as plain fields with getters and setters, and can nest replies.
 * childCommentList holds further CommentaryVO objects, each of which may hold its own list, so a
 * thread forms a tree of any depth. The reply list and userType start with non-null values, while
 * every other reference field starts null, int and long fields start at 0 and booleans start
 * false. Instances are Serializable, and serializing one writes its whole reply tree with it.
 */
package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 评论VO
 * 
 *
 */
public class CommentaryVO implements Serializable {

	private static final long serialVersionUID = 137775613441l;
	private String avatarUrl;
	private String name;
	private String comment;
	private String userPosition;
	private String userCompany;
	/**
	 * Defaults to BonConstants.UserType.NOMAL, so getUserType returns a value even if setUserType
	 * is never called; calling setUserType(null) replaces that default with null.
	 */
	private BonConstants.UserType userType = BonConstants.UserType.NOMAL;
	/**
	 * Stored as a raw long exactly as given, with no unit conversion or range check here.
	 */
	private long dateTime;
	private String rootId;
	private String commentId;
	private String forwardId;
	private String companyId;
	private int mallType;
	private boolean isCompanyVIP;
	/**
	 * approveNum and isApprove are independent fields; setting one never updates the other.
	 */
	private int approveNum;
	private boolean isApprove;
	private String toUserName;
	private String uid;

	/**
	 * Starts as an empty ArrayList so callers can add replies without a null check.
	 * setChildCommentList replaces this list with the caller's own reference rather than copying
	 * it, so passing null makes getChildCommentList return null.
	 */
	private List<CommentaryVO> childCommentList = new ArrayList<CommentaryVO>();

	public int getApproveNum() {
		return approveNum;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public List<CommentaryVO> getChildCommentList() {
		return childCommentList;
	}

	public String getComment() {
		return comment;
	}

	public String getCommentId() {
		return commentId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getForwardId() {
		return forwardId;
	}

	public int getMallType() {
		return mallType;
	}

	public String getName() {
		return name;
	}

	public String getRootId() {
		return rootId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getUid() {
		return uid;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserPosition() {
		return userPosition;
	}

	public BonConstants.UserType getUserType() {
		return userType;
	}

	public boolean isApprove() {
		return isApprove;
	}

	public boolean isCompanyVIP() {
		return isCompanyVIP;
	}

	public void setApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}

	public void setApproveNum(int approveNum) {
		this.approveNum = approveNum;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setChildCommentList(List<CommentaryVO> childCommentList) {
		this.childCommentList = childCommentList;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyVIP(boolean isCompanyVIP) {
		this.isCompanyVIP = isCompanyVIP;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setForwardId(String forwardId) {
		this.forwardId = forwardId;
	}

	public void setMallType(int mallType) {
		this.mallType = mallType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserCompany(String userCompany) {
		this.userCompany = userCompany;
	}

	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition;
	}

	public void setUserType(BonConstants.UserType userType) {
		this.userType = userType;
	}

}
