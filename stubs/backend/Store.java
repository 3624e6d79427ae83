// Part of the backend stand-in (see BackendServer): the data it keeps. Every list is a table of
// records (maps from field name to value); the tables start from data.json and every call that
// writes changes them in memory. Also kept here: the tokens handed out at login, the codes sent
// by "SMS" and the uploaded files.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

	static final long MINUTE = 60 * 1000L;
	static final long HOUR = 60 * MINUTE;
	static final long DAY = 24 * HOUR;

	final Map<String, Object> settings = new LinkedHashMap<String, Object>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	/** token → {uid, expiry time}, and refresh token → uid */
	private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	/** mobile → the last code sent to it */
	final Map<String, String> sentCodes = new HashMap<String, String>();
	/** file id → [name, bytes] */
	final Map<String, Object[]> files = new HashMap<String, Object[]>();
	private long nextId = 100000;

	/**
	 * Reads the data file: "settings" is an object, every other key an array of records. A
	 * string "@-3d", "@-5h", "@-30m" or "@now" is a time relative to the start, in milliseconds.
	 */
	@SuppressWarnings("unchecked")
	static Store load(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		Map<String, Object> data = (Map<String, Object>) resolveTimes(
				Json.parse(buf.toString(StandardCharsets.UTF_8)), System.currentTimeMillis());
		Store store = new Store();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (e.getValue() instanceof Map) {
				store.settings.putAll((Map<String, Object>) e.getValue());
			} else {
				List<Map<String, Object>> rows = store.table(e.getKey());
				for (Object row : (List<Object>) e.getValue()) {
					rows.add((Map<String, Object>) row);
				}
			}
		}
		return store;
	}

	@SuppressWarnings("unchecked")
	private static Object resolveTimes(Object value, long now) {
		if (value instanceof String && ((String) value).startsWith("@")) {
			String s = (String) value;
			if (s.equals("@now")) {
				return now;
			}
			char unit = s.charAt(s.length() - 1);
			long amount = Long.parseLong(s.substring(1, s.length() - 1));
			return now + amount * (unit == 'd' ? DAY : unit == 'h' ? HOUR : MINUTE);
		}
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				e.setValue(resolveTimes(e.getValue(), now));
			}
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, resolveTimes(list.get(i), now));
			}
		}
		return value;
	}

	/**
	 * Takes the state of a freshly loaded store (the tests' reset between tests); new ids keep
	 * counting up, so that no id of an earlier test is handed out again.
	 */
	void replaceWith(Store fresh) {
		settings.clear();
		settings.putAll(fresh.settings);
		tables.clear();
		tables.putAll(fresh.tables);
		tokens.clear();
		refreshTokens.clear();
		sentCodes.clear();
		files.clear();
		nextId = Math.max(nextId, fresh.nextId);
	}

	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first record whose field, as text, equals value; null when none does. */
	Map<String, Object> find(String table, String field, Object value) {
		if (value == null) {
			return null;
		}
		for (Map<String, Object> row : table(table)) {
			if (value.toString().equals(String.valueOf(row.get(field)))) {
				return row;
			}
		}
		return null;
	}

	List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (value != null && value.toString().equals(String.valueOf(row.get(field)))) {
				result.add(row);
			}
		}
		return result;
	}

	Map<String, Object> insert(String table, Map<String, Object> row) {
		table(table).add(row);
		return row;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** Hands out a new token pair for uid, the token good for lifeSeconds: {token, refreshToken}. */
	String[] issueTokens(String uid, long lifeSeconds) {
		String token = UUID.randomUUID().toString().replace("-", "");
		String refresh = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Object[] { uid, System.currentTimeMillis() + lifeSeconds * 1000 });
		refreshTokens.put(refresh, uid);
		return new String[] { token, refresh };
	}

	/** The uid a token was handed to, or null when it is unknown or has expired. */
	String uidForToken(String token) {
		Object[] t = token == null ? null : tokens.get(token);
		return t == null || (Long) t[1] < System.currentTimeMillis() ? null : (String) t[0];
	}

	/** Uses up a refresh token; returns its uid or null. */
	String takeRefreshToken(String refresh) {
		return refresh == null ? null : refreshTokens.remove(refresh);
	}

	/** Keeps an uploaded file and returns its id; it is served back at {base}files/{id}. */
	String keepFile(String name, byte[] bytes) {
		String id = newId();
		files.put(id, new Object[] { name == null ? "file" : name, bytes });
		return id;
	}
}
