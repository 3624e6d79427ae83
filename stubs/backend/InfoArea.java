// Part of the backend stand-in (see BackendServer): exhibitions (exhibition/ of ExhibitionRO),
// news (news/ of NewsRO and NewsDetailRO, with the app-update check) and the web pages the share
// links open (page/news, page/exhibition, page/supplier, page/price).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class InfoArea extends Area {

	InfoArea(Store s) {
		super(s);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("exhibition/list", this::exhibitions);
		routes.put("exhibition/intro", r -> {
			r.user();
			return exhibitionView(exhibition(r.need("exhibitionId")), true);
		});
		routes.put("news/getCategoryList", this::channels);
		routes.put("news/getNewsList", this::newsList);
		routes.put("news/getNewsDetail", this::newsDetail);
		routes.put("news/getHomeData", this::homeData);
		routes.put("page/news", r -> {
			Map<String, Object> a = s.find("newsArticles", "id", r.need("id"));
			if (a == null) {
				throw new Req.Fail(Req.NOT_FOUND, "no such article");
			}
			return html(str(a.get("title")), escape(str(a.get("summary"))), str(a.get("content")));
		});
		routes.put("page/exhibition", r -> {
			Map<String, Object> e = exhibition(r.need("id"));
			return html(str(e.get("name")), escape(str(e.get("address"))), str(e.get("intro")));
		});
		routes.put("page/supplier", r -> {
			Map<String, Object> c = s.find("suppliers", "id", r.need("id"));
			if (c == null) {
				throw new Req.Fail(Req.NOT_FOUND, "no such supplier");
			}
			return html(str(c.get("name")).replace("^", ""), escape(str(c.get("summary"))), str(c.get("detail")));
		});
		routes.put("page/price", r -> {
			Map<String, Object> city = s.find("cities", "id", r.need("cityId"));
			double[] day = PriceArea.dayAverages(s, r.i("cityId", 0), r.num("time", 0));
			return html((city == null ? "" : city.get("name")) + " 今日猪价",
					"内三元 " + day[0] + " 元/公斤", "外三元 " + day[1] + " 元/公斤", "土杂猪 " + day[2] + " 元/公斤");
		});
	}

	// ---- exhibitions ----

	private Map<String, Object> exhibition(String id) {
		Map<String, Object> e = s.find("exhibitions", "id", id);
		if (e == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no such exhibition");
		}
		return e;
	}

	private Map<String, Object> exhibitionView(Map<String, Object> e, boolean full) {
		Map<String, Object> v = rec();
		for (String f : new String[] { "id", "name", "address", "imgUrl", "iconUrl", "logoPath", "dues",
				"pavilionName", "sourceUrl", "host", "unit" }) {
			if (e.get(f) != null) {
				v.put(f, str(e.get(f)));
			}
		}
		for (String f : new String[] { "sourceType", "template", "exhibitionType", "orderId", "top", "startTime",
				"endTime", "createTime" }) {
			v.put(f, num(e.get(f)));
		}
		if (full) {
			for (String f : new String[] { "intro", "exhibit", "contactInfo", "schedule", "scienceDay", "hotspot",
					"traffic", "hotel", "travel" }) {
				v.put(f, e.get(f) == null ? "" : str(e.get(f)));
			}
			String page = "{base}page/exhibition?id=" + e.get("id");
			v.put("longUrl", page);
			v.put("shortUrl", shortLink(page));
			v.put("imgs", list(e, "imgs"));
		}
		return v;
	}

	/** Upcoming and running ones first (soonest first), then past ones; slides on page 1 only. */
	private Map<String, Object> exhibitions(Req r) {
		r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("exhibitions"));
		final long now = now();
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				boolean pa = num(a.get("endTime")) < now;
				boolean pb = num(b.get("endTime")) < now;
				if (pa != pb) {
					return pa ? 1 : -1;
				}
				return pa ? Long.compare(num(b.get("startTime")), num(a.get("startTime")))
						: Long.compare(num(a.get("startTime")), num(b.get("startTime")));
			}
		});
		List<Object> all = new ArrayList<Object>();
		List<Object> slides = new ArrayList<Object>();
		int pageIndex = r.i("pageIndex", 1);
		for (Map<String, Object> e : pageIndex(rows, pageIndex, r.i("limit", 10))) {
			all.add(exhibitionView(e, false));
		}
		if (pageIndex <= 1) {
			for (Map<String, Object> e : rows) {
				if (truth(e.get("slide"))) {
					slides.add(exhibitionView(e, false));
				}
			}
		}
		return rec("allList", all, "slideList", slides);
	}

	// ---- news ----

	private Map<String, Object> channels(Req r) {
		r.user();
		long time = 0;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(s.table("newsChannels"));
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(a.get("position")), num(b.get("position")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			time = Math.max(time, num(c.get("updateTime")));
			out.add(rec("typeId", str(c.get("typeId")), "name", c.get("name"), "lock", num(c.get("lock")),
					"position", num(c.get("position")), "isTop", num(c.get("isTop"))));
		}
		return rec("list", out, "time", time);
	}

	/** The hidden stream post that carries the article's comments and forwards. */
	private Map<String, Object> newsPost(Map<String, Object> a) {
		for (Map<String, Object> p : s.where("posts", "newsId", a.get("id"))) {
			if (num(p.get("type")) == 1) {
				return p;
			}
		}
		String id = s.newId();
		return s.insert("posts", rec("forwardId", id, "rootId", id, "userId", s.settings.get("newsUserId"), "type", 1,
				"resType", 2, "hidden", true, "content", a.get("title"), "newsId", str(a.get("id")), "catId",
				str(a.get("catId")), "newsTitle", a.get("title"), "newsSummary", a.get("summary"), "newsIconUrl",
				a.get("iconUrl"), "datetime", a.get("createTime")));
	}

	private int commentCount(Map<String, Object> post) {
		int n = 0;
		for (Map<String, Object> c : s.where("comments", "forwardId", post.get("forwardId"))) {
			if (!truth(c.get("deleted"))) {
				n++;
			}
		}
		return n;
	}

	/** Headline items (top 1) come on the first page only; startTime pages to older items. */
	private Map<String, Object> newsList(Req r) {
		r.user();
		String catId = r.need("catId");
		long startTime = r.num("startTime", 0);
		List<Map<String, Object>> tops = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rest = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.where("newsArticles", "catId", catId)) {
			(num(a.get("top")) == 1 ? tops : rest).add(a);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (startTime <= 0) {
			newestFirst(tops, "createTime");
			rows.addAll(tops);
		}
		rows.addAll(page(window(rest, "createTime", startTime, 0), 0, r.i("limit", 20)));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : rows) {
			Map<String, Object> v = rec("id", str(a.get("id")), "title", a.get("title"), "summary", a.get("summary"),
					"iconUrl", a.get("iconUrl"), "top", num(a.get("top")), "subject", num(a.get("subject")),
					"createTime", num(a.get("createTime")), "updateTime", num(a.get("updateTime")), "countComment",
					commentCount(newsPost(a)), "isOpenBlank", num(a.get("isOpenBlank")));
			for (String f : new String[] { "imgUrl", "iconAdUrl", "adTitle", "adImgUrl", "adUrl" }) {
				if (a.get(f) != null) {
					v.put(f, a.get(f));
				}
			}
			v.put("isAd", a.get("adUrl") != null ? 1 : 0);
			out.add(v);
		}
		return rec("list", out);
	}

	/** An unknown article answers errorCode 110, on which the app drops it. */
	private Map<String, Object> newsDetail(Req r) {
		r.user();
		Map<String, Object> a = s.find("newsArticles", "id", r.need("newsId"));
		if (a == null) {
			throw new Req.Fail(110, "news item gone");
		}
		Map<String, Object> post = newsPost(a);
		String page = "{base}page/news?id=" + a.get("id");
		Map<String, Object> v = rec("id", str(a.get("id")), "title", a.get("title"), "summary", a.get("summary"),
				"from", a.get("from"), "time", num(a.get("createTime")), "content", a.get("content"), "canComment",
				num(a.get("canComment")), "wapUrl", page, "shortUrl", shortLink(page), "forwardId",
				str(post.get("forwardId")), "rootId", str(post.get("forwardId")), "commentNum", commentCount(post),
				"imgs", list(a, "imgs"), "iconUrl", a.get("iconUrl"));
		for (Map<String, Object> ad : s.table("ads")) {
			if ("news".equals(ad.get("place"))) {
				v.put("adId", str(ad.get("id")));
				v.put("adTitle", ad.get("name"));
				v.put("adIconUrl", ad.get("url"));
				v.put("adUrl", ad.get("adUrl"));
			}
		}
		return v;
	}

	/** The newest app version when it is above versionCode; focus when one in between is forced. */
	private Map<String, Object> homeData(Req r) {
		int mine = r.i("versionCode", 0);
		Map<String, Object> latest = null;
		boolean forced = false;
		for (Map<String, Object> v : s.table("appVersions")) {
			if (num(v.get("versionCode")) > mine) {
				forced |= truth(v.get("focus"));
				if (latest == null || num(v.get("versionCode")) > num(latest.get("versionCode"))) {
					latest = v;
				}
			}
		}
		if (latest == null) {
			return rec();
		}
		return rec("url", latest.get("url"), "title", latest.get("title"), "desc", latest.get("desc"), "focus",
				String.valueOf(forced), "versionCode", num(latest.get("versionCode")), "time",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(num(latest.get("time")))));
	}
}
