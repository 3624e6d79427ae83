// Part of the backend stand-in (see BackendServer): the stream of posts with its comments and
// questions, i.e. baJieCircle/ and baJieResource/ of StreamRO, comment/ of CommentRO and
// question/ of QuestionRO. A post is a row of "posts": an original (type 1) or a forward (type 2)
// of an original, its root; likes, comments and favourites count on the root. resType follows
// BonConstants.ResType (1 text, 2 news, 3 question, 4 long text).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class StreamArea extends Area {

	StreamArea(Store s) {
		super(s);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("baJieCircle/list", r -> {
			Map<String, Object> me = r.user();
			return rec("list", posts(me, inCircles(me, visible(null)), r.num("minTime", 0), r.num("maxTime", 0), 0,
					r.i("limit", 20), false));
		});
		routes.put("baJieCircle/listShared", r -> {
			Map<String, Object> me = r.user();
			return rec("list", posts(me, visible(me.get("uid")), r.num("minTime", 0), r.num("maxTime", 0),
					r.i("offset", 0), r.i("limit", 20), false));
		});
		routes.put("baJieCircle/friendSharedList", r -> {
			Map<String, Object> me = r.user();
			return rec("list", posts(me, visible(needUser(r.need("userId")).get("uid")), r.num("minTime", 0),
					r.num("maxTime", 0), r.i("offset", 0), r.i("limit", 20), false));
		});
		routes.put("baJieCircle/listFavorites", this::favorites);
		routes.put("baJieCircle/getDetails", r -> detail(r.user(), post(r.need("forwardId")), null));
		routes.put("baJieCircle/favoriteDetail", r -> {
			Map<String, Object> me = r.user();
			Map<String, Object> f = myFavorite(me, r.need("favoriteId"));
			return detail(me, post(f.get("forwardId")), f);
		});
		routes.put("baJieCircle/msgCommentList", r -> messages(r, "comment"));
		routes.put("baJieCircle/msgReplyList", r -> messages(r, "reply"));
		routes.put("baJieCircle/msgForwardList", r -> messages(r, "forward"));
		routes.put("baJieCircle/getHallCategoryList", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> h : s.table("hallCategories")) {
				out.add(rec("id", str(h.get("id")), "name", h.get("name")));
			}
			return rec("list", out);
		});
		routes.put("baJieResource/add", this::add);
		routes.put("baJieResource/forward", this::forward);
		routes.put("baJieResource/favorites", this::favorite);
		routes.put("baJieResource/unFavorites", r -> {
			s.table("favorites").remove(myFavorite(r.user(), r.need("favoritesId")));
			return rec();
		});
		routes.put("baJieResource/unShare", this::unShare);
		routes.put("baJieResource/zan", this::zan);
		routes.put("comment/listComment", this::comments);
		routes.put("comment/addComment", this::addComment);
		routes.put("comment/addReply", this::addReply);
		routes.put("comment/delComment", r -> deleteComment(r, r.need("commentId")));
		routes.put("comment/delReply", r -> deleteComment(r, r.need("replyCommentId")));
		routes.put("comment/approve", this::approve);
		routes.put("question/getQuestionList", this::questions);
		routes.put("question/getLabelCategoryList", r -> {
			r.user();
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : s.table("questionCategories")) {
				out.add(rec("id", str(c.get("id")), "labelCategoryName", c.get("name")));
			}
			return rec("list", out);
		});
		routes.put("question/getMingRenTangList", r -> answerers(r, true));
		routes.put("question/getUserByQuestionType", r -> answerers(r, false));
		routes.put("question/getKeywordUser", this::keywordUsers);
		routes.put("question/questionInviteList", r -> {
			// One entry per inviter, holding those they invited in invitorList.
			Map<String, Object> me = r.user();
			Map<String, Object> q = root(post(r.need("forwardId")));
			Map<String, List<Object>> groups = new java.util.LinkedHashMap<String, List<Object>>();
			for (Object uid : list(q, "invitors")) {
				if (user(uid) != null) {
					String by = str(invitedBy(q).getOrDefault(str(uid), q.get("userId")));
					groups.computeIfAbsent(by, k -> new ArrayList<Object>()).add(userView(user(uid), me));
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
				Map<String, Object> v = userView(needUser(g.getKey()), me);
				v.put("invitorList", g.getValue());
				out.add(v);
			}
			return rec("list", out);
		});
		routes.put("question/saveQuestion", this::saveQuestion);
		routes.put("question/saveQuestionPlus", this::questionPlus);
		routes.put("question/friendInvite", this::friendInvite);
	}

	// ---- posts ----

	Map<String, Object> post(Object forwardId) {
		Map<String, Object> p = s.find("posts", "forwardId", forwardId);
		if (p == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no such post");
		}
		return p;
	}

	Map<String, Object> root(Map<String, Object> p) {
		Map<String, Object> root = s.find("posts", "forwardId", p.get("rootId"));
		return root == null ? p : root;
	}

	/** Posts not deleted and not hidden (news articles' own rows), of uid when given. */
	private List<Map<String, Object>> visible(Object uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.table("posts")) {
			if (!truth(p.get("deleted")) && !truth(p.get("hidden"))
					&& (uid == null || str(uid).equals(str(p.get("userId"))))) {
				out.add(p);
			}
		}
		return out;
	}

	/**
	 * Of rows, those in one of the circles (halls) me saved and those of me; all rows while me saved
	 * none. A post is in the circles its root names under "halls".
	 */
	private List<Map<String, Object>> inCircles(Map<String, Object> me, List<Map<String, Object>> rows) {
		List<Object> mine = list(me, "myInterestHalls");
		if (mine.isEmpty()) {
			return rows;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : rows) {
			boolean in = str(me.get("uid")).equals(str(p.get("userId")));
			for (Object hall : list(root(p), "halls")) {
				in |= contains(mine, hall);
			}
			if (in) {
				out.add(p);
			}
		}
		return out;
	}

	private List<Object> posts(Map<String, Object> me, List<Map<String, Object>> rows, long minTime, long maxTime,
			int offset, int limit, boolean question) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> p : page(window(rows, "datetime", minTime, maxTime), offset, limit)) {
			out.add(postView(p, me, question));
		}
		return out;
	}

	private void putUser(Map<String, Object> v, String prefix, Map<String, Object> u, Object viewerId) {
		v.put(prefix + "Id", u == null ? "" : str(u.get("uid")));
		v.put(prefix + "Name", u == null ? "" : str(u.get("userName")));
		Map<String, Object> f = u == null ? null : friendship(viewerId, u.get("uid"));
		v.put(prefix + "Remark", f == null || f.get("remark") == null ? "" : f.get("remark"));
		v.put(prefix + "Avatar", u == null ? "" : u.get("avatarUrl"));
		v.put(prefix + "Type", u == null ? 0 : num(u.get("userType")));
	}

	private List<Map<String, Object>> liveComments(Object rootId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.where("comments", "forwardId", rootId)) {
			if (!truth(c.get("deleted"))) {
				out.add(c);
			}
		}
		return out;
	}

	private List<Map<String, Object>> forwardsOf(Object rootId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.where("posts", "rootId", rootId)) {
			if (num(p.get("type")) == 2 && !truth(p.get("deleted"))) {
				out.add(p);
			}
		}
		return out;
	}

	private String people(List<?> uids) {
		List<Object> out = new ArrayList<Object>();
		for (Object uid : uids) {
			Map<String, Object> u = user(uid);
			if (u != null) {
				out.add(rec("userId", str(uid), "userName", u.get("userName"), "avatarUrl", u.get("avatarUrl"),
						"userType", num(u.get("userType"))));
			}
		}
		return Json.write(out, null);
	}

	private List<Object> categoryNames(Map<String, Object> root) {
		List<Object> names = new ArrayList<Object>();
		for (Object id : list(root, "questionType")) {
			Map<String, Object> c = s.find("questionCategories", "id", id);
			if (c != null) {
				names.add(c.get("name"));
			}
		}
		return names;
	}

	/** A post as the Post / QuestionPost parsers read it. */
	Map<String, Object> postView(Map<String, Object> p, Map<String, Object> me, boolean question) {
		Object myId = me.get("uid");
		Map<String, Object> root = root(p);
		Object rootId = root.get("forwardId");
		Map<String, Object> author = user(p.get("userId"));
		Map<String, Object> parent = p.get("parentId") == null ? null : s.find("posts", "forwardId", p.get("parentId"));
		Map<String, Object> v = rec("forwardId", str(p.get("forwardId")), "rootId", str(rootId), "type",
				num(p.get("type")), "resType", num(root.get("resType")), "datetime", p.get("datetime"), "rootTime",
				root.get("datetime"), "content", root.get("content"), "comment", p.get("comment") == null ? "" : p.get("comment"),
				"imgs", Json.write(list(root, "imgs"), null));
		putUser(v, "user", author, myId);
		putUser(v, "fromUser", parent != null ? user(parent.get("userId")) : author, myId);
		putUser(v, "rootUser", user(root.get("userId")), myId);
		if (author != null) {
			v.put("companyName", author.get("companyName"));
			v.put("companyDuty", author.get("companyDuty"));
			v.put("labels", Json.write(labelNames(author), null));
			putCompany(v, author);
		}
		List<Map<String, Object>> comments = liveComments(rootId);
		List<Object> zans = list(root, "zanUsers");
		List<Object> spreaders = new ArrayList<Object>();
		for (Map<String, Object> f : forwardsOf(rootId)) {
			if (!contains(spreaders, f.get("userId"))) {
				spreaders.add(str(f.get("userId")));
			}
		}
		v.put("forwardNum", forwardsOf(rootId).size());
		v.put("commentNum", comments.size());
		v.put("favoriteNum", s.where("favorites", "forwardId", rootId).size());
		v.put("zanNum", zans.size());
		v.put("rootDelete", truth(root.get("deleted")));
		v.put("isFriend", isFriend(myId, p.get("userId")));
		v.put("userZans", people(zans));
		v.put("userSpreadList", people(spreaders));
		newestFirst(comments, "createTime");
		List<Object> latest = new ArrayList<Object>();
		for (Map<String, Object> c : page(comments, 0, 3)) {
			Map<String, Object> from = user(c.get("userId"));
			Map<String, Object> to = user(c.get("toUserId"));
			latest.add(rec("commentId", str(c.get("commentId")), "userId", str(c.get("userId")), "userName",
					displayName(from, myId), "userRemark", "", "replyUserId", str(c.get("toUserId")), "replyUserName",
					to == null ? "" : displayName(to, myId), "replyRemark", "", "content", c.get("content"), "type",
					c.get("replyRootId") == null ? 1 : 2));
		}
		v.put("commentList", latest);
		List<Object> categories = categoryNames(root);
		v.put("questionCategory", String.join(",", categories.stream().map(String::valueOf).toArray(String[]::new)));
		if (question) {
			v.put("questionType", categories);
		}
		for (String f : new String[] { "newsId", "catId", "newsTitle", "newsSummary", "newsIconUrl", "articleTitle",
				"articleSummary" }) {
			if (root.get(f) != null) {
				v.put(f, str(root.get(f)));
			}
		}
		return v;
	}

	/** The FeedItem reply of getDetails / favoriteDetail. */
	private Map<String, Object> detail(Map<String, Object> me, Map<String, Object> p, Map<String, Object> fav) {
		if (truth(p.get("deleted"))) {
			throw new Req.Fail(Req.NOT_FOUND, "post deleted");
		}
		Map<String, Object> v = postView(p, me, false);
		Map<String, Object> root = root(p);
		boolean favorite = fav != null;
		for (Map<String, Object> f : s.where("favorites", "uid", me.get("uid"))) {
			favorite |= str(f.get("forwardId")).equals(str(root.get("forwardId")));
		}
		v.put("isFavorite", favorite ? 1 : 0);
		v.remove("commentList");
		v.put("questionCategoryId", String.join(",", list(root, "questionType").stream().map(String::valueOf)
				.toArray(String[]::new)));
		for (String f : new String[] { "articleContent" }) {
			if (root.get(f) != null) {
				v.put(f, root.get(f));
			}
		}
		if (root.get("articleImgs") != null) {
			v.put("articleImgs", Json.write(root.get("articleImgs"), null));
		}
		if (num(root.get("resType")) == 3) {
			// invitor: those the asker invited; invitorList: those others invited later.
			List<Object> invitors = list(root, "invitors");
			List<Object> byAsker = new ArrayList<Object>();
			List<Object> byOthers = new ArrayList<Object>();
			for (Object uid : invitors) {
				boolean asker = str(invitedBy(root).getOrDefault(str(uid), root.get("userId"))).equals(str(root.get("userId")));
				(asker ? byAsker : byOthers).add(uid);
			}
			v.put("question", rec("invitor", people(byAsker), "invitorList", people(byOthers), "isInvited",
					contains(invitors, me.get("uid")) ? 1 : 0));
			if (root.get("plusContent") != null) {
				long plusTime = root.get("plusTime") != null ? num(root.get("plusTime")) : num(root.get("datetime"));
				v.put("plusContent", Json.write(java.util.Collections.singletonList(rec("dateTime", plusTime, "content",
						root.get("plusContent"), "imgs", Json.write(list(root, "plusImgs"), null))), null));
			}
		}
		return v;
	}

	private Map<String, Object> myFavorite(Map<String, Object> me, String favoritesId) {
		Map<String, Object> f = s.find("favorites", "favoritesId", favoritesId);
		if (f == null || !str(me.get("uid")).equals(str(f.get("uid")))) {
			throw new Req.Fail(Req.NOT_FOUND, "no such favourite");
		}
		return f;
	}

	private Map<String, Object> favorites(Req r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : s.where("favorites", "uid", me.get("uid"))) {
			Map<String, Object> p = s.find("posts", "forwardId", f.get("forwardId"));
			if (p != null) {
				Map<String, Object> v = postView(p, me, num(p.get("resType")) == 3);
				v.put("favoritesId", str(f.get("favoritesId")));
				rows.add(v);
			}
		}
		return rec("list", page(window(rows, "datetime", r.num("minTime", 0), r.num("maxTime", 0)),
				r.i("offset", 0), r.i("limit", 20)));
	}

	private Map<String, Object> add(Req r) {
		Map<String, Object> me = r.user();
		String content = r.str("content", "");
		List<Object> imgs = pictures(r.str("imgs"));
		if (content.isEmpty() && imgs.isEmpty()) {
			throw new Req.Fail(Req.MISSING, "empty post");
		}
		String id = s.newId();
		s.insert("posts", rec("forwardId", id, "rootId", id, "userId", str(me.get("uid")), "type", 1, "resType", 1,
				"content", content, "imgs", imgs, "datetime", now()));
		return rec("forwardId", id);
	}

	private Map<String, Object> forward(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> target = post(r.need("forwardId"));
		Map<String, Object> root = root(target);
		if (truth(root.get("deleted"))) {
			throw new Req.Fail(Req.NOT_FOUND, "the original was deleted");
		}
		String text = r.str("comment", "");
		String id = s.newId();
		s.insert("posts", rec("forwardId", id, "rootId", str(root.get("forwardId")), "parentId",
				str(target.get("forwardId")), "userId", str(me.get("uid")), "type", 2, "resType", root.get("resType"),
				"comment", text, "datetime", now()));
		if (r.i("type", 1) == 2 && !text.isEmpty()) {
			newComment(me, root, text, null);
		}
		return rec("forwardId", id);
	}

	private Map<String, Object> favorite(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> root = root(post(r.need("forwardId")));
		for (Map<String, Object> f : s.where("favorites", "uid", me.get("uid"))) {
			if (str(f.get("forwardId")).equals(str(root.get("forwardId")))) {
				return rec("favoritesId", f.get("favoritesId"));
			}
		}
		String id = s.newId();
		s.insert("favorites", rec("favoritesId", id, "uid", str(me.get("uid")), "forwardId",
				str(root.get("forwardId")), "time", now()));
		return rec("favoritesId", id);
	}

	private Map<String, Object> unShare(Req r) {
		Map<String, Object> p = post(r.need("forwardId"));
		if (!r.uid().equals(str(p.get("userId")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "not your post");
		}
		p.put("deleted", true);
		return rec();
	}

	/** Likes the root, or takes the like back: type 1 added, 2 removed. */
	private Map<String, Object> zan(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> root = root(post(r.need("forwardId")));
		List<Object> zans = list(root, "zanUsers");
		if (contains(zans, me.get("uid"))) {
			remove(zans, me.get("uid"));
			return rec("type", 2, "zanNum", zans.size());
		}
		zans.add(str(me.get("uid")));
		boolean told = false;
		for (Map<String, Object> m : s.where("systemMessages", "forwardId", root.get("forwardId"))) {
			told |= num(m.get("type")) == 2 && str(me.get("uid")).equals(str(m.get("fromId")));
		}
		if (!told && !str(me.get("uid")).equals(str(root.get("userId")))) {
			notify(root.get("userId"), 2, me.get("userName") + "赞了你的分享", me.get("uid"), root.get("forwardId"), null);
		}
		return rec("type", 1, "zanNum", zans.size());
	}

	// ---- comments ----

	Map<String, Object> commentView(Map<String, Object> c, Map<String, Object> me, boolean withReplies) {
		Object myId = me.get("uid");
		Map<String, Object> from = user(c.get("userId"));
		Map<String, Object> p = s.find("posts", "forwardId", c.get("forwardId"));
		Map<String, Object> to = c.get("toUserId") != null ? user(c.get("toUserId"))
				: p == null ? null : user(p.get("userId"));
		Map<String, Object> v = rec("commentId", str(c.get("commentId")), "forwardId", str(c.get("forwardId")),
				"rootId", str(c.get("forwardId")), "content", c.get("content"), "createTime", c.get("createTime"),
				"type", c.get("replyRootId") == null ? 1 : 2);
		putUser(v, "fromUser", from, myId);
		putUser(v, "user", to, myId);
		if (from != null) {
			v.put("fromUserCompanyName", from.get("companyName"));
			v.put("fromUserCompanyDuty", from.get("companyDuty"));
			putCompany(v, from);
		}
		if (c.get("replyRootId") != null) {
			v.put("replyRootId", str(c.get("replyRootId")));
			v.put("replyParentId", str(c.get("replyParentId")));
		}
		List<Object> accepts = list(c, "acceptUsers");
		v.put("isAccept", contains(accepts, myId) ? 1 : 0);
		v.put("acceptNum", accepts.size());
		if (withReplies) {
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> reply : s.where("comments", "replyRootId", c.get("commentId"))) {
				if (!truth(reply.get("deleted"))) {
					replies.add(reply);
				}
			}
			Collections.sort(replies, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(num(a.get("createTime")), num(b.get("createTime")));
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> reply : replies) {
				out.add(commentView(reply, me, false));
			}
			v.put("replies", out);
		}
		return v;
	}

	/** Top-level comments, newest first; maxTime above 0 (the oldest one shown) pages to older ones. */
	private Map<String, Object> comments(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> root = root(post(r.need("forwardId")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : liveComments(root.get("forwardId"))) {
			if (c.get("replyRootId") == null) {
				rows.add(c);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : page(window(rows, "createTime", r.num("maxTime", 0), 0), 0, r.i("limit", 20))) {
			out.add(commentView(c, me, true));
		}
		return rec("comments", out);
	}

	private Map<String, Object> newComment(Map<String, Object> me, Map<String, Object> root, String text,
			Map<String, Object> parent) {
		Map<String, Object> c = rec("commentId", s.newId(), "forwardId", str(root.get("forwardId")), "userId",
				str(me.get("uid")), "content", text, "createTime", now());
		if (parent != null) {
			c.put("replyParentId", str(parent.get("commentId")));
			c.put("replyRootId", str(parent.get("replyRootId") != null ? parent.get("replyRootId") : parent.get("commentId")));
			c.put("toUserId", str(parent.get("userId")));
		}
		s.insert("comments", c);
		Object owner = root.get("userId");
		if (!str(owner).equals(str(me.get("uid")))) {
			boolean question = num(root.get("resType")) == 3;
			notify(owner, question ? 4 : 1, me.get("userName") + (question ? "回答了你的问题" : "评论了你的分享"),
					me.get("uid"), root.get("forwardId"), c.get("commentId"));
		}
		return c;
	}

	private Map<String, Object> addComment(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> root = root(post(r.need("forwardId")));
		if (truth(root.get("deleted"))) {
			throw new Req.Fail(Req.NOT_FOUND, "post deleted");
		}
		return commentView(newComment(me, root, r.need("comment"), null), me, true);
	}

	private Map<String, Object> addReply(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> parent = liveComment(r.need("replyCommentId"));
		return commentView(newComment(me, post(parent.get("forwardId")), r.need("comment"), parent), me, false);
	}

	private Map<String, Object> liveComment(String id) {
		Map<String, Object> c = s.find("comments", "commentId", id);
		if (c == null || truth(c.get("deleted"))) {
			throw new Req.Fail(Req.NOT_FOUND, "no such comment");
		}
		return c;
	}

	/** The author, or the owner of the post, deletes a comment with its replies. */
	private Map<String, Object> deleteComment(Req r, String id) {
		String me = r.uid();
		Map<String, Object> c = liveComment(id);
		Map<String, Object> p = s.find("posts", "forwardId", c.get("forwardId"));
		if (!me.equals(str(c.get("userId"))) && (p == null || !me.equals(str(p.get("userId"))))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "not your comment");
		}
		c.put("deleted", true);
		for (Map<String, Object> reply : s.where("comments", "replyRootId", id)) {
			reply.put("deleted", true);
		}
		return rec();
	}

	/** status 1 approves (likes) the answer, any other status takes the approval back. */
	private Map<String, Object> approve(Req r) {
		String me = r.uid();
		Map<String, Object> c = liveComment(r.need("commentId"));
		List<Object> accepts = list(c, "acceptUsers");
		remove(accepts, me);
		if (r.i("status", 1) == 1) {
			accepts.add(me);
		}
		return rec("acceptNum", accepts.size());
	}

	// ---- questions ----

	private Map<String, Object> questions(Req r) {
		Map<String, Object> me = r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.table("posts")) {
			if (num(p.get("resType")) == 3 && num(p.get("type")) == 1 && !truth(p.get("deleted"))) {
				rows.add(p);
			}
		}
		return rec("list", posts(me, rows, r.num("minTime", 0), r.num("maxTime", 0), 0, r.i("limit", 10), true));
	}

	/**
	 * Users who know the categories in questionTypeIds (all when none): those whose
	 * questionCategories hold one, or who answered a question of one; the hall of fame (fameOnly)
	 * keeps experts (userType 2) and certified users (authenticationStatus 2). Most answers first.
	 */
	private Map<String, Object> answerers(Req r, boolean fameOnly) {
		Map<String, Object> me = r.user();
		List<String> wanted = ids(r.str("questionTypeIds"));
		final Map<String, Integer> answers = new java.util.HashMap<String, Integer>();
		for (Map<String, Object> c : s.table("comments")) {
			Map<String, Object> p = s.find("posts", "forwardId", c.get("forwardId"));
			if (p != null && num(p.get("resType")) == 3 && !truth(c.get("deleted")) && c.get("replyRootId") == null) {
				boolean match = wanted.isEmpty();
				for (Object t : list(p, "questionType")) {
					match |= wanted.contains(str(t));
				}
				if (match) {
					answers.merge(str(c.get("userId")), 1, Integer::sum);
				}
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : s.table("users")) {
			String uid = str(u.get("uid"));
			boolean knows = answers.containsKey(uid) || (wanted.isEmpty() && !list(u, "questionCategories").isEmpty());
			for (Object t : list(u, "questionCategories")) {
				knows |= wanted.contains(str(t));
			}
			boolean fame = num(u.get("userType")) == 2 || num(u.get("authenticationStatus")) == 2;
			if (knows && !uid.equals(str(me.get("uid"))) && (!fameOnly || fame)) {
				rows.add(u);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return answers.getOrDefault(str(b.get("uid")), 0) - answers.getOrDefault(str(a.get("uid")), 0);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : page(rows, r.i("offset", 0), r.i("limit", 20))) {
			out.add(userView(u, me));
		}
		return rec("list", out);
	}

	private Map<String, Object> keywordUsers(Req r) {
		Map<String, Object> me = r.user();
		String key = r.need("content").toLowerCase();
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : s.table("users")) {
			String text = (u.get("userName") + " " + u.get("companyName") + " " + labelNames(u)).toLowerCase();
			if (!u.get("uid").equals(me.get("uid")) && text.contains(key)) {
				out.add(userView(u, me));
			}
		}
		return rec("list", page(out, r.i("offset", 0), r.i("limit", 20)));
	}

	private void invite(Map<String, Object> me, Map<String, Object> question, String invitor) {
		List<Object> invitors = list(question, "invitors");
		for (String uid : ids(invitor)) {
			if (user(uid) != null && !contains(invitors, uid) && !uid.equals(str(me.get("uid")))) {
				invitors.add(uid);
				invitedBy(question).put(uid, str(me.get("uid")));
				notify(uid, 3, me.get("userName") + "邀请你回答问题", me.get("uid"), question.get("forwardId"), null);
			}
		}
	}

	/** Who invited each invitee (uid to inviter uid); the seed invitees were invited by the asker. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> invitedBy(Map<String, Object> question) {
		if (!(question.get("invitedBy") instanceof Map)) {
			question.put("invitedBy", rec());
		}
		return (Map<String, Object>) question.get("invitedBy");
	}

	private Map<String, Object> saveQuestion(Req r) {
		Map<String, Object> me = r.user();
		List<Object> types = new ArrayList<Object>();
		for (String id : ids(r.need("questionType"))) {
			if (s.find("questionCategories", "id", id) == null) {
				throw new Req.Fail(Req.NOT_FOUND, "no question category " + id);
			}
			types.add(id);
		}
		String id = s.newId();
		Map<String, Object> q = s.insert("posts", rec("forwardId", id, "rootId", id, "userId", str(me.get("uid")),
				"type", 1, "resType", 3, "content", r.need("questionContent"), "imgs", pictures(r.str("imgs")),
				"questionType", types, "datetime", now()));
		invite(me, q, r.str("invitor"));
		return rec("forwardId", id);
	}

	/** The asker adds to the question, once. */
	private Map<String, Object> questionPlus(Req r) {
		Map<String, Object> q = root(post(r.need("forwardId")));
		if (num(q.get("resType")) != 3 || !r.uid().equals(str(q.get("userId")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "not your question");
		}
		if (q.get("plusContent") != null) {
			throw new Req.Fail(Req.ALREADY_EXISTS, "already added to");
		}
		q.put("plusContent", r.need("questionContent"));
		q.put("plusTime", now());
		list(q, "plusImgs").addAll(pictures(r.str("imgs")));
		return rec();
	}

	private Map<String, Object> friendInvite(Req r) {
		Map<String, Object> me = r.user();
		Map<String, Object> q = root(post(r.need("forwardId")));
		if (num(q.get("resType")) != 3) {
			throw new Req.Fail(Req.NOT_FOUND, "not a question");
		}
		invite(me, q, r.need("invitor"));
		return rec();
	}

	// ---- messages about my posts and comments ----

	/** kind: comment (on my posts), reply (to my comments) or forward (of my posts). */
	private Map<String, Object> messages(Req r, String kind) {
		Map<String, Object> me = r.user();
		String myId = str(me.get("uid"));
		String readKey = "read_" + kind;
		long readUntil = num(me.get(readKey));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (kind.equals("forward")) {
			for (Map<String, Object> p : s.table("posts")) {
				Map<String, Object> root = root(p);
				if (num(p.get("type")) == 2 && !truth(p.get("deleted")) && myId.equals(str(root.get("userId")))
						&& !myId.equals(str(p.get("userId")))) {
					rows.add(message(me, p.get("forwardId"), user(p.get("userId")), p.get("comment"),
							p.get("datetime"), root, null));
				}
			}
		} else {
			for (Map<String, Object> c : s.table("comments")) {
				if (truth(c.get("deleted")) || myId.equals(str(c.get("userId")))) {
					continue;
				}
				Map<String, Object> p = s.find("posts", "forwardId", c.get("forwardId"));
				boolean mine = kind.equals("comment") ? c.get("replyRootId") == null && p != null
						&& myId.equals(str(p.get("userId"))) : myId.equals(str(c.get("toUserId")));
				if (mine && p != null) {
					Map<String, Object> parent = s.find("comments", "commentId", c.get("replyParentId"));
					rows.add(message(me, c.get("commentId"), user(c.get("userId")), c.get("content"),
							c.get("createTime"), p, parent == null ? null : parent.get("content")));
				}
			}
		}
		if ("true".equals(r.str("unread"))) {
			rows = window(rows, "datetime", 0, readUntil);
		}
		me.put(readKey, now());
		return rec("list", page(window(rows, "datetime", r.num("minTime", 0), r.num("maxTime", 0)),
				r.i("offset", 0), r.i("limit", 20)));
	}

	private Map<String, Object> message(Map<String, Object> me, Object id, Map<String, Object> from, Object text,
			Object time, Map<String, Object> root, Object parentText) {
		Map<String, Object> v = rec("msgId", str(id), "comment", text == null ? "" : text, "datetime", time,
				"forwardId", str(root.get("forwardId")), "content", root.get("content"), "imgs",
				Json.write(list(root, "imgs"), null), "rootDelete", truth(root.get("deleted")), "resType",
				num(root.get("resType")), "userName", from == null ? "" : displayName(from, me.get("uid")));
		putUser(v, "fromUser", from, me.get("uid"));
		putUser(v, "rootUser", user(root.get("userId")), me.get("uid"));
		if (parentText != null) {
			v.put("commentParentComment", parentText);
		}
		for (String f : new String[] { "newsId", "catId", "newsTitle", "newsSummary", "newsIconUrl", "articleTitle" }) {
			if (root.get(f) != null) {
				v.put(f, str(root.get(f)));
			}
		}
		return v;
	}
}
