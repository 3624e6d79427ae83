package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 主账户实体
 * 
 */
public class Master {
	private String userId;

	private String token;

	private String avatarUrl;

	private String refreshToken;

	private int signState;

	private int point;

	private String identifyId;

	private String nickName;

	private long tokenExpiresIn;

	/**
	 * Leaves every field null or 0 until the setters fill it in.
	 */
	public Master() {

	}

	/**
	 * Argument order follows MasterPreferences.getMaster and UserService.syncUserInfo: id, nick
	 * name, identify id (the mobile number), avatar, the three token values and the points.
	 * signState is not an argument and stays 0.
	 */
	public Master(String userId, String nickName, String identifyId,
			String avatarUrl, String token, String refreshToken,
			long tokenExpiresIn, int point) {
		super();
		this.userId = userId;
		this.token = token;
		this.avatarUrl = avatarUrl;
		this.refreshToken = refreshToken;
		this.point = point;
		this.identifyId = identifyId;
		this.nickName = nickName;
		this.tokenExpiresIn = tokenExpiresIn;
	}

	/**
	 * 数据库表字段
	 * 
	 */
	public enum COLUMN {
		/**
		 * Column names for the master table; the entries after MASTER_SIGN_STATE have no matching
		 * field in this class.
		 */
		MASTER_ID, MASTER_NICK_NAME, MASTER_IDENTIFYID, MASTER_POINT, MASTER_AVATAR_URL, MASTER_TOKEN,MASTER_TOKEN_EXPIRES_IN,MASTER_REFRESH_TOKEN,MASTER_SIGN_STATE,REQUEST_NUM,REPLY_NUM,GALLELIO_NUM,NEW_FRIEND_NUM,COMMENT_NUM,FORWARD_NUM,MY_SHARE_NUM,MY_FRIEND_NUM,IM_COUNT
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getIdentifyId() {
		return identifyId;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public int getPoint() {
		return point;
	}

	public int getSignState() {
		return signState;
	}

	public String getToken() {
		return token;
	}

	public long getTokenExpiresIn() {
		return tokenExpiresIn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
