// Part of the backend stand-in (see BackendServer): one call as the handlers see it. The query,
// the form body and the text parts of a multipart body are merged into one parameter map; the
// file parts of a multipart body are kept apart.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {

	/** A failed call: answered with status 0 and this errorCode. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Error codes the stand-in answers with (the app shows any code the same way). */
	static final int NOT_LOGGED_IN = 10001;
	static final int BAD_LOGIN = 10002;
	static final int ALREADY_EXISTS = 10003;
	static final int BAD_CODE = 10004;
	static final int NOT_FOUND = 10005;
	static final int MISSING = 10006;
	static final int NOT_ALLOWED = 10007;
	/** GroupRO.fetchGroupInfo drops the group's conversation on this code. */
	static final int GROUP_GONE = 70004;

	final String method;
	final String path;
	final String base;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, String> headers = new HashMap<String, String>();
	final List<Object[]> uploads = new ArrayList<Object[]>();
	final Store store;

	Req(String method, String path, String base, Store store) {
		this.method = method;
		this.path = path;
		this.base = base;
		this.store = store;
	}

	/** The parameter, or null when it is absent or blank. */
	String str(String name) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
	}

	String str(String name, String def) {
		String v = str(name);
		return v == null ? def : v;
	}

	String need(String name) {
		String v = str(name);
		if (v == null) {
			throw new Fail(MISSING, "missing " + name);
		}
		return v;
	}

	long num(String name, long def) {
		String v = str(name);
		if (v == null) {
			return def;
		}
		try {
			return (long) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	int i(String name, int def) {
		return (int) num(name, def);
	}

	String token() {
		String t = headers.get("token");
		return t != null ? t : str("token");
	}

	/** The caller's user record, or null when no valid token came with the call. */
	Map<String, Object> userOrNull() {
		return store.find("users", "uid", store.uidForToken(token()));
	}

	/** The caller's user record; a missing or unknown token fails the call. */
	Map<String, Object> user() {
		Map<String, Object> u = userOrNull();
		if (u == null) {
			throw new Fail(NOT_LOGGED_IN, "token missing or unknown");
		}
		return u;
	}

	String uid() {
		return String.valueOf(user().get("uid"));
	}
}
