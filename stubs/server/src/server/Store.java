/*
 * Part of the API server stand-in (stubs/server): the in-memory store, seeded from stubs/server/seed.json.
 * Each top-level key of the seed is a table (a JSON array of rows).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Store {

	public final JSONObject db;
	public final Set<String> uploadTokens = Collections.synchronizedSet(new HashSet<String>());
	private long nextId = 1000;

	private Store(JSONObject db) {
		this.db = db;
	}

	public static Store seeded() throws IOException {
		File seed = new File("stubs/server/seed.json");
		String text = new String(Files.readAllBytes(seed.toPath()), "UTF-8");
		return new Store(JSON.parseObject(text, Feature.OrderedField));
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	public JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	/** The first row of a table whose field equals the value, or null. */
	public JSONObject find(String table, String field, String value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (value != null && value.equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a table whose field equals the value. */
	public JSONArray where(String table, String field, String value) {
		JSONArray rows = new JSONArray();
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (value != null && value.equals(row.getString(field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The account that the request's bcId names; refused when there is none. */
	public JSONObject account(Map<String, String> p) {
		JSONObject a = find("accounts", "bcId", p.get("bcId"));
		if (a == null) {
			throw new StubServer.ApiError("用户不存在");
		}
		return a;
	}

	/** What the customer paid: the order's payPrice, or its SKU's price times the quantity less the deduction. */
	public BigDecimal paid(JSONObject order) {
		if (order.get("payPrice") != null) {
			return order.getBigDecimal("payPrice");
		}
		JSONObject sku = find("services", "serviceSKUId", order.getString("serviceSKUId"));
		BigDecimal price = sku == null || sku.get("price") == null ? BigDecimal.ZERO : sku.getBigDecimal("price");
		BigDecimal deduct = order.get("deduct") == null ? BigDecimal.ZERO : order.getBigDecimal("deduct");
		return price.multiply(BigDecimal.valueOf(order.getIntValue("quantity"))).subtract(deduct);
	}

	/** The page that the request's skip and size (default 10) select. */
	public static JSONArray page(JSONArray rows, Map<String, String> p) {
		int skip = parseInt(p.get("skip"), 0);
		int size = parseInt(p.get("size"), 10);
		JSONArray out = new JSONArray();
		for (int i = skip; i < rows.size() && i < skip + size; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	public static int parseInt(String s, int dflt) {
		try {
			return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A required form field; refused with the message when it is missing or empty. */
	public static String need(Map<String, String> p, String field, String msg) {
		String v = p.get(field);
		if (v == null || v.trim().isEmpty()) {
			throw new StubServer.ApiError(msg);
		}
		return v.trim();
	}
}
