/*
 * Mutable record of one friend: rank, name, avatar, company, position, phone, remark, creation
 * time, an added flag, a group name and a BonConstants.FriendSourceType. Each setter stores its
 * argument as is and each getter returns the stored value, so nothing is checked or derived. The
 * only field that starts with a value other than the Java default is sourceType.
 */
package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

public class FriendEntry {

	/**
	 * Plain int with no range check; reads 0 until setRank is called.
	 */
	private int rank;

	private String name;

	private String avatar;

	private String company;

	private String position;

	private String phone;

	private String remark;
	/**
	 * Kept as a raw long with no unit conversion in this class; reads 0 until setCreateTime is
	 * called.
	 */
	private long createTime;
	/**
	 * False on a new entry; isAdded reports the last value passed to setAdded.
	 */
	private boolean added;
	private String groupName;

	/**
	 * Starts as DEFAULT_GALLELIO rather than null, so callers can read it without a null check unless
	 * setSourceType(null) has replaced it.
	 */
	private BonConstants.FriendSourceType sourceType = BonConstants.FriendSourceType.DEFAULT_GALLELIO;

	public String getGroupName() {
		return groupName;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setSourceType(BonConstants.FriendSourceType sourceType) {
		this.sourceType = sourceType;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BonConstants.FriendSourceType getSourceType() {
		return sourceType;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isAdded() {
		return added;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getRank() {
		return rank;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCompany() {
		return company;
	}

}
