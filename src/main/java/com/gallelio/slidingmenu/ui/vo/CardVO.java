package com.gallelio.slidingmenu.ui.vo;

/**
 * A user's identity approval: the user, the uploaded picture (cover), and the times and id the
 * approval record carries.
 */
public class CardVO {
	private UserVO user;
	private long title;
	private String position;
	private long timestamp;
	private ImageUrlVO cover;

	public UserVO getUser() {
		return user;
	}

	public void setUser(UserVO user) {
		this.user = user;
	}

	public void setTitle(long title) {
		this.title = title;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Shown as the approval date.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public ImageUrlVO getCover() {
		return cover;
	}

	public void setCover(ImageUrlVO cover) {
		this.cover = cover;
	}
}
