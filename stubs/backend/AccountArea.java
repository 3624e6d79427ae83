// Part of the backend stand-in (see BackendServer): account calls of UserRO and BaseRO, i.e.
// auth/, user/, userLabel/, common/, errorLogs/, discuss/, the picture upload and the outside
// link-shortening service (short_url/shorten.json).
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountArea extends Area {

	private final Random random = new Random();

	AccountArea(Store s) {
		super(s);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("common/getBaseInfo", r -> rec("maxLabels", s.settings.get("maxLabels"),
				"maxMyInterestLabels", s.settings.get("maxMyInterestLabels"),
				"defaultAvatarUrl", s.settings.get("defaultAvatarUrl"),
				"isOpenAuthFlow", s.settings.get("isOpenAuthFlow")));
		routes.put("common/getBajieUrlInfo", r -> activity());
		routes.put("common/upload_loc", this::uploadLocation);
		routes.put("short_url/shorten.json", this::shorten);
		routes.put("baJieResource/uploadPicture", this::uploadPicture);
		routes.put("auth/newLogin", this::login);
		routes.put("auth/refresh_token", this::refresh);
		routes.put("user/identifyingCode", this::sendCode);
		routes.put("user/newRegisterAddCompany", this::register);
		routes.put("user/newResetPwd", this::resetPassword);
		routes.put("user/get_info", this::info);
		routes.put("user/updateUser", this::update);
		routes.put("user/update_user_info", this::avatar);
		routes.put("user/get_full_friend_info", this::friendInfo);
		routes.put("user/addPoint", this::addPoint);
		routes.put("user/signStatus", r -> rec("signState", signedToday(r.user()) ? 1 : 0));
		routes.put("user/saveUserContactSync", this::syncContacts);
		routes.put("user/findUserContactByUserId", r -> contacts(r, false));
		routes.put("user/saveUserContactSyncReturnUser", r -> contacts(r, true));
		routes.put("user/findAuthentication", this::authInfo);
		routes.put("user/saveAuthentication", this::saveAuth);
		routes.put("user/saveMyInterestHalls", this::saveHalls);
		routes.put("userLabel/getUserLabel", this::labels);
		routes.put("userLabel/saveUserLabel", this::saveLabels);
		routes.put("errorLogs/addLog", r -> log(r, "log"));
		routes.put("errorLogs/addErrorLog", r -> log(r, "error"));
		routes.put("discuss/addFeedback", this::feedback);
	}

	/** The current campaign of the "activities" table (a splash picture), or empty when none. */
	private Map<String, Object> activity() {
		for (Map<String, Object> a : s.table("activities")) {
			if (num(a.get("endTime")) > now() && num(a.get("startTime")) <= now()) {
				Map<String, Object> out = rec();
				out.putAll(a);
				out.put("isValid", 1);
				return out;
			}
		}
		return rec();
	}

	private Map<String, Object> uploadLocation(Req r) {
		FriendsArea.locate(r.user(), r.need("lbsInfo"));
		return rec();
	}

	private Map<String, Object> shorten(Req r) {
		String url = r.need("url_long");
		List<Object> urls = new ArrayList<Object>();
		urls.add(rec("url_short", shortLink(url), "url_long", url, "type", 0, "result", true));
		return rec("urls", urls);
	}

	private Map<String, Object> uploadPicture(Req r) {
		r.user();
		String id = keepUpload(r);
		return rec("bigImgId", id, "midImgId", id, "iconImgId", id);
	}

	private Map<String, Object> tokens(Map<String, Object> u) {
		String[] t = s.issueTokens(str(u.get("uid")), num(s.settings.get("tokenExpiresIn")));
		return rec("token", t[0], "refreshToken", t[1], "expiresIn", num(s.settings.get("tokenExpiresIn")));
	}

	private Map<String, Object> login(Req r) {
		String id = r.need("identifier");
		Map<String, Object> u = s.find("users", "mobile", id);
		if (u == null) {
			u = user(id);
		}
		if (u == null || !r.need("password").equals(str(u.get("password")))) {
			throw new Req.Fail(Req.BAD_LOGIN, "wrong account or password");
		}
		u.put("lastLoginTime", now());
		return tokens(u);
	}

	private Map<String, Object> refresh(Req r) {
		Map<String, Object> u = user(s.takeRefreshToken(r.need("refreshToken")));
		if (u == null) {
			throw new Req.Fail(Req.NOT_LOGGED_IN, "unknown refresh token");
		}
		return tokens(u);
	}

	/** Type 0 is for a new account, any other type for an existing one (password reset). */
	private Map<String, Object> sendCode(Req r) {
		String mobile = r.need("mobile");
		boolean exists = s.find("users", "mobile", mobile) != null;
		if (r.i("type", 0) == 0 && exists) {
			throw new Req.Fail(Req.ALREADY_EXISTS, "mobile already registered");
		}
		if (r.i("type", 0) != 0 && !exists) {
			throw new Req.Fail(Req.NOT_FOUND, "mobile not registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.sentCodes.put(mobile, code);
		System.out.println("[backend stand-in] SMS to " + mobile + ": code " + code);
		return rec();
	}

	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(s.sentCodes.get(mobile))) {
			throw new Req.Fail(Req.BAD_CODE, "wrong verification code");
		}
		s.sentCodes.remove(mobile);
	}

	private Map<String, Object> register(Req r) {
		String mobile = r.need("mobile");
		String password = r.need("password");
		if (s.find("users", "mobile", mobile) != null) {
			throw new Req.Fail(Req.ALREADY_EXISTS, "mobile already registered");
		}
		checkCode(mobile, r.str("code"));
		List<Object> labelIds = new ArrayList<Object>(ids(r.str("labels")));
		s.insert("users", rec("uid", s.newId(), "mobile", mobile, "password", password, "userName",
				r.str("realName", mobile), "companyName", r.str("companyName", ""), "companyDuty", "",
				"avatarUrl", s.settings.get("defaultAvatarUrl"), "userType", 0, "labelIds", labelIds, "point", 0,
				"authenticationStatus", 0, "createTime", now()));
		return rec();
	}

	private Map<String, Object> resetPassword(Req r) {
		String mobile = r.need("loginName");
		Map<String, Object> u = s.find("users", "mobile", mobile);
		if (u == null) {
			throw new Req.Fail(Req.NOT_FOUND, "mobile not registered");
		}
		checkCode(mobile, r.str("code"));
		u.put("password", r.need("password"));
		return rec();
	}

	private List<Object> labelList(Map<String, Object> u) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> l : s.table("labels")) {
			boolean mine = u != null && (String.valueOf(u.get("uid")).equals(str(l.get("ownerId"))));
			if (l.get("ownerId") != null && !mine) {
				continue;
			}
			boolean selected = u != null && contains(list(u, "labelIds"), l.get("id"));
			out.add(rec("id", str(l.get("id")), "labelName", l.get("labelName"), "labelType",
					num(l.get("labelType")), "selected", selected ? 1 : 0));
		}
		return out;
	}

	private Map<String, Object> info(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> reply = rec("userInfo", userView(u, u), "labelList", labelList(u), "maxLabels",
				s.settings.get("maxLabels"));
		putCompany(reply, u);
		return reply;
	}

	private Map<String, Object> update(Req r) {
		Map<String, Object> u = r.user();
		for (String f : new String[] { "userName", "qq", "sex", "birthday", "email", "companyName", "companyDuty",
				"address" }) {
			if (r.str(f) != null) {
				u.put(f, r.str(f));
			}
		}
		return rec();
	}

	private Map<String, Object> avatar(Req r) {
		Map<String, Object> u = r.user();
		u.put("avatarUrl", fileUrl(keepUpload(r)));
		return rec("avatarUrl", u.get("avatarUrl"));
	}

	private Map<String, Object> friendInfo(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> target = needUser(r.need("targetUid"));
		Map<String, Object> f = friendship(me.get("uid"), target.get("uid"));
		// The profile shows the name with the remark beside it, so the name is not replaced by it.
		Map<String, Object> info = userView(target, me);
		info.remove("userRemark");
		Map<String, Object> reply = rec("userInfo", info, "isFriend", f != null, "isSubscribe",
				f != null && !"0".equals(str(f.get("attention"))));
		Map<String, Object> c = company(target);
		if (c != null) {
			putCompany(reply, target);
			reply.put("companyLogo", c.get("logo"));
			reply.put("companySummary", c.get("summary"));
		}
		return reply;
	}

	private static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private boolean recordedToday(Object uid, Object itemId) {
		for (Map<String, Object> p : s.where("points", "uid", uid)) {
			if (str(p.get("itemId")).equals(str(itemId)) && num(p.get("time")) >= startOfToday()) {
				return true;
			}
		}
		return false;
	}

	private boolean signedToday(Map<String, Object> u) {
		return recordedToday(u.get("uid"), s.settings.get("signInItemId"));
	}

	/**
	 * Scores the item once a day: the score comes from settings.pointItems (1 for an unknown
	 * item); a repeat the same day scores 0.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> addPoint(Req r) {
		Map<String, Object> u = r.user();
		String item = r.need("itemId");
		long score = 0;
		if (!recordedToday(u.get("uid"), item)) {
			Object rule = ((Map<String, Object>) s.settings.get("pointItems")).get(item);
			score = rule == null ? 1 : num(rule);
			s.insert("points", rec("uid", u.get("uid"), "itemId", item, "score", score, "time", now()));
			u.put("point", num(u.get("point")) + score);
		}
		return rec("recordScore", score, "userTotalPoint", num(u.get("point")));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> phoneContacts(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Object parsed = Json.parse(r.need("jsonStr"));
		if (parsed instanceof List) {
			for (Object o : (List<Object>) parsed) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	private static String digits(Object phone) {
		String d = String.valueOf(phone).replaceAll("[^0-9]", "");
		return d.length() > 11 ? d.substring(d.length() - 11) : d;
	}

	/** Keeps the contacts and befriends the registered ones; answers how many became friends. */
	private Map<String, Object> syncContacts(Req r) {
		Map<String, Object> me = r.user();
		Object myId = me.get("uid");
		if (r.i("type", 2) == 1) {
			s.table("phoneContacts").removeAll(s.where("phoneContacts", "uid", myId));
		}
		int added = 0;
		for (Map<String, Object> c : phoneContacts(r)) {
			String phone = digits(c.get("phoneNum"));
			s.insert("phoneContacts", rec("uid", myId, "realName", c.get("realName"), "phoneNum", phone, "time", now()));
			Map<String, Object> other = s.find("users", "mobile", phone);
			if (other != null && !other.get("uid").equals(myId) && !isFriend(myId, other.get("uid"))) {
				FriendsArea.befriend(s, myId, other.get("uid"), 0);
				added++;
			}
		}
		return rec("contactFriendNum", added);
	}

	/** registered: the contacts who are users (as profiles); else those who are not. */
	private Map<String, Object> contacts(Req r, boolean registered) {
		Map<String, Object> me = r.user();
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : phoneContacts(r)) {
			String phone = digits(c.get("phoneNum"));
			if (registered) {
				s.insert("phoneContacts", rec("uid", me.get("uid"), "realName", c.get("realName"), "phoneNum", phone,
						"time", now()));
			}
			Map<String, Object> other = s.find("users", "mobile", phone);
			if (registered && other != null && !other.get("uid").equals(me.get("uid"))) {
				list.add(userView(other, me));
			} else if (!registered && other == null) {
				list.add(rec("realName", c.get("realName"), "phoneNum", phone, "iconPath",
						s.settings.get("defaultAvatarUrl")));
			}
		}
		return rec("list", list);
	}

	private Map<String, Object> authInfo(Req r) {
		Map<String, Object> viewer = r.user();
		Map<String, Object> target = needUser(r.need("uid"));
		Map<String, Object> material = s.find("authMaterials", "uid", target.get("uid"));
		if (material == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no certification material");
		}
		Map<String, Object> v = userView(target, viewer);
		v.putAll(rec("dateTime", material.get("dateTime"), "type", material.get("type"), "materialList",
				material.get("materialList")));
		return rec("authenticationMaterial", v);
	}

	/** imgs: JSON text of [{bigImgId, midImgId, iconImgId, type}]; the user's state becomes 1 (ING). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> saveAuth(Req r) {
		Map<String, Object> u = r.user();
		List<Object> materials = new ArrayList<Object>();
		Object parsed = Json.parse(r.need("imgs"));
		int type = 0;
		for (Object o : (List<Object>) parsed) {
			Map<String, Object> m = (Map<String, Object>) o;
			type = (int) num(m.get("type"));
			materials.add(rec("type", type, "iconImgId", fileUrl(m.get("iconImgId")), "midImgId",
					fileUrl(m.get("midImgId")), "bigImgId", fileUrl(m.get("bigImgId"))));
		}
		if (materials.isEmpty()) {
			throw new Req.Fail(Req.MISSING, "no material");
		}
		Map<String, Object> material = s.find("authMaterials", "uid", u.get("uid"));
		if (material == null) {
			material = s.insert("authMaterials", rec("uid", u.get("uid")));
		}
		material.put("dateTime", now());
		material.put("type", type);
		material.put("materialList", materials);
		u.put("authenticationStatus", 1);
		return rec();
	}

	private Map<String, Object> saveHalls(Req r) {
		Map<String, Object> u = r.user();
		List<String> halls = ids(r.str("hallIds"));
		if (halls.size() > num(s.settings.get("maxMyInterestLabels"))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "too many halls");
		}
		u.put("myInterestHalls", new ArrayList<Object>(halls));
		return rec();
	}

	private Map<String, Object> labels(Req r) {
		return rec("labelList", labelList(r.userOrNull()), "maxLabels", s.settings.get("maxLabels"));
	}

	/** jsonStr: {sysLabel: "id;id", diyLabel: "name;name"}; replaces the user's labels. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> saveLabels(Req r) {
		Map<String, Object> u = r.user();
		Map<String, Object> json = (Map<String, Object>) Json.parse(r.need("jsonStr"));
		List<Object> chosen = new ArrayList<Object>();
		for (String id : ids(str(json.get("sysLabel")))) {
			if (s.find("labels", "id", id) != null) {
				chosen.add(id);
			}
		}
		String diy = str(json.get("diyLabel"));
		if (diy != null) {
			for (String name : diy.split(";")) {
				if (name.trim().isEmpty()) {
					continue;
				}
				Map<String, Object> label = null;
				for (Map<String, Object> l : s.where("labels", "ownerId", u.get("uid"))) {
					if (name.trim().equals(l.get("labelName"))) {
						label = l;
					}
				}
				if (label == null) {
					label = s.insert("labels", rec("id", s.newId(), "labelName", name.trim(), "labelType", 2,
							"ownerId", u.get("uid")));
				}
				chosen.add(label.get("id"));
			}
		}
		if (chosen.size() > num(s.settings.get("maxLabels"))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "too many labels");
		}
		u.put("labelIds", chosen);
		return rec();
	}

	private Map<String, Object> log(Req r, String kind) {
		s.insert("logs", rec("kind", kind, "text", r.str("logStr"), "time", now()));
		return rec();
	}

	private Map<String, Object> feedback(Req r) {
		Map<String, Object> u = r.user();
		s.insert("feedback", rec("id", s.newId(), "uid", u.get("uid"), "content", r.need("content"), "contact",
				r.str("contact"), "userId", r.str("userId"), "type", r.i("type", 0), "factoryId",
				r.i("factoryId", 0), "time", now()));
		return rec();
	}
}
