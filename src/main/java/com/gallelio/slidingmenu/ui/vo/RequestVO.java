/*
 * Request record that extends UserVO with a request id, a BonConstants.DealResult, the request
 * text and a long timestamp. One object therefore carries both the requesting user's fields and
 * the request, and it inherits UserVO's clone.
 */
package com.gallelio.slidingmenu.ui.vo;

import com.gallelio.slidingmenu.common.BonConstants;

public class RequestVO extends UserVO {
	/**
	 * Declared separately from UserVO's own serialVersionUID; changing it breaks reading RequestVO
	 * data serialized earlier.
	 */
	private static final long serialVersionUID = 291L;
	private String requestId;
	/**
	 * Null until setDealResult is called; this class gives it no default result.
	 */
	private BonConstants.DealResult dealResult;
	private String requestContent;
	private long dateTime;

	public long getDateTime() {
		return dateTime;
	}

	public BonConstants.DealResult getDealResult() {
		return dealResult;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setDealResult(BonConstants.DealResult dealResult) {
		this.dealResult = dealResult;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

}
