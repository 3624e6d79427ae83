// Part of the backend stand-in (see BackendServer): the five supplier malls (MallFeed/,
// MallEquipment/, MallVeterinary/, MallAdditive/, MallPig/ of the *MallRO classes), mallCommon/
// and logo/ of MallRO. Suppliers of all malls share one table, so ids are unique across malls;
// mallType follows BonConstants.SearchConditionType (1 boar, 2 devices, 3 additive, 4 feed,
// 5 medicine). A supplier with a parentId is a branch of that supplier.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MallArea extends Area {

	/** mallType, namespace, list, VIP detail, normal detail, branches, id parameter. */
	private static final String[][] MALLS = {
			{ "1", "MallPig", "queryPigList", "pigDetail", "pigDetailNoVip", "queryPigBranch", "pigId" },
			{ "2", "MallEquipment", "queryDeviceList", "queryDeviceDetail", "queryDeviceDetailNoVip",
					"queryDeviceBranch", "deviceId" },
			{ "3", "MallAdditive", "queryAdditiveList", "queryAdditiveDetail", "queryAdditiveDetailNoVip",
					"queryAdditiveBranch", "additiveId" },
			{ "4", "MallFeed", "queryFeedList", "feedDetail", "feedDetailNoVip", "queryFeedBranch", "feedId" },
			{ "5", "MallVeterinary", "queryVeterinaryList", "queryVeterinaryDetail", "queryVeterinaryDetailNoVip",
					"queryVeterinaryBranch", "veterinaryId" } };

	/** The list filters: a supplier field each, matched by category id (or its parent's). */
	private static final String[] FILTERS = { "codeId", "parameter1", "parameter2", "breedId", "strainId" };

	MallArea(Store s) {
		super(s);
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		for (final String[] m : MALLS) {
			final int type = Integer.parseInt(m[0]);
			routes.put(m[1] + "/" + m[2], r -> list(r, type));
			routes.put(m[1] + "/" + m[3], r -> {
				r.user();
				return rec("pigDetail", vipDetail(supplier(r.need(m[6]), type)));
			});
			routes.put(m[1] + "/" + m[4], r -> {
				r.user();
				return rec("pigDetail", normalDetail(supplier(r.need(m[6]), type)));
			});
			routes.put(m[1] + "/" + m[5], r -> {
				r.user();
				List<Object> out = new ArrayList<Object>();
				for (Map<String, Object> c : s.where("suppliers", "parentId", r.need("parentId"))) {
					out.add(brief(c));
				}
				return rec("list", out);
			});
		}
		routes.put("mallCommon/getUpdateTime", r -> rec("lastUpdateTime",
				latest(r.i("type", 1) == 2 ? mainAds() : s.table("mallCategories"))));
		routes.put("mallCommon/getCategoryList", this::categories);
		routes.put("mallCommon/queryProductList", this::products);
		routes.put("mallCommon/getProductDetail", r -> {
			r.user();
			Map<String, Object> p = s.find("products", "productId", r.need("productId"));
			if (p == null) {
				throw new Req.Fail(Req.NOT_FOUND, "no such product");
			}
			return rec("productDetail", "<h3>" + escape(str(p.get("productName"))) + "</h3><img src=\""
					+ p.get("ImgBigUrl") + "\"/><p>" + escape(str(p.get("descrip"))) + "</p>"
					+ (p.get("productDetail") == null ? "" : p.get("productDetail")));
		});
		routes.put("mallCommon/queryPigContactDetail", this::contactCard);
		routes.put("mallCommon/queryPigDetailType", this::detailText);
		routes.put("mallCommon/mallUpdateItem", this::newToday);
		routes.put("mallCommon/getSimpleMallEnterpriseInfo", this::byName);
		routes.put("logo/getMainAdUrl", this::ads);
	}

	private Map<String, Object> supplier(String id, int type) {
		Map<String, Object> c = s.find("suppliers", "id", id);
		if (c == null || (type != 0 && num(c.get("mallType")) != type)) {
			throw new Req.Fail(Req.NOT_FOUND, "no such supplier");
		}
		return c;
	}

	/** A list item (ShopSummary2, CompanyInfo, CompanyBrief...). */
	private Map<String, Object> brief(Map<String, Object> c) {
		return rec("id", num(c.get("id")), "logo", c.get("logo"), "name", c.get("name"), "summary", c.get("summary"),
				"address", c.get("address"), "productIntroduce", c.get("productIntroduce"), "browseNumber",
				num(c.get("browseNumber")), "vip", num(c.get("vip")), "verification", num(c.get("verification")),
				"CSGIP", num(c.get("CSGIP")));
	}

	/** True when the supplier's field is the category id, or a child of it. */
	private boolean matches(Map<String, Object> c, String field, String id) {
		String value = str(c.get(field));
		if (id.equals(value)) {
			return true;
		}
		Map<String, Object> category = s.find("mallCategories", "id", value);
		return category != null && id.equals(str(category.get("parentId")));
	}

	/** Main suppliers (not branches) of the mall, filtered; VIPs first, then by visits. */
	private Map<String, Object> list(Req r, int type) {
		r.user();
		String name = r.str("name");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.where("suppliers", "mallType", type)) {
			boolean ok = num(c.get("parentId")) == 0;
			ok &= name == null || str(c.get("name")).replace("^", "").contains(name)
					|| str(c.get("productIntroduce")).contains(name);
			for (String f : FILTERS) {
				String want = r.str(f);
				ok &= want == null || want.equals("0") || matches(c, f, want);
			}
			if (ok) {
				rows.add(c);
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				long ka = num(a.get("vip")) * 1000000 + num(a.get("browseNumber"));
				long kb = num(b.get("vip")) * 1000000 + num(b.get("browseNumber"));
				return Long.compare(kb, ka);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : pageIndex(rows, r.i("pageIndex", 1), r.i("limit", 20))) {
			out.add(brief(c));
		}
		return rec("list", out);
	}

	private List<Map<String, Object>> productsOf(Object supplierId) {
		return s.where("products", "supplierId", supplierId);
	}

	/** Fields both details share; a visit counts on browseNumber. */
	private Map<String, Object> detail(Map<String, Object> c) {
		c.put("browseNumber", num(c.get("browseNumber")) + 1);
		List<Object> resources = new ArrayList<Object>();
		for (Map<String, Object> res : s.where("resources", "supplierId", c.get("id"))) {
			resources.add(rec("resourceId", num(res.get("resourceId")), "resourceName", res.get("resourceName"),
					"resourceUrl", res.get("resourceUrl"), "descrip", res.get("descrip"), "adUrl", res.get("adUrl")));
		}
		boolean branches = !s.where("suppliers", "parentId", c.get("id")).isEmpty();
		return rec("id", num(c.get("id")), "parentId", num(c.get("parentId")), "name", c.get("name"), "logo",
				c.get("logo"), "summary", c.get("summary"), "adImg", c.get("adImg"), "vip", num(c.get("vip")),
				"verification", num(c.get("verification")), "CSGIP", num(c.get("CSGIP")), "weiUrl", c.get("weiUrl"),
				"contactFlag", s.where("supplierContacts", "supplierId", c.get("id")).isEmpty() ? 0 : 1, "eFlag",
				branches ? 1 : 0, "shareUrl", "{base}page/supplier?id=" + c.get("id"), "resourceList", resources);
	}

	private Map<String, Object> productView(Map<String, Object> p) {
		return rec("productId", num(p.get("productId")), "productName", p.get("productName"), "ImgBigUrl",
				p.get("ImgBigUrl"), "ImgMidUrl", p.get("ImgMidUrl"), "ImgSmallUrl", p.get("ImgSmallUrl"), "descrip",
				p.get("descrip"));
	}

	private Map<String, Object> vipDetail(Map<String, Object> c) {
		Map<String, Object> v = detail(c);
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> p : page(productsOf(c.get("id")), 0, 3)) {
			products.add(productView(p));
		}
		v.put("productListCount", productsOf(c.get("id")).size());
		v.put("productList", products);
		return v;
	}

	private Map<String, Object> normalDetail(Map<String, Object> c) {
		Map<String, Object> v = detail(c);
		v.put("adUrl", c.get("adUrl"));
		v.put("address", c.get("address"));
		v.put("productIntroduce", c.get("productIntroduce"));
		v.put("productCount", productsOf(c.get("id")).size());
		List<Object> contacts = new ArrayList<Object>();
		for (Map<String, Object> k : s.where("supplierContacts", "supplierId", c.get("id"))) {
			Map<String, Object> kv = rec("id", num(k.get("id")));
			for (String f : new String[] { "name", "address", "tel1", "tel2", "tel3", "mobile1", "mobile2", "mobile3",
					"cService", "qq", "email" }) {
				kv.put(f, k.get(f) == null ? "" : str(k.get(f)));
			}
			contacts.add(kv);
		}
		v.put("contactList", contacts);
		if (c.get("latitude") != null) {
			v.put("latitude", dbl(c.get("latitude")));
			v.put("longitude", dbl(c.get("longitude")));
		}
		v.put("shareImgUrl", c.get("logo"));
		return v;
	}

	private Map<String, Object> products(Req r) {
		r.user();
		Map<String, Object> c = supplier(r.need("pigId"), 0);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> p : pageIndex(productsOf(c.get("id")), r.i("pageIndex", 1), r.i("limit", 50))) {
			out.add(productView(p));
		}
		return rec("list", out);
	}

	private Map<String, Object> contactCard(Req r) {
		r.user();
		Map<String, Object> c = supplier(r.need("pigId"), 0);
		List<Object> people = new ArrayList<Object>();
		String tel = "";
		for (Map<String, Object> k : s.where("supplierContacts", "supplierId", c.get("id"))) {
			people.add(rec("contactName", k.get("name"), "contactTel", k.get("tel1") == null ? "" : k.get("tel1"),
					"mobile", k.get("mobile1") == null ? "" : k.get("mobile1")));
			if (tel.isEmpty() && k.get("tel1") != null) {
				tel = str(k.get("tel1"));
			}
		}
		return rec("logo", c.get("logo"), "name", c.get("name"), "tel", tel, "address", c.get("address"),
				"imgMapUrl", "{base}img/map-" + c.get("id") + ".png", "latitude", dbl(c.get("latitude")), "longitude",
				dbl(c.get("longitude")), "list", people);
	}

	/** type 1 detail, 2 qualification, 3 honor, 4 companyShow (HTML kept on the supplier). */
	private Map<String, Object> detailText(Req r) {
		r.user();
		Map<String, Object> c = supplier(r.need("pigId"), 0);
		String[] keys = { "detail", "qualification", "honor", "companyShow" };
		int type = r.i("type", 1);
		String key = keys[type >= 1 && type <= 4 ? type - 1 : 0];
		return rec(key, c.get(key) == null ? "" : c.get(key));
	}

	/** Suppliers of the mall added since midnight. */
	private Map<String, Object> newToday(Req r) {
		r.user();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int count = 0;
		for (Map<String, Object> c : s.where("suppliers", "mallType", r.need("mallType"))) {
			if (num(c.get("createTime")) >= cal.getTimeInMillis()) {
				count++;
			}
		}
		return rec("count", count);
	}

	/** companyId 0 when no supplier has that name (the app then offers customer service). */
	private Map<String, Object> byName(Req r) {
		r.user();
		String name = r.need("companyName");
		for (Map<String, Object> c : s.table("suppliers")) {
			if (str(c.get("name")).replace("^", "").equals(name)) {
				return rec("companyId", num(c.get("id")), "companyType", num(c.get("vip")), "mallType",
						num(c.get("mallType")));
			}
		}
		return rec("companyId", 0, "companyType", 0, "mallType", 0);
	}

	private static long latest(List<Map<String, Object>> rows) {
		long t = 0;
		for (Map<String, Object> row : rows) {
			t = Math.max(t, num(row.get("updateTime")));
		}
		return t;
	}

	/** Every category when the client's copy (time) is older than the newest change, else none. */
	private Map<String, Object> categories(Req r) {
		List<Object> out = new ArrayList<Object>();
		if (r.num("time", 0) < latest(s.table("mallCategories"))) {
			for (Map<String, Object> c : s.table("mallCategories")) {
				out.add(rec("id", num(c.get("id")), "name", c.get("name"), "type", num(c.get("type")), "parentId",
						num(c.get("parentId")), "flag", num(c.get("flag"))));
			}
		}
		return rec("list", out);
	}

	private List<Map<String, Object>> mainAds() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ad : s.table("ads")) {
			if ("main".equals(ad.get("place")) && (ad.get("endTime") == null || num(ad.get("endTime")) > now())) {
				out.add(ad);
			}
		}
		return out;
	}

	/** The running main banners (the client replaces its copy with them) and their newest change. */
	private Map<String, Object> ads(Req r) {
		r.user();
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> ad : mainAds()) {
			out.add(rec("name", ad.get("name"), "url", ad.get("url"), "adUrl", ad.get("adUrl")));
		}
		return rec("list", out, "maxTime", Math.max(latest(mainAds()), r.num("time", 0)));
	}
}
