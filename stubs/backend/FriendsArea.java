// Part of the backend stand-in (see BackendServer): friends and groups, i.e. baJieFriends/ of
// FriendsRO, group/ of GroupRO, and the pending requests and system messages of StreamRO
// (baJieCircle/findPendingList, baJieCircle/findSystemMessage).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FriendsArea extends Area {

	FriendsArea(Store s) {
		super(s);
		// The data file names each friendship once; the store keeps it both ways.
		for (Map<String, Object> f : new ArrayList<Map<String, Object>>(s.table("friends"))) {
			if (friendship(f.get("friendId"), f.get("uid")) == null) {
				Map<String, Object> back = rec();
				back.putAll(f);
				back.put("remark", "");
				back.put("uid", str(f.get("friendId")));
				back.put("friendId", str(f.get("uid")));
				s.insert("friends", back);
			}
		}
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("baJieFriends/listFriends", r -> rec("friends", friends(r.user(), 0, 0)));
		routes.put("baJieFriends/pageFriends", r -> rec("friends", friends(r.user(), r.i("offset", 0), r.i("limit", 20))));
		routes.put("baJieFriends/getSystemRecommend", this::systemRecommend);
		routes.put("baJieFriends/getFriendRecommendList", this::mayKnow);
		routes.put("baJieFriends/getKeywordUser", this::keywordUsers);
		routes.put("baJieFriends/findUserByLabels", this::byLabels);
		routes.put("baJieFriends/getCommonFriendList", this::commonFriends);
		routes.put("baJieFriends/findNearbyUsers", this::nearby);
		routes.put("baJieFriends/requestsList", this::requests);
		routes.put("baJieFriends/getFriendPageInfo", this::pageInfo);
		routes.put("baJieFriends/friendGuanzhuStatus", this::attention);
		routes.put("baJieFriends/upt_friend_remarks", this::remark);
		routes.put("baJieFriends/ask", this::ask);
		routes.put("baJieFriends/answer", this::answer);
		routes.put("baJieFriends/decouple", this::decouple);
		routes.put("baJieCircle/findPendingList", this::pending);
		routes.put("baJieCircle/findSystemMessage", this::systemMessages);
		routes.put("group/findGroupListIndex", this::groupIndex);
		routes.put("group/getGroupInfo", this::groupInfo);
		routes.put("group/findUserGroupCategory", r -> {
			r.user();
			return rec("list", page(categories(), r.i("offset", 0), r.i("limit", 20)));
		});
		routes.put("group/getGroupUserList", this::members);
		routes.put("group/findGroupList", this::findGroups);
		routes.put("group/exitGroup", this::exitGroup);
		routes.put("group/deleteGroup", this::deleteGroup);
		routes.put("group/saveGroup", this::saveGroup);
		routes.put("group/updateGroup", this::updateGroup);
		routes.put("group/groupUploadImg", r -> {
			r.user();
			return rec("avatarUrl", fileUrl(keepUpload(r)));
		});
		routes.put("group/inviteToGroup", this::invite);
		routes.put("group/deleteUserFromGroup", this::removeMembers);
		routes.put("group/agreeToGroup", this::dealRequest);
		routes.put("group/updateGroupSetting", this::groupSetting);
		routes.put("group/applyToGroup", this::apply);
	}

	/** Makes a and b friends both ways (sourceType as in FriendSourceType). */
	static void befriend(Store s, Object a, Object b, int sourceType) {
		long now = now();
		s.insert("friends", rec("uid", str(a), "friendId", str(b), "remark", "", "attention", 1, "sourceType",
				sourceType, "time", now));
		s.insert("friends", rec("uid", str(b), "friendId", str(a), "remark", "", "attention", 1, "sourceType",
				sourceType, "time", now));
	}

	// ---- friends ----

	private List<Object> friends(Map<String, Object> me, int offset, int limit) {
		List<Map<String, Object>> rows = s.where("friends", "uid", me.get("uid"));
		newestFirst(rows, "time");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> f : page(rows, offset, limit)) {
			Map<String, Object> u = user(f.get("friendId"));
			if (u != null) {
				Map<String, Object> v = userView(u, me);
				v.put("dateTime", f.get("time"));
				v.put("isNew", num(f.get("time")) > now() - Store.DAY);
				out.add(v);
			}
		}
		return out;
	}

	/** Everyone but me and my friends. */
	private List<Map<String, Object>> strangers(Map<String, Object> me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.table("users")) {
			if (!u.get("uid").equals(me.get("uid")) && !isFriend(me.get("uid"), u.get("uid"))) {
				out.add(u);
			}
		}
		return out;
	}

	private List<Object> views(List<Map<String, Object>> users, Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			out.add(userView(u, me));
		}
		return out;
	}

	/** Strangers, certified and VIP ones first, then by points. */
	private Map<String, Object> systemRecommend(Req r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> rows = strangers(me);
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				long ka = num(a.get("userType")) * 100000 + num(a.get("point"));
				long kb = num(b.get("userType")) * 100000 + num(b.get("point"));
				return Long.compare(kb, ka);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : page(rows, r.i("offset", 0), r.i("limit", 20))) {
			Map<String, Object> v = userView(u, me);
			v.put("recommendRelationName", "系统推荐");
			v.put("recommendRelationType", 3);
			out.add(v);
		}
		return rec("list", out);
	}

	private Map<String, Object> mayKnow(Req r) {
		List<Object> out = new ArrayList<Object>();
		out.addAll(page(mayKnowRows(r.user()), r.i("offset", 0), r.i("limit", 20)));
		return rec("list", out);
	}

	/** Friends of friends (most common friends first), then my phone contacts who are users. */
	private List<Map<String, Object>> mayKnowRows(final Map<String, Object> me) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<String> mine = friendIds(me.get("uid"));
		for (Map<String, Object> u : strangers(me)) {
			int common = 0;
			for (String id : friendIds(u.get("uid"))) {
				if (mine.contains(id)) {
					common++;
				}
			}
			boolean contact = false;
			for (Map<String, Object> c : s.where("phoneContacts", "uid", me.get("uid"))) {
				contact |= String.valueOf(c.get("phoneNum")).equals(str(u.get("mobile")));
			}
			if (common > 0 || contact) {
				Map<String, Object> v = userView(u, me);
				v.put("recommendRelationName", common > 0 ? common + "个共同好友" : "手机联系人");
				v.put("recommendRelationType", common > 0 ? 1 : 2);
				rows.add(v);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(b.get("commonFriendNum")), num(a.get("commonFriendNum")));
			}
		});
		return rows;
	}

	private Map<String, Object> keywordUsers(Req r) {
		Map<String, Object> me = r.user();
		String key = r.need("keyword").toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.table("users")) {
			String text = (u.get("userName") + " " + u.get("mobile") + " " + u.get("companyName")).toLowerCase();
			if (!u.get("uid").equals(me.get("uid")) && text.contains(key)) {
				rows.add(u);
			}
		}
		return rec("list", views(page(rows, r.i("offset", 0), r.i("limit", 20)), me));
	}

	/** labels: label ids or names; users having any of them. */
	private Map<String, Object> byLabels(Req r) {
		Map<String, Object> me = r.user();
		List<String> wanted = ids(r.need("labels"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : strangers(me)) {
			boolean match = false;
			for (Object id : list(u, "labelIds")) {
				Map<String, Object> l = s.find("labels", "id", id);
				match |= wanted.contains(str(id)) || (l != null && wanted.contains(str(l.get("labelName"))));
			}
			if (match) {
				rows.add(u);
			}
		}
		return rec("list", views(page(rows, r.i("offset", 0), r.i("limit", 20)), me));
	}

	private Map<String, Object> commonFriends(Req r) {
		Map<String, Object> me = r.user();
		List<String> theirs = friendIds(needUser(r.need("otherUserId")).get("uid"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : friendIds(me.get("uid"))) {
			if (theirs.contains(id)) {
				rows.add(user(id));
			}
		}
		return rec("list", views(rows, me));
	}

	/** Reads {gps|agps: {latitude, longitude}} into the user's position; false when none. */
	static boolean locate(Map<String, Object> u, String lbsInfo) {
		Object parsed = Json.parse(lbsInfo);
		if (!(parsed instanceof Map)) {
			return false;
		}
		for (String key : new String[] { "gps", "agps" }) {
			Object fix = ((Map<?, ?>) parsed).get(key);
			if (fix instanceof Map && ((Map<?, ?>) fix).get("latitude") != null) {
				u.put("latitude", dbl(((Map<?, ?>) fix).get("latitude")));
				u.put("longitude", dbl(((Map<?, ?>) fix).get("longitude")));
				u.put("locationTime", now());
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance in kilometres. */
	private static double km(Map<String, Object> a, Map<String, Object> b) {
		double la1 = Math.toRadians(dbl(a.get("latitude")));
		double la2 = Math.toRadians(dbl(b.get("latitude")));
		double dLon = Math.toRadians(dbl(b.get("longitude")) - dbl(a.get("longitude")));
		double h = Math.sin((la2 - la1) / 2) * Math.sin((la2 - la1) / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Users with a known position within settings.nearbyKm, nearest first. */
	private Map<String, Object> nearby(Req r) {
		Map<String, Object> me = r.user();
		if (!locate(me, r.need("lbsInfo"))) {
			throw new Req.Fail(Req.MISSING, "no position in lbsInfo");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.table("users")) {
			if (!u.get("uid").equals(me.get("uid")) && u.get("latitude") != null
					&& km(me, u) <= dbl(s.settings.get("nearbyKm"))) {
				Map<String, Object> v = userView(u, me);
				v.put("distance", Math.round(km(me, u) * 100) / 100.0);
				rows.add(v);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dbl(a.get("distance")), dbl(b.get("distance")));
			}
		});
		return rec("list", rows);
	}

	/** Requests sent to me, newest first. */
	private Map<String, Object> requests(Req r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> rows = s.where("friendRequests", "toUid", me.get("uid"));
		newestFirst(rows, "dateTime");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> q : page(rows, r.i("offset", 0), r.i("limit", 20))) {
			Map<String, Object> from = user(q.get("fromUid"));
			if (from != null) {
				Map<String, Object> v = userView(from, me);
				v.put("requestId", q.get("requestId"));
				v.put("dateTime", q.get("dateTime"));
				v.put("requestContent", q.get("requestContent"));
				v.put("requestStatus", q.get("requestStatus"));
				v.put("sourceType", sourceName(q.get("sourceType")));
				v.put("recommendRelationName",
						num(v.get("commonFriendNum")) > 0 ? v.get("commonFriendNum") + "个共同好友" : "");
				out.add(v);
			}
		}
		return rec("list", out);
	}

	/**
	 * syncDays: days since my phone contacts were last uploaded (-1 when never); friendNums: the
	 * people I may know (the hub's count, and the page size the app asks them with).
	 */
	private Map<String, Object> pageInfo(Req r) {
		Map<String, Object> me = r.user();
		long last = 0;
		for (Map<String, Object> c : s.where("phoneContacts", "uid", me.get("uid"))) {
			last = Math.max(last, num(c.get("time")));
		}
		return rec("syncDays", last == 0 ? -1 : (now() - last) / Store.DAY, "friendNums", mayKnowRows(me).size());
	}

	private Map<String, Object> needFriendship(Object uid, Object friendId) {
		Map<String, Object> f = friendship(uid, friendId);
		if (f == null) {
			throw new Req.Fail(Req.NOT_FOUND, "not a friend");
		}
		return f;
	}

	private Map<String, Object> attention(Req r) {
		needFriendship(r.uid(), r.need("friendId")).put("attention", r.i("status", 1));
		return rec();
	}

	private Map<String, Object> remark(Req r) {
		String me = r.uid();
		if (r.str("myId") != null && !me.equals(r.str("myId"))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "myId is not the caller");
		}
		needFriendship(me, r.need("friendId")).put("remark", r.str("remark", ""));
		return rec();
	}

	private Map<String, Object> ask(Req r) {
		String me = r.uid();
		Map<String, Object> target = needUser(r.need("targetUid"));
		Object to = target.get("uid");
		if (me.equals(str(to)) || isFriend(me, to)) {
			throw new Req.Fail(Req.ALREADY_EXISTS, "already friends");
		}
		Map<String, Object> q = null;
		for (Map<String, Object> old : s.where("friendRequests", "fromUid", me)) {
			if (str(old.get("toUid")).equals(str(to)) && num(old.get("requestStatus")) == 0) {
				q = old;
			}
		}
		if (q == null) {
			q = s.insert("friendRequests", rec("requestId", s.newId(), "fromUid", me, "toUid", str(to),
					"requestStatus", 0));
		}
		q.put("requestContent", r.str("requestContent", ""));
		q.put("relationType", r.i("relationType", 0));
		q.put("sourceType", r.i("sourceType", 0));
		q.put("dateTime", now());
		return rec();
	}

	/** operation 1 accepts (the two become friends), 2 refuses. */
	private Map<String, Object> answer(Req r) {
		String me = r.uid();
		Map<String, Object> q = s.find("friendRequests", "requestId", r.need("requestId"));
		if (q == null || !me.equals(str(q.get("toUid")))) {
			throw new Req.Fail(Req.NOT_FOUND, "no such request");
		}
		if (num(q.get("requestStatus")) != 0) {
			throw new Req.Fail(Req.NOT_ALLOWED, "request already answered");
		}
		int op = r.i("operation", 0);
		if (op != 1 && op != 2) {
			throw new Req.Fail(Req.MISSING, "operation must be 1 or 2");
		}
		q.put("requestStatus", op);
		q.put("replyContent", r.str("replyContent"));
		if (op == 1 && !isFriend(me, q.get("fromUid"))) {
			befriend(s, me, q.get("fromUid"), (int) num(q.get("sourceType")));
		}
		if (op == 2) {
			// the asker is told by a system message of type 6 ("name@gallelio@text[@gallelio@reason]")
			String reason = r.str("replyContent");
			String text = r.user().get("userName") + "@gallelio@拒绝了你的好友申请"
					+ (reason == null ? "" : "@gallelio@" + reason);
			s.insert("systemMessages", rec("id", s.newId(), "userId", str(q.get("fromUid")), "type", 6, "content",
					text, "fromId", me, "sourceType", num(q.get("sourceType")), "dateTime", now()));
		}
		return rec();
	}

	private Map<String, Object> decouple(Req r) {
		String me = r.uid();
		String other = r.need("targetUid");
		s.table("friends").remove(needFriendship(me, other));
		Map<String, Object> back = friendship(other, me);
		if (back != null) {
			s.table("friends").remove(back);
		}
		return rec();
	}

	// ---- pending requests and system messages ----

	/**
	 * type 1: what waits for my answer, i.e. friend requests to me and join requests to the groups
	 * I own; type 2: what has been answered, i.e. those and my own join requests and invitations.
	 * Each row carries the user it is about at its top level (the applicant, or for an invitation
	 * the group's owner), as Request and GroupRequest read it.
	 */
	private Map<String, Object> pending(Req r) {
		Map<String, Object> me = r.user();
		Object myId = me.get("uid");
		boolean waiting = r.i("type", 1) == 1;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : s.where("friendRequests", "toUid", myId)) {
			if ((num(q.get("requestStatus")) == 0) != waiting) {
				continue;
			}
			Map<String, Object> from = user(q.get("fromUid"));
			Map<String, Object> row = from == null ? rec() : userView(from, me);
			row.putAll(rec("requestType", 1, "requestId", q.get("requestId"), "requestContent",
					q.get("requestContent"), "requestStatus", q.get("requestStatus"), "dateTime", q.get("dateTime")));
			rows.add(row);
		}
		for (Map<String, Object> q : s.table("groupRequests")) {
			Map<String, Object> g = s.find("groups", "id", q.get("groupId"));
			if (g == null) {
				continue;
			}
			boolean invite = num(q.get("groupRequestType")) == 1;
			boolean owner = str(g.get("ownerId")).equals(str(myId));
			boolean aboutMe = str(q.get("userId")).equals(str(myId));
			boolean open = num(q.get("requestStatus")) == 0;
			if (waiting ? !(open && !truth(g.get("deleted")) && (invite ? aboutMe : owner)) : (open || !(owner || aboutMe))) {
				continue;
			}
			Map<String, Object> who = user(invite ? g.get("ownerId") : q.get("userId"));
			Map<String, Object> row = who == null ? rec() : userView(who, me);
			row.putAll(rec("requestType", 2, "requestId", q.get("requestId"), "groupId", g.get("id"), "groupName",
					g.get("name"), "description", g.get("description"), "iconPath", g.get("iconPath"),
					"groupRequestType", q.get("groupRequestType"), "requestStatus", q.get("requestStatus"),
					"dateTime", q.get("dateTime"), "requestContent", q.get("requestContent"), "invitorUserName",
					displayName(user(q.get("invitorId")), myId)));
			rows.add(row);
		}
		return rec("list", page(window(rows, "dateTime", r.num("minTime", 0), 0), 0, r.i("limit", 20)));
	}

	/**
	 * The caller's system messages. A refused friend request (type 6) is read by the app with the
	 * refuser in userId and the request's source type in fromId.
	 */
	private Map<String, Object> systemMessages(Req r) {
		List<Map<String, Object>> rows = s.where("systemMessages", "userId", r.uid());
		newestFirst(rows, "dateTime");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : page(rows, r.i("offset", 0), r.i("limit", 20))) {
			if (num(m.get("type")) == 6) {
				m = new java.util.LinkedHashMap<String, Object>(m);
				m.put("userId", m.get("fromId"));
				m.put("fromId", str(num(m.get("sourceType"))));
			}
			out.add(m);
		}
		return rec("list", out);
	}

	// ---- groups ----

	/** Group categories, those with the most groups first. */
	private List<Object> categories() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("groupCategories"));
		final Map<String, Integer> count = new java.util.HashMap<String, Integer>();
		for (Map<String, Object> c : rows) {
			int n = 0;
			for (Map<String, Object> g : s.table("groups")) {
				if (!truth(g.get("deleted")) && contains(list(g, "groupCategory"), c.get("id"))) {
					n++;
				}
			}
			count.put(str(c.get("id")), n);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return count.get(str(b.get("id"))) - count.get(str(a.get("id")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			out.add(rec("id", str(c.get("id")), "name", c.get("name"), "iconPath", c.get("iconPath")));
		}
		return out;
	}

	private Map<String, Object> groupView(Map<String, Object> g, Map<String, Object> me) {
		List<Object> categoryNames = new ArrayList<Object>();
		for (Object id : list(g, "groupCategory")) {
			Map<String, Object> c = s.find("groupCategories", "id", id);
			if (c != null) {
				categoryNames.add(c.get("name"));
			}
		}
		Map<String, Object> owner = user(g.get("ownerId"));
		return rec("id", str(g.get("id")), "gid", str(g.get("gid")), "name", g.get("name"), "iconPath",
				g.get("iconPath"), "groupLevel", num(g.get("groupLevel")), "description", g.get("description"),
				"personNum", list(g, "members").size(), "groupCategory", categoryNames, "isNeedAudit",
				num(g.get("isNeedAudit")), "owner", owner == null ? null : userView(owner, me), "deleted",
				truth(g.get("deleted")), "isMyGroup", contains(list(g, "members"), me.get("uid")));
	}

	private List<Map<String, Object>> liveGroups() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : s.table("groups")) {
			if (!truth(g.get("deleted"))) {
				out.add(g);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return list(b, "members").size() - list(a, "members").size();
			}
		});
		return out;
	}

	private Map<String, Object> groupIndex(Req r) {
		Map<String, Object> me = r.user();
		List<Object> recommend = new ArrayList<Object>();
		List<Object> mine = new ArrayList<Object>();
		for (Map<String, Object> g : liveGroups()) {
			if (contains(list(g, "members"), me.get("uid"))) {
				mine.add(groupView(g, me));
			} else if (recommend.size() < num(s.settings.get("recommendGroups"))) {
				recommend.add(groupView(g, me));
			}
		}
		return rec("categoryList", page(categories(), 0, (int) num(s.settings.get("indexCategories"))),
				"recommendGroupList", recommend, "myGroupList", mine);
	}

	/** type 2 looks the group up by its IM id (gid), any other type by its id. */
	private Map<String, Object> group(String field, String value) {
		Map<String, Object> g = s.find("groups", field, value);
		if (g == null) {
			throw new Req.Fail(Req.GROUP_GONE, "no such group");
		}
		return g;
	}

	private Map<String, Object> groupInfo(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> g = group(r.i("type", 1) == 2 ? "gid" : "id", r.need("groupId"));
		return rec("group", groupView(g, me));
	}

	private Map<String, Object> members(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> g = group("id", r.need("groupId"));
		List<Object> out = new ArrayList<Object>();
		for (Object uid : page(list(g, "members"), r.i("offset", 0), r.i("limit", 20))) {
			Map<String, Object> u = user(uid);
			if (u != null) {
				Map<String, Object> v = userView(u, me);
				v.put("groupUserType", str(uid).equals(str(g.get("ownerId"))) ? 1 : 0);
				out.add(v);
			}
		}
		return rec("list", out);
	}

	private Map<String, Object> findGroups(Req r) {
		Map<String, Object> me = r.user();
		// GroupService encodes the keyword before GroupRO encodes the query, so it is decoded again.
		String key = r.str("keyWord");
		try {
			key = key == null ? null : java.net.URLDecoder.decode(key, "UTF-8");
		} catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
			// kept as it came
		}
		String category = r.str("groupCategory");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : liveGroups()) {
			String text = g.get("name") + " " + g.get("description");
			if ((key == null || text.toLowerCase().contains(key.toLowerCase()))
					&& (category == null || contains(list(g, "groupCategory"), category))) {
				out.add(groupView(g, me));
			}
		}
		return rec("list", page(out, r.i("offset", 0), r.i("limit", 20)));
	}

	private Map<String, Object> owned(Req r, String groupId) {
		Map<String, Object> g = group("id", groupId);
		if (!r.uid().equals(str(g.get("ownerId")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "only the owner may do this");
		}
		return g;
	}

	/** The caller leaves, or the owner removes exitUserId; the owner cannot leave. */
	private Map<String, Object> exitGroup(Req r) {
		String me = r.uid();
		Map<String, Object> g = group("id", r.need("groupId"));
		String who = r.str("exitUserId", me);
		if (!who.equals(me) && !me.equals(str(g.get("ownerId")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "only the owner may remove others");
		}
		if (who.equals(str(g.get("ownerId")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "the owner cannot leave, only disband");
		}
		if (!contains(list(g, "members"), who)) {
			throw new Req.Fail(Req.NOT_FOUND, "not a member");
		}
		remove(list(g, "members"), who);
		return rec();
	}

	private Map<String, Object> deleteGroup(Req r) {
		owned(r, r.need("groupId")).put("deleted", true);
		return rec();
	}

	private void setGroupFields(Map<String, Object> g, Req r) {
		if (r.str("name") != null) {
			g.put("name", r.str("name"));
		}
		if (r.str("groupCategory") != null) {
			g.put("groupCategory", new ArrayList<Object>(ids(r.str("groupCategory"))));
		}
		if (r.str("iconPath") != null) {
			g.put("iconPath", r.str("iconPath"));
		}
		if (r.str("description") != null) {
			g.put("description", r.str("description"));
		}
		if (r.str("level") != null) {
			g.put("groupLevel", r.i("level", 1));
		}
	}

	private Map<String, Object> saveGroup(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> g = rec("id", s.newId(), "gid", s.newId(), "ownerId", str(me.get("uid")), "isNeedAudit",
				1, "deleted", false, "groupLevel", 1, "type", r.i("type", 1), "createTime", now(), "iconPath", "");
		r.need("name");
		setGroupFields(g, r);
		List<Object> members = list(g, "members");
		members.add(str(me.get("uid")));
		for (String id : ids(r.str("userIds"))) {
			if (user(id) != null && !contains(members, id)) {
				members.add(id);
			}
		}
		s.insert("groups", g);
		return rec("group", groupView(g, me));
	}

	private Map<String, Object> updateGroup(Req r) {
		setGroupFields(owned(r, r.need("id")), r);
		return rec();
	}

	/** A member adds users (who join at once). */
	private Map<String, Object> invite(Req r) {
		String me = r.uid();
		Map<String, Object> g = group("id", r.need("groupId"));
		List<Object> members = list(g, "members");
		if (!contains(members, me)) {
			throw new Req.Fail(Req.NOT_ALLOWED, "only members may invite");
		}
		for (String id : ids(r.need("userIds"))) {
			if (user(id) != null && !contains(members, id)) {
				members.add(id);
				s.insert("groupRequests", rec("requestId", s.newId(), "groupId", g.get("id"), "userId", id,
						"groupRequestType", 1, "requestStatus", 1, "requestContent", "", "invitorId", me,
						"dateTime", now()));
			}
		}
		return rec();
	}

	private Map<String, Object> removeMembers(Req r) {
		Map<String, Object> g = owned(r, r.need("groupId"));
		for (String id : ids(r.need("userIds"))) {
			if (!id.equals(str(g.get("ownerId")))) {
				remove(list(g, "members"), id);
			}
		}
		return rec();
	}

	/** The owner answers a join request: operation 1 accepts, 2 refuses. */
	private Map<String, Object> dealRequest(Req r) {
		Map<String, Object> q = s.find("groupRequests", "requestId", r.need("groupRequestId"));
		if (q == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no such request");
		}
		Map<String, Object> g = owned(r, str(q.get("groupId")));
		if (num(q.get("requestStatus")) != 0) {
			throw new Req.Fail(Req.NOT_ALLOWED, "request already answered");
		}
		int op = r.i("operation", 0);
		if (op != 1 && op != 2) {
			throw new Req.Fail(Req.MISSING, "operation must be 1 or 2");
		}
		q.put("requestStatus", op);
		q.put("replyContent", r.str("replyContent"));
		q.put("processorUserId", r.uid());
		if (op == 1 && !contains(list(g, "members"), q.get("userId"))) {
			list(g, "members").add(str(q.get("userId")));
		}
		return rec();
	}

	private Map<String, Object> groupSetting(Req r) {
		int audit = r.i("isNeedAudit", 1);
		owned(r, r.need("groupId")).put("isNeedAudit", audit == 1 ? 1 : 2);
		return rec();
	}

	/** Joins at once when the group needs no approval (isNeedAudit 2), else waits for the owner. */
	private Map<String, Object> apply(Req r) {
		String me = r.uid();
		Map<String, Object> g = group("id", r.need("groupId"));
		if (truth(g.get("deleted"))) {
			throw new Req.Fail(Req.GROUP_GONE, "group disbanded");
		}
		if (contains(list(g, "members"), me)) {
			throw new Req.Fail(Req.ALREADY_EXISTS, "already a member");
		}
		boolean open = num(g.get("isNeedAudit")) != 1;
		s.insert("groupRequests", rec("requestId", s.newId(), "groupId", g.get("id"), "userId", me,
				"groupRequestType", 0, "requestStatus", open ? 1 : 0, "requestContent", r.str("requestContent", ""),
				"dateTime", now()));
		if (open) {
			list(g, "members").add(me);
		}
		return rec();
	}
}
