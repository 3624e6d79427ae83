// Part of the backend stand-in (see BackendServer): pig prices (newQuoted/ of PriceRO). Every
// price is a quote of a user for a city and a breed (1 内三元, 2 外三元, 3 土杂猪, as
// BonConstants.BreedType); averages and charts are computed from the quotes of the area asked
// for (city, else province, else all). At start the quotes of settings.priceSeries are laid out
// over its last days (one a day per city and breed, three over the last two weeks), from each
// city's base price.
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PriceArea extends Area {

	PriceArea(Store s) {
		super(s);
		seedQuotes();
	}

	@Override
	void register(Map<String, BackendServer.Handler> routes) {
		routes.put("newQuoted/priceDay", r -> {
			r.user();
			double[] day = dayAverages(s, r.i("cityId", 0), 0);
			return rec("nei", day[0], "wai", day[1], "tu", day[2], "time", (long) day[3]);
		});
		routes.put("newQuoted/getWeek", this::weeks);
		routes.put("newQuoted/getQuoteDetails", this::quoteDetails);
		routes.put("newQuoted/getPriceWeek", r -> compare(r, Calendar.DAY_OF_MONTH, 7, 1));
		routes.put("newQuoted/getPriceMonth", r -> compare(r, Calendar.DAY_OF_MONTH, 30, Math.max(1, r.i("interval", 1))));
		routes.put("newQuoted/getPriceYear", r -> compare(r, Calendar.MONTH, 12, 1));
		routes.put("newQuoted/getQuoteUserDetails", this::quoter);
		routes.put("newQuoted/quotedShareUrl", r -> {
			r.user();
			return rec("quotedShareUrl", "{base}page/price");
		});
		routes.put("newQuoted/addTopDown", this::vote);
		routes.put("newQuoted/addQuotedPrice", this::addQuote);
	}

	@SuppressWarnings("unchecked")
	private void seedQuotes() {
		Map<String, Object> series = (Map<String, Object>) s.settings.get("priceSeries");
		if (series == null) {
			return;
		}
		List<Object> quoters = (List<Object>) series.get("quoters");
		long now = now();
		for (int day = (int) num(series.get("days")) - 1; day >= 0; day--) {
			for (Object o : (List<Object>) series.get("cities")) {
				Map<String, Object> c = (Map<String, Object>) o;
				int cityId = (int) num(c.get("cityId"));
				Map<String, Object> city = s.find("cities", "id", cityId);
				String[] bases = { "nei", "wai", "tu" };
				for (int breed = 1; breed <= 3; breed++) {
					// One quote a day, three over the last two weeks, so a day's list has several.
					for (int k = 0; k < (day < 14 ? 3 : 1); k++) {
						double price = dbl(c.get(bases[breed - 1])) + 1.8 * Math.sin(2 * Math.PI * day / 180.0 + cityId)
								+ 0.4 * Math.sin(2 * Math.PI * day / 9.0 + breed) + 0.15 * k;
						Object uid = quoters.get((day + cityId + breed + k) % quoters.size());
						s.insert("quotes", rec("id", s.newId(), "userId", str(uid), "cityId", cityId, "provId",
								city == null ? 0 : num(city.get("provId")), "breedId", breed, "price",
								Math.round(price * 100) / 100.0, "time",
								now - day * Store.DAY - (breed * 10 + cityId % 7 + 40 * k + 1) * Store.MINUTE, "top",
								(day + breed + k) % 4, "down", (day * 7 + cityId + k) % 3, "keepCollect", 1 + (day + k) % 2,
								"desc", k == 1 ? "现货充足" : "", "status", 1));
					}
				}
			}
		}
	}

	/** Valid quotes of the area (cityId, else provId, else all), of a breed when above 0. */
	private static List<Map<String, Object>> area(Store s, long cityId, long provId, int breed) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : s.table("quotes")) {
			if (num(q.get("status")) == 1 && (breed <= 0 || num(q.get("breedId")) == breed)
					&& (cityId > 0 ? num(q.get("cityId")) == cityId : provId <= 0 || num(q.get("provId")) == provId)) {
				out.add(q);
			}
		}
		return out;
	}

	/** The city's quotes; when it has none, its province's; when that has none, all. */
	private static List<Map<String, Object>> cityOrWider(Store s, long cityId, long provId, int breed) {
		List<Map<String, Object>> rows = area(s, cityId, provId, breed);
		if (rows.isEmpty() && cityId > 0) {
			Map<String, Object> city = s.find("cities", "id", cityId);
			rows = area(s, 0, city == null ? provId : num(city.get("provId")), breed);
		}
		return rows.isEmpty() ? area(s, 0, 0, breed) : rows;
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The newest day (at most the day of time, now when 0) that has quotes among rows. */
	private static long latestDay(List<Map<String, Object>> rows, long time) {
		long limit = dayStart(time > 0 ? time : now()) + Store.DAY;
		long best = 0;
		for (Map<String, Object> q : rows) {
			long t = num(q.get("time"));
			if (t < limit && t > best) {
				best = t;
			}
		}
		return best == 0 ? dayStart(time > 0 ? time : now()) : dayStart(best);
	}

	private static double average(List<Map<String, Object>> rows, long from, long to, int breed) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> q : rows) {
			long t = num(q.get("time"));
			if (t >= from && t < to && (breed <= 0 || num(q.get("breedId")) == breed)) {
				sum += dbl(q.get("price"));
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum / n * 100) / 100.0;
	}

	/** {nei, wai, tu, day} of the newest quoted day up to time (0 = now) for the city. */
	static double[] dayAverages(Store s, long cityId, long time) {
		List<Map<String, Object>> rows = cityOrWider(s, cityId, 0, 0);
		long day = latestDay(rows, time);
		return new double[] { average(rows, day, day + Store.DAY, 1), average(rows, day, day + Store.DAY, 2),
				average(rows, day, day + Store.DAY, 3), day };
	}

	/** start (axis minimum), middle (number of axis steps), end (axis maximum) over the points. */
	private static void putAxis(Map<String, Object> reply, List<List<Object>> series) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (List<Object> points : series) {
			for (Object p : points) {
				double avg = dbl(((Map<?, ?>) p).get("avg"));
				min = Math.min(min, avg);
				max = Math.max(max, avg);
			}
		}
		int start = min == Double.MAX_VALUE ? 0 : Math.max(0, (int) Math.floor(min) - 1);
		int end = max == -Double.MAX_VALUE ? 1 : (int) Math.ceil(max) + 1;
		reply.put("start", start);
		reply.put("middle", Math.max(1, end - start));
		reply.put("end", end);
	}

	/** Weekly averages of each breed over the interval weeks up to time (0 = now), oldest first. */
	private Map<String, Object> weeks(Req r) {
		r.user();
		List<Map<String, Object>> rows = cityOrWider(s, r.num("cityId", 0), r.num("provId", 0), 0);
		long end = dayStart(r.num("time", 0) > 0 ? r.num("time", 0) : now()) + Store.DAY;
		int weeks = Math.max(1, r.i("interval", 27));
		List<List<Object>> series = new ArrayList<List<Object>>();
		for (int breed = 1; breed <= 3; breed++) {
			List<Object> points = new ArrayList<Object>();
			for (int w = weeks - 1; w >= 0; w--) {
				long from = end - (w + 1) * 7 * Store.DAY;
				double avg = average(rows, from, from + 7 * Store.DAY, breed);
				if (avg > 0) {
					points.add(rec("time", from, "avg", avg));
				}
			}
			series.add(points);
		}
		Map<String, Object> reply = rec("neiList", series.get(0), "waiList", series.get(1), "tuList", series.get(2));
		putAxis(reply, series);
		return reply;
	}

	/**
	 * The breed's averages over the period ending at time (0 = now) and over the one before it:
	 * count buckets of step units of field (days or months), oldest first.
	 */
	private Map<String, Object> compare(Req r, int field, int count, int step) {
		r.user();
		int breed = r.i("breedId", 1);
		List<Map<String, Object>> rows = cityOrWider(s, r.num("cityId", 0), r.num("provId", 0), breed);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(dayStart(r.num("time", 0) > 0 ? r.num("time", 0) : now()));
		if (field == Calendar.MONTH) {
			end.set(Calendar.DAY_OF_MONTH, 1);
		}
		end.add(field, 1);
		List<List<Object>> series = new ArrayList<List<Object>>();
		int buckets = Math.max(1, count / step);
		for (int period = 0; period < 2; period++) {
			List<Object> points = new ArrayList<Object>();
			for (int b = buckets - 1; b >= 0; b--) {
				Calendar to = (Calendar) end.clone();
				to.add(field, -(period * buckets + b) * step);
				Calendar from = (Calendar) to.clone();
				from.add(field, -step);
				double avg = average(rows, from.getTimeInMillis(), to.getTimeInMillis(), breed);
				if (avg > 0) {
					points.add(rec("time", from.getTimeInMillis(), "avg", avg));
				}
			}
			series.add(points);
		}
		Map<String, Object> reply = rec("currentList", series.get(0), "previousList", series.get(1));
		putAxis(reply, series);
		return reply;
	}

	private Map<String, Integer> quoteCounts() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (Map<String, Object> q : s.table("quotes")) {
			counts.merge(str(q.get("userId")), 1, Integer::sum);
		}
		return counts;
	}

	/** The quotes of one day (the newest quoted day up to time) for the area and breed. */
	private Map<String, Object> quoteDetails(Req r) {
		r.user();
		List<Map<String, Object>> rows = cityOrWider(s, r.num("cityId", 0), r.num("provId", 0), r.i("breedId", 0));
		long day = latestDay(rows, r.num("time", 0));
		List<Map<String, Object>> that = window(rows, "time", day + Store.DAY, day - 1);
		Map<String, Integer> counts = quoteCounts();
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> q : page(that, 0, r.i("limit", 50))) {
			Map<String, Object> u = user(q.get("userId"));
			out.add(rec("id", str(q.get("id")), "nameNike", u == null ? "" : u.get("userName"), "price",
					dbl(q.get("price")), "time", num(q.get("time")), "recordCount",
					str(counts.getOrDefault(str(q.get("userId")), 0)), "top", str(num(q.get("top"))), "down",
					str(num(q.get("down"))), "userId", str(q.get("userId")), "optionId",
					u == null ? "" : str(u.get("optionId")), "desc", q.get("desc") == null ? "" : q.get("desc")));
		}
		return rec("quoteList", out);
	}

	private Map<String, Object> quoter(Req r) {
		r.user();
		Map<String, Object> u = needUser(r.need("userId"));
		int valid = 0;
		int all = 0;
		for (Map<String, Object> q : s.where("quotes", "userId", u.get("uid"))) {
			all++;
			valid += num(q.get("status")) == 1 ? 1 : 0;
		}
		return rec("optionId", str(u.get("optionId")), "recordCount", all, "validCount", valid, "nameNike",
				u.get("userName"), "userNumber", str(u.get("uid")), "mobile", u.get("mobile"), "companyName",
				u.get("companyName"), "companyDuty", u.get("companyDuty"), "address", u.get("address"));
	}

	/** isTd 1 votes a quote up, 2 down; once per user and quote. */
	private Map<String, Object> vote(Req r) {
		String me = r.uid();
		Map<String, Object> q = s.find("quotes", "id", r.need("quoteId"));
		if (q == null) {
			throw new Req.Fail(Req.NOT_FOUND, "no such quote");
		}
		for (Map<String, Object> v : s.where("quoteVotes", "quoteId", q.get("id"))) {
			if (me.equals(str(v.get("uid")))) {
				throw new Req.Fail(Req.ALREADY_EXISTS, "already voted");
			}
		}
		String field = r.i("isTd", 1) == 2 ? "down" : "top";
		q.put(field, num(q.get(field)) + 1);
		s.insert("quoteVotes", rec("quoteId", q.get("id"), "uid", me, "isTd", r.i("isTd", 1), "time", now()));
		return rec();
	}

	/**
	 * typeData: [{codeDicId (breed), price, city}], prices 1 to 99; each becomes a quote, kept for
	 * review (status 0) until approved, so it counts for its quoter but is not shown yet.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> addQuote(Req r) {
		Map<String, Object> me = r.user();
		if (r.str("userId") != null && !r.str("userId").equals(str(me.get("uid")))) {
			throw new Req.Fail(Req.NOT_ALLOWED, "userId is not the caller");
		}
		List<Object> entries = (List<Object>) Json.parse(r.need("typeData"));
		List<Map<String, Object>> quotes = new ArrayList<Map<String, Object>>();
		for (Object o : entries) {
			Map<String, Object> e = (Map<String, Object>) o;
			if (str(e.get("price")) == null || str(e.get("price")).trim().isEmpty()) {
				continue;
			}
			double price = dbl(e.get("price"));
			long breed = num(e.get("codeDicId"));
			Map<String, Object> city = s.find("cities", "id", e.get("city"));
			if (price < 1 || price > 99 || breed < 1 || breed > 3 || city == null) {
				throw new Req.Fail(Req.NOT_ALLOWED, "bad price, breed or city");
			}
			quotes.add(rec("id", s.newId(), "userId", str(me.get("uid")), "cityId", num(city.get("id")), "provId",
					num(city.get("provId")), "breedId", breed, "price", Math.round(price * 100) / 100.0, "time", now(),
					"top", 0, "down", 0, "keepCollect", r.i("keepCollect", 1), "desc", r.str("desc", ""), "status", 0));
		}
		if (quotes.isEmpty()) {
			throw new Req.Fail(Req.MISSING, "no price");
		}
		s.table("quotes").addAll(quotes);
		if (r.str("option") != null) {
			me.put("optionId", r.str("option"));
		}
		return rec();
	}
}
