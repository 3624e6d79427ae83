package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

/**
 * A group notice: either a friend request (request set) or a group event with its group, the user
 * who asked to join (target), the inviter (sender), the applicant's words (reason), the id to
 * answer it with (note), its time and result.
 */
public class GroupNoticeVO {
	private RequestVO request;
	private BonConstants.GroupEvent groupEvent;
	private GroupVO group;
	private UserVO joinUser;
	private UserVO inviter;
	private String requestContent;
	private String requestId;
	private long dateTime;
	private BonConstants.DealResult dealResult;

	public RequestVO getRequest() {
		return request;
	}

	public void setRequest(RequestVO request) {
		this.request = request;
	}

	public BonConstants.GroupEvent getEvent() {
		return groupEvent;
	}

	public void setGroupEvent(BonConstants.GroupEvent groupEvent) {
		this.groupEvent = groupEvent;
	}

	public GroupVO getGroup() {
		return group;
	}

	public void setGroup(GroupVO group) {
		this.group = group;
	}

	public UserVO getTarget() {
		return joinUser;
	}

	public void setJoinUser(UserVO joinUser) {
		this.joinUser = joinUser;
	}

	public UserVO getSender() {
		return inviter;
	}

	public void setInviter(UserVO inviter) {
		this.inviter = inviter;
	}

	public String getReason() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public String getNote() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public long getTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public BonConstants.DealResult getResult() {
		return dealResult;
	}

	public void setDealResult(BonConstants.DealResult dealResult) {
		this.dealResult = dealResult;
	}
}
