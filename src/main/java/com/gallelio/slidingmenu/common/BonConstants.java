package com.gallelio.slidingmenu.common;

import android.os.Environment;

/**
 * 全局常量: the backend address, the folders on external storage and the enums shared by the
 * screens, services and DAOs. Several enums are stored or sent by ordinal (see each one), so their
 * constants must not be reordered.
 */
public class BonConstants {

	/**
	 * Backend host with port, read from the system property gallelio.server.host. The default is
	 * this machine, so runs and tests never reach another host.
	 */
	private static final String SERVER_HOST = System.getProperty("gallelio.server.host",
			"127.0.0.1:8080");

	/**
	 * Indexed by BaseRO.getBaseUrl: 0 for HTTP, 1 for anything else.
	 */
	public static final String[] PROTOCOL_PREFIXES = { "http://", "https://" };

	/**
	 * BaseRO reads slot 1 only, so slot 0 names no host. The trailing slash is needed because
	 * every endpoint path is appended without a leading one.
	 */
	public static final String[] SERVER_HOSTS = { "", SERVER_HOST + "/" };

	/**
	 * Every folder ends with '/', since callers both append file names to it and pass it to
	 * new File(dir, name).
	 */
	public static final String GALLELIO_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/gallelio/";
	/** 数据目录, with the backup folder; cleared by "clear cache" in the settings. */
	public static final String BASE_DIR = GALLELIO_DIR + "data/";
	/** 图片缓存目录 */
	public static final String CACHE_DIR = GALLELIO_DIR + "cache/";
	/** 临时文件目录 (copies and crops of picked pictures) */
	public static final String TEMP_DIR = GALLELIO_DIR + "temp/";
	/** 启动图片目录 */
	public static final String INIT_DIR = GALLELIO_DIR + "init/";
	/** 语音目录 */
	public static final String VOICE_DIR = GALLELIO_DIR + "voice/";

	/**
	 * 咨询VIP企业的常见问题. MallVipZiXunActivity shows all of them and fills in one of the first
	 * three, so there must be exactly three.
	 */
	public static final String[] PRESET_MESSAGES = { "请问贵公司的产品价格是多少？",
			"请问贵公司有哪些主要产品？", "请问怎样联系贵公司的销售人员？" };

	public enum ServerType {
		MARIO
	}

	public enum ProtocolType {
		HTTP
	}

	/**
	 * 用户类型. The code is the server's userType, also kept in the user_type column.
	 */
	public enum UserType {
		NOMAL(0), VIP(1), ZHUAN(2), COMPANY(3);

		private final int code;

		UserType(int code) {
			this.code = code;
		}

		/**
		 * An unknown code gives NOMAL.
		 */
		public static UserType parseType(int code) {
			for (UserType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return NOMAL;
		}
	}

	/**
	 * 用户在群中的身份. The code is the server's groupUserType, 1 being the owner.
	 */
	public enum UserTypoInGroup {
		OWNER(1);

		private final int code;

		UserTypoInGroup(int code) {
			this.code = code;
		}

		/**
		 * Returns null for every code but the owner's, so ordinary members have no value.
		 */
		public static UserTypoInGroup parseType(int code) {
			for (UserTypoInGroup type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * 资源类型, picked by ordinal from the server's resType and the res_type columns. Those columns
	 * default to 1 and ordinal 0 is never written, so 1 is TEXT and slot 0 is taken by NONE.
	 */
	public enum ResType {
		NONE, TEXT, NEWS, QUESTION, LONG_TEXT
	}

	/**
	 * 消息类型. The ordinal is the page of UserMessagesActivity and the message_type column.
	 */
	public enum MessageType {
		COMMENT, REPLY, FORWORD
	}

	/**
	 * 商城类型. The type is the server's mallType and the type column of the category tables.
	 * ConfigInfoPrefs keys by ordinal.
	 */
	public enum SearchConditionType {
		BOAR(1), DEVICES(2), ADDITIVE(3), FEED(4), MEDICINE(5);

		private final int type;

		SearchConditionType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * PCUserResourceActivity receives the ordinal as "opType"; a missing extra means SHARED.
	 */
	public enum OperationType {
		SHARED, FAVORITE
	}

	/**
	 * 展会来源, picked by ordinal from the server's sourceType and the source_type column. SELF shows
	 * the intro in a template, OTHER loads sourceUrl.
	 */
	public enum ExhibitionType {
		SELF, OTHER
	}

	/**
	 * 底部输入栏是否弹出, passed as the "type" extra of the detail screens.
	 */
	public enum InputPop {
		NONE, POP
	}

	/**
	 * 群通知类型, picked by ordinal from the server's groupRequestType.
	 */
	public enum GroupEvent {
		JOIN, INVITE
	}

	/**
	 * 请求处理结果, picked by ordinal from the server's requestStatus. The order follows the answer
	 * operations, where 1 accepts and 2 refuses.
	 */
	public enum DealResult {
		GONING, ACCPTED, REFUSED, IGNORED
	}

	/**
	 * 好友来源. The code is sent as sourceType with a friend request.
	 */
	public enum FriendSourceType {
		DEFAULT_GALLELIO(0), FRIEND_RECOMMEND(1), NEARBY(2), SYSTEM_LABEL(3), SYSTEM_SEARCH(4),
		SYSTEM_HALL(5);

		private final int typeCode;

		FriendSourceType(int typeCode) {
			this.typeCode = typeCode;
		}

		public int getTypeCode() {
			return typeCode;
		}

		/**
		 * Reads a decimal code, such as a notification's fromId. Null, text that is not a number
		 * and unknown codes give DEFAULT_GALLELIO.
		 */
		public static FriendSourceType parseType(String code) {
			if (code != null) {
				try {
					int value = Integer.parseInt(code);
					for (FriendSourceType type : values()) {
						if (type.typeCode == value) {
							return type;
						}
					}
				} catch (NumberFormatException e) {
					// not a code: falls through to the default
				}
			}
			return DEFAULT_GALLELIO;
		}
	}

	/**
	 * 找朋友的方式, passed as the "type" extra of FindFriendActivity.
	 */
	public enum FindFriendType {
		MAY_KNOWN, NEARBY, SYSRECOMMEND, LABEL, COMMONFRIEND, SEARCHFRIEND
	}

	/**
	 * 猪种. The value is the price code (codeDicId 1 inner, 2 outer, 3 local); passed as the
	 * "breedId" and "pigType" extras.
	 */
	public enum BreedType {
		NEI(1, "内三元"), WAI(2, "外三元"), TU(3, "土杂猪");

		private final int value;
		private final String name;

		BreedType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * 认证状态, picked by ordinal from the server's authenticationStatus.
	 */
	public enum AuthState {
		NOT, ING, FINISH, NOT_PASS
	}

	/**
	 * 邀请回答的页签
	 */
	public enum InviteType {
		FRIEND, APPROVE, LABEL
	}

	/**
	 * 群成员操作, passed as the "type" extra of GroupContactOperationActivity.
	 */
	public enum UserOperateFromGroupType {
		INITADDUSER, ADDUSERTOGROUP, DELETEUSERFROMGROUP
	}

	/**
	 * 缓存类型. The value names the cache when asking the server for its update time, and keys the
	 * stored time.
	 */
	public enum CacheType {
		MallCategory(1), MainAds(2);

		private final int value;

		CacheType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
