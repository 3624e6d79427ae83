package com.gallelio.slidingmenu.dao.entity;

/**
 * @title: 主账户实体
 * 
 */
public class Master {
	private String token;

	private String avatarUrl;

	private String refreshToken;

	private int signState;

	private String point;

	private String identifyId;

	private String nickName;

	private long tokenExpiresIn;

	/**
	 * Leaves every field null or 0; afterwards only setAvatarUrl, setRefreshToken and setPoint can
	 * change anything.
	 */
	public Master() {

	}

	/**
	 * Argument order is not field order: nickName comes second and signState last, so positional
	 * calls must follow this signature, not the field list.
	 */
	public Master(String token, String nickName, String avatarUrl,
			String identifyId, String refreshToken, String point,
			long tokenExpiresIn, int signState) {
		super();
		this.token = token;
		this.avatarUrl = avatarUrl;
		this.refreshToken = refreshToken;
		this.signState = signState;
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

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getPoint() {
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
}
