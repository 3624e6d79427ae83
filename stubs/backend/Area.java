// Part of the backend stand-in (see BackendServer): what the area handlers share, i.e. reply
// building, paging, time windows and the user profile every area answers with.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class Area {

	final Store s;

	Area(Store s) {
		this.s = s;
	}

	abstract void register(Map<String, BackendServer.Handler> routes);

	/** A map of the key/value pairs given, in order. */
	static Map<String, Object> rec(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String str(Object v) {
		return v == null ? null : String.valueOf(v);
	}

	static long num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : (long) Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? 0 : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean truth(Object v) {
		return Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0);
	}

	/** The list kept in row under key, created when absent. */
	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> row, String key) {
		Object v = row.get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			row.put(key, v);
		}
		return (List<Object>) v;
	}

	static boolean contains(List<Object> list, Object value) {
		for (Object o : list) {
			if (String.valueOf(o).equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	static void remove(List<Object> list, Object value) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (String.valueOf(list.get(i)).equals(String.valueOf(value))) {
				list.remove(i);
			}
		}
	}

	/** Splits "1;2", "1,2" or a JSON-like "[1,2]" into its items. */
	static List<String> ids(String text) {
		List<String> out = new ArrayList<String>();
		if (text != null) {
			for (String part : text.replaceAll("[\\[\\]\"]", "").split("[,;\\s]+")) {
				if (!part.isEmpty()) {
					out.add(part);
				}
			}
		}
		return out;
	}

	static <T> List<T> page(List<T> rows, int offset, int limit) {
		int from = Math.max(0, Math.min(offset, rows.size()));
		int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
		return new ArrayList<T>(rows.subList(from, to));
	}

	/** pageIndex counts from 1. */
	static <T> List<T> pageIndex(List<T> rows, int pageIndex, int limit) {
		return page(rows, (Math.max(pageIndex, 1) - 1) * Math.max(limit, 0), limit);
	}

	/**
	 * The rows newest first by field; a minTime above 0 keeps those older than it (the oldest
	 * item the client holds), a maxTime above 0 those newer than it (the newest it holds).
	 */
	static List<Map<String, Object>> window(List<Map<String, Object>> rows, final String field, long minTime,
			long maxTime) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			long t = num(row.get(field));
			if ((minTime <= 0 || t < minTime) && (maxTime <= 0 || t > maxTime)) {
				out.add(row);
			}
		}
		newestFirst(out, field);
		return out;
	}

	static void newestFirst(List<Map<String, Object>> rows, final String field) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(b.get(field)), num(a.get(field)));
			}
		});
	}

	Map<String, Object> user(Object uid) {
		return s.find("users", "uid", uid);
	}

	Map<String, Object> needUser(Object uid) {
		Map<String, Object> u = user(uid);
		if (u == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no user " + uid);
		}
		return u;
	}

	Map<String, Object> friendship(Object uid, Object friendId) {
		for (Map<String, Object> f : s.where("friends", "uid", uid)) {
			if (String.valueOf(f.get("friendId")).equals(String.valueOf(friendId))) {
				return f;
			}
		}
		return null;
	}

	boolean isFriend(Object uid, Object other) {
		return friendship(uid, other) != null;
	}

	List<String> friendIds(Object uid) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> f : s.where("friends", "uid", uid)) {
			out.add(str(f.get("friendId")));
		}
		return out;
	}

	/** The name viewer sees for u: viewer's remark when set, else the user name. */
	String displayName(Map<String, Object> u, Object viewerId) {
		if (u == null) {
			return "";
		}
		Map<String, Object> f = friendship(viewerId, u.get("uid"));
		if (f != null && f.get("remark") != null && !str(f.get("remark")).isEmpty()) {
			return str(f.get("remark"));
		}
		return str(u.get("userName"));
	}

	List<Object> labelNames(Map<String, Object> u) {
		List<Object> names = new ArrayList<Object>();
		for (Object id : list(u, "labelIds")) {
			Map<String, Object> label = s.find("labels", "id", id);
			if (label != null) {
				names.add(label.get("labelName"));
			}
		}
		return names;
	}

	/** What the pages show as the source of a friendship or request, by FriendSourceType code. */
	static final String[] SOURCE_NAMES = { "直接添加", "人脉推荐", "附近的人", "按标签找人", "查找好友", "大厅" };

	static String sourceName(Object code) {
		long i = num(code);
		return i > 0 && i < SOURCE_NAMES.length ? SOURCE_NAMES[(int) i] : SOURCE_NAMES[0];
	}

	/** The user as the UserProfile parser reads it, seen by viewer (may be null). */
	Map<String, Object> userView(Map<String, Object> u, Map<String, Object> viewer) {
		String uid = str(u.get("uid"));
		String viewerId = viewer == null ? null : str(viewer.get("uid"));
		Map<String, Object> v = rec("uid", uid, "userId", uid, "userName", u.get("userName"),
				"avatarUrl", u.get("avatarUrl"), "mobile", u.get("mobile"), "email", u.get("email"),
				"qq", u.get("qq"), "sex", u.get("sex"), "birthday", u.get("birthday"),
				"companyName", u.get("companyName"), "companyDuty", u.get("companyDuty"),
				"address", u.get("address"), "userDes", u.get("userDes"),
				"userType", num(u.get("userType")), "labels", labelNames(u),
				"friendNum", s.where("friends", "uid", uid).size(),
				"resourceNum", countPosts(uid), "pictureNum", 0, "point", num(u.get("point")),
				"authenticationStatus", num(u.get("authenticationStatus")),
				"lastLoginAppVersion", num(u.get("lastLoginAppVersion")),
				"myInterestHalls", list(u, "myInterestHalls"),
				"image", rec("iconImgId", u.get("avatarUrl"), "midImgId", u.get("avatarUrl"), "bigImgId",
						u.get("avatarUrl")));
		putCompany(v, u);
		int questions = 0;
		int answers = 0;
		int accepted = 0;
		int zans = 0;
		for (Map<String, Object> p : s.where("posts", "userId", uid)) {
			if (num(p.get("resType")) == 3 && !truth(p.get("deleted"))) {
				questions++;
			}
			zans += list(p, "zanUsers").size();
		}
		for (Map<String, Object> c : s.where("comments", "userId", uid)) {
			Map<String, Object> post = s.find("posts", "forwardId", c.get("forwardId"));
			if (post != null && num(post.get("resType")) == 3 && c.get("replyRootId") == null) {
				answers++;
				if (!list(c, "acceptUsers").isEmpty()) {
					accepted++;
				}
			}
		}
		v.put("questionNums", questions);
		v.put("answerQuestionNums", answers);
		v.put("acceptedNums", accepted);
		v.put("shareZanNums", zans);
		if (viewerId != null && !viewerId.equals(uid)) {
			Map<String, Object> f = friendship(viewerId, uid);
			// Shown as text beside the name; empty lets the app show its default relation.
			v.put("relationType", "");
			if (f != null) {
				v.put("remark", f.get("remark") == null ? "" : f.get("remark"));
				v.put("userRemark", f.get("remark") == null ? "" : f.get("remark"));
				v.put("sourceType", sourceName(f.get("sourceType")));
			}
			List<String> mine = friendIds(viewerId);
			int common = 0;
			for (String id : friendIds(uid)) {
				if (mine.contains(id)) {
					common++;
				}
			}
			v.put("commonFriendNum", common);
		}
		return v;
	}

	int countPosts(String uid) {
		int n = 0;
		for (Map<String, Object> p : s.where("posts", "userId", uid)) {
			if (!truth(p.get("deleted"))) {
				n++;
			}
		}
		return n;
	}

	/** Adds a system message (Notification2) for uid. */
	void notify(Object uid, int type, String content, Object fromId, Object forwardId, Object commentId) {
		s.insert("systemMessages", rec("id", s.newId(), "userId", str(uid), "type", type, "content", content,
				"fromId", str(fromId), "forwardId", str(forwardId), "commentId", str(commentId), "replyId", null,
				"dateTime", now()));
	}

	/** Keeps every uploaded part; returns the id of the first, or fails when none came. */
	String keepUpload(Req r) {
		if (r.uploads.isEmpty()) {
			throw new Req.Fail(Req.MISSING, "no file");
		}
		String first = null;
		for (Object[] up : r.uploads) {
			String id = s.keepFile((String) up[0], (byte[]) up[1]);
			if (first == null) {
				first = id;
			}
		}
		return first;
	}

	/** The URL of a kept file; a value that already is a URL stays as it is. */
	static String fileUrl(Object id) {
		String v = str(id);
		if (v == null || v.isEmpty() || v.startsWith("http") || v.startsWith("{base}")) {
			return v;
		}
		return "{base}files/" + v;
	}

	/**
	 * Pictures as the app sends them (JSON text of [{bigImgId, midImgId, iconImgId}]) turned
	 * into the form it reads back ([{imgSmallUrl, imgMidUrl, imgBigUrl}]).
	 */
	@SuppressWarnings("unchecked")
	static List<Object> pictures(String imgs) {
		List<Object> out = new ArrayList<Object>();
		if (imgs == null || !imgs.trim().startsWith("[")) {
			return out;
		}
		for (Object o : (List<Object>) Json.parse(imgs)) {
			if (o instanceof Map) {
				Map<String, Object> m = (Map<String, Object>) o;
				out.add(rec("imgSmallUrl", fileUrl(m.get("iconImgId")), "imgMidUrl", fileUrl(m.get("midImgId")),
						"imgBigUrl", fileUrl(m.get("bigImgId"))));
			} else if (o != null) {
				String url = fileUrl(o);
				out.add(rec("imgSmallUrl", url, "imgMidUrl", url, "imgBigUrl", url));
			}
		}
		return out;
	}

	/** The supplier a user's company is, or null. */
	Map<String, Object> company(Map<String, Object> u) {
		return u == null ? null : s.find("suppliers", "id", u.get("companyId"));
	}

	/** Adds the company fields (companyId, companyType = the supplier's vip, mallType) to v. */
	void putCompany(Map<String, Object> v, Map<String, Object> u) {
		Map<String, Object> c = company(u);
		if (c != null) {
			v.put("companyId", str(c.get("id")));
			v.put("companyType", num(c.get("vip")));
			v.put("mallType", num(c.get("mallType")));
		}
	}

	/** The short link ({base}s/{code}) for url, made on first use. */
	String shortLink(String url) {
		Map<String, Object> link = s.find("shortLinks", "url", url);
		if (link == null) {
			link = s.insert("shortLinks", rec("code", Long.toString(Long.parseLong(s.newId()), 36), "url", url));
		}
		return "{base}s/" + link.get("code");
	}

	/** A page answer: BackendServer sends "_html" as text/html. */
	static Map<String, Object> html(String title, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
		for (String p : paragraphs) {
			if (p != null && !p.isEmpty()) {
				sb.append("<div>").append(p).append("</div>");
			}
		}
		return rec("_html", sb.append("</body></html>").toString());
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
