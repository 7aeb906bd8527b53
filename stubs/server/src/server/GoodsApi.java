/*
 * Part of the API server stand-in (stubs/server): the Manager tab's goods and money — settlement bills, the
 * merchant's order list, the goods list and its review/shelf states, the category tree, adding or editing a course,
 * the play goods detail and the play shop page.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static server.Store.need;
import static server.Store.parseInt;

public class GoodsApi {

	/** Goods states: 0 待提交, 1 已上架, 2 驳回, 3 彻底下架, 6 待审核, 7 待上架, 8 临时下架. */
	static String label(int status) {
		switch (status) {
			case 0: return "待提交";
			case 1: return "已上架";
			case 2: return "驳回";
			case 3: return "彻底下架";
			case 6: return "待审核";
			case 7: return "待上架";
			case 8: return "临时下架";
			default: return "";
		}
	}

	static void register(final StubServer s) {
		final Store st = s.store;

		// ---- settlement bills: 8 待确认 -> 9 已确认待支付 -> 10 已结算 ----
		s.on("bill/billList", p -> {
			JSONObject a = st.account(p);
			int status = parseInt(p.get("status"), -1);
			List<JSONObject> bills = new ArrayList<JSONObject>();
			for (Object o : st.where("bills", "bcId", a.getString("bcId"))) {
				JSONObject b = bill(st, (JSONObject) o);
				if (status == -1 || b.getIntValue("status") == status) {
					bills.add(b);
				}
			}
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject b) -> b.getString("startDate")).reversed();
			Comparator<JSONObject> money = Comparator.comparingDouble(b -> b.getDoubleValue("senseFunds"));
			switch (parseInt(p.get("orderRule"), 1)) {
				case 2: bills.sort(newest); break;
				case 3: bills.sort(newest.reversed()); break;
				case 4: bills.sort(money.reversed()); break;
				case 5: bills.sort(money); break;
				default: bills.sort(Comparator.comparingInt((JSONObject b) -> b.getIntValue("status")).thenComparing(newest));
			}
			return Store.page(new JSONArray(new ArrayList<Object>(bills)), p);
		});
		s.on("bill/billInfo", p -> {
			JSONObject b = ownBill(st, p);
			JSONObject o = bill(st, b);
			JSONArray details = new JSONArray();
			for (Object id : b.getJSONArray("orderIds")) {
				JSONObject order = st.find("orders", "orderId", (String) id);
				JSONObject d = new JSONObject(true);
				JSONObject sv = st.find("services", "serviceSKUId", order.getString("serviceSKUId"));
				d.put("orderId", order.getString("orderId"));
				d.put("orderNo", order.getString("orderNo"));
				d.put("serviceName", sv.getString("serviceName"));
				d.put("unitPrice", sv.getDoubleValue("price"));
				d.put("sellCount", order.getIntValue("quantity"));
				d.put("totalPrice", sv.getDoubleValue("price") * order.getIntValue("quantity"));
				d.put("payPrice", st.paid(order).doubleValue());
				d.put("orderTime", order.getString("payTime"));
				d.put("orderScore", score(st, order));
				d.put("commentCount", st.where("comments", "orderId", order.getString("orderId")).size());
				d.put("totalCode", verified(order));
				details.add(d);
			}
			o.put("billDetailList", details);
			return o;
		});
		s.on("bill/verify", p -> {
			JSONObject b = ownBill(st, p);
			if (b.getIntValue("status") != 8) {
				throw new StubServer.ApiError("该结算单不是待确认状态");
			}
			b.put("status", 9);
			JSONObject o = state(9);
			o.put("billId", b.getString("billId"));
			return o;
		});

		// ---- the merchant's orders ----
		s.on("user/orderList", p -> {
			JSONObject a = st.account(p);
			String status = p.get("orderStatus");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : st.where("orders", "bcId", a.getString("bcId"))) {
				JSONObject order = (JSONObject) o;
				if (status == null || status.isEmpty() || "-10".equals(status) || status.equals(order.getString("status"))) {
					rows.add(orderRow(st, order));
				}
			}
			Comparator<JSONObject> time = Comparator.comparing(r -> r.getString("payTime"));
			Comparator<JSONObject> verifyTime = Comparator.comparing(r -> r.getString("verifyTime"));
			Comparator<JSONObject> pay = Comparator.comparingDouble(r -> r.getDoubleValue("payPrice"));
			Comparator<JSONObject> star = Comparator.comparingInt(r -> r.getIntValue("starCount"));
			Comparator<JSONObject> comments = Comparator.comparingInt(r -> r.getIntValue("commentCount"));
			Comparator<JSONObject>[] rules = cmp(time.reversed(), time.reversed(), time, verifyTime.reversed(), verifyTime,
					pay.reversed(), pay, star.reversed(), star, comments.reversed(), comments);
			int rule = parseInt(p.get("displayRule"), 1);
			rows.sort(rules[rule >= 1 && rule <= rules.length ? rule - 1 : 0]);
			for (JSONObject r : rows) {
				r.remove("verifyTime");
			}
			return Store.page(new JSONArray(new ArrayList<Object>(rows)), p);
		});

		// ---- goods list and states ----
		s.on("service/query", p -> {
			JSONObject a = st.account(p);
			int status = parseInt(p.get("productStatus"), -10);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray own = st.where("services", "bcId", a.getString("bcId"));
			for (int i = 0; i < own.size(); i++) {
				JSONObject sv = own.getJSONObject(i);
				if (status == -10 || sv.getIntValue("status") == status) {
					JSONObject r = goodsRow(s, sv);
					r.put("order", i);
					rows.add(r);
				}
			}
			Comparator<JSONObject> added = Comparator.comparingInt(r -> r.getIntValue("order"));
			Comparator<JSONObject> verify = Comparator.comparingInt(r -> r.getIntValue("verifiy"));
			Comparator<JSONObject> income = Comparator.comparingDouble(r -> r.getDoubleValue("income"));
			Comparator<JSONObject> comments = Comparator.comparingInt(r -> r.getIntValue("commentCount"));
			Comparator<JSONObject> stock = Comparator.comparingInt(r -> r.getIntValue("stock"));
			Comparator<JSONObject> expiry = Comparator.comparing(r -> r.getString("endTime"));
			Comparator<JSONObject>[] rules = cmp(added.reversed(), added, verify.reversed(), verify, income.reversed(),
					income, comments.reversed(), comments, stock.reversed(), stock, expiry, expiry.reversed());
			int rule = parseInt(p.get("orderRule"), 1);
			rows.sort(rules[rule >= 1 && rule <= rules.length ? rule - 1 : 0].thenComparing(added.reversed()));
			for (JSONObject r : rows) {
				r.remove("order");
				r.remove("income");
			}
			return Store.page(new JSONArray(new ArrayList<Object>(rows)), p);
		});
		s.on("service/postServiceAudit", p -> {
			JSONObject sv = ownSku(st, p);
			int now = sv.getIntValue("status");
			if (now != parseInt(p.get("status"), -1)) {
				throw new StubServer.ApiError("商品状态已变化，请刷新后重试");
			}
			if (now != 0 && now != 2 && now != 8) {
				throw new StubServer.ApiError(label(now) + "的商品不能提交审核");
			}
			sv.put("status", 6);
			return state(6);
		});
		s.on("service/upInfoEcho", p -> {
			JSONObject sv = ownSku(st, p);
			JSONObject o = new JSONObject(true);
			o.put("serviceTitle", sv.getString("serviceName"));
			o.put("techingMode", str(sv, "techingMode"));
			o.put("classType", str(sv, "classType"));
			o.put("classTime", str(sv, "classTime"));
			o.put("price", sv.getDoubleValue("price"));
			o.put("status", sv.getIntValue("status"));
			o.put("stock", sv.getIntValue("stock"));
			o.put("saleStartTime", str(sv, "saleStartTime"));
			o.put("saleEndTime", str(sv, "saleEndTime"));
			List<String> names = new ArrayList<String>();
			for (JSONObject node : categoryPath(st, sv.getString("categoryId"))) {
				names.add(node.getString("name"));
			}
			o.put("categoryTree", String.join(" > ", names));
			o.put("classCapacityStr", sv.getString("classCapacity") == null ? "" : sv.getString("classCapacity") + "人班");
			o.put("enrollment", signCount(st, sv));
			return o;
		});
		s.on("service/putServiceOn", p -> saleWindow(ownSku(st, p), p, 7, 1, "只有主编审核通过待上架的商品才能上架"));
		s.on("service/onlineUpdate", p -> saleWindow(ownSku(st, p), p, 1, 1, "只有已上架的商品才能在线更新"));
		s.on("service/tempPullDown", p -> move(ownSku(st, p), 8, 1));
		s.on("service/pullDown", p -> move(ownSku(st, p), 3, 1, 8));

		// ---- categories and adding / editing a course ----
		s.on("common/getCategoryInfosByBcId", p -> tree(st, st.account(p)));
		s.on("service/addOrUpdateEduService", p -> {
			JSONObject a = st.account(p);
			if (!"1".equals(a.getString("bcType"))) {
				throw new StubServer.ApiError("只有教育商户可以添加课程");
			}
			String categoryId = need(p, "categoryId", "请选择课程分类");
			if (!leafIn(tree(st, a), categoryId)) {
				throw new StubServer.ApiError("课程分类不在经营范围内");
			}
			JSONObject teacher = st.find("teachers", "teacherId", need(p, "teacherId", "老师信息不存在"));
			if (teacher == null || !a.getString("bcId").equals(teacher.getString("bcId"))) {
				throw new StubServer.ApiError("老师信息不存在");
			}
			String title = need(p, "serviceTitle", "课程名称不能为空");
			double price;
			int low;
			int high;
			try {
				price = Double.parseDouble(need(p, "price", "价格不能为空"));
				low = Integer.parseInt(need(p, "yearRangeL", "适合年龄不能为空"));
				high = Integer.parseInt(need(p, "yearRangeH", "适合年龄不能为空"));
			} catch (NumberFormatException e) {
				throw new StubServer.ApiError("价格或年龄格式不正确");
			}
			if (price < 0 || low < 0 || low > high) {
				throw new StubServer.ApiError("价格或适合年龄范围不正确");
			}
			if (!java.util.Arrays.asList("1", "2", "3").contains(p.get("techingMode"))) {
				throw new StubServer.ApiError("请选择授课方式");
			}
			need(p, "classTime", "上课时间不能为空");
			JSONArray pics;
			try {
				pics = JSON.parseArray(need(p, "pics", "请至少添加一张课程图片"));
			} catch (RuntimeException e) {
				throw new StubServer.ApiError("课程图片格式不正确");
			}
			if (pics == null || pics.isEmpty()) {
				throw new StubServer.ApiError("请至少添加一张课程图片");
			}
			JSONObject sv;
			String skuId = p.get("skuId");
			if (skuId != null && !skuId.isEmpty()) {
				sv = ownSku(st, p, skuId);
				int now = sv.getIntValue("status");
				if (now != 0 && now != 2 && now != 8) {
					throw new StubServer.ApiError(label(now) + "的商品不能修改");
				}
			} else {
				String id = st.newId();
				sv = new JSONObject(true);
				sv.put("serviceId", "s" + id);
				sv.put("serviceSKUId", "sku" + id);
				sv.put("bcId", a.getString("bcId"));
				sv.put("kind", "edu");
				sv.put("stock", 0);
				st.table("services").add(sv);
			}
			sv.put("serviceName", title);
			sv.put("status", 0);
			sv.put("price", price);
			sv.put("categoryId", categoryId);
			sv.put("teacherId", teacher.getString("teacherId"));
			sv.put("yearRangeL", low);
			sv.put("yearRangeH", high);
			sv.put("pics", pics);
			for (String f : new String[]{"serviceDesc", "techingMode", "classType", "classTime", "classPlace",
					"classCapacity", "notice", "servicePromise"}) {
				sv.put(f, p.get(f) == null ? "" : p.get(f).trim());
			}
			JSONObject o = state(0);
			o.put("serviceSKUId", sv.getString("serviceSKUId"));
			return o;
		});

		// ---- play goods detail and play shop page ----
		s.on("service/playInfo", p -> {
			JSONObject sv = st.find("services", "serviceId", need(p, "serviceId", "缺少商品"));
			if (sv == null || !"play".equals(sv.getString("kind"))) {
				throw new StubServer.ApiError("商品不存在");
			}
			JSONObject b = st.find("accounts", "bcId", sv.getString("bcId"));
			JSONObject o = new JSONObject(true);
			o.put("objectId", sv.getString("serviceId"));
			o.put("pics", pics(s, sv));
			o.put("name", sv.getString("serviceName"));
			o.put("info", str(sv, "serviceInfo"));
			o.put("commentCount", st.where("comments", "serviceSKUId", sv.getString("serviceSKUId")).size());
			o.put("starCount", stars(st, sv));
			o.put("ageStart", str(sv, "ageStart"));
			o.put("ageEnd", str(sv, "ageEnd"));
			o.put("information", arr(sv, "information"));
			o.put("features", arr(sv, "features"));
			o.put("content", arr(sv, "content"));
			o.put("userCount", str(sv, "userCount"));
			o.put("saleCount", saleCount(st, sv));
			o.put("bcId", b.getString("bcId"));
			o.put("bcType", b.getString("bcType"));
			o.put("bName", b.getString("name"));
			o.put("address", str(b, "address"));
			o.put("phone", str(b, "shopPhone"));
			o.put("openTime", str(b, "openTime"));
			JSONObject loc = new JSONObject(true);
			loc.put("lng", str(b, "longitude"));
			loc.put("lat", str(b, "latitude"));
			o.put("location", loc);
			return o;
		});
		s.on("business/indexInfo", p -> {
			JSONObject b = playShop(st, p);
			JSONObject o = new JSONObject(true);
			o.put("bName", b.getString("name"));
			o.put("bIconUrl", str(b, "shopIconUrl"));
			o.put("starCount", average(st.where("comments", "bcId", b.getString("bcId"))));
			o.put("qaCount", st.where("questions", "bcId", b.getString("bcId")).size());
			o.put("openTime", str(b, "openTime"));
			o.put("address", str(b, "address"));
			o.put("longitude", b.getDoubleValue("longitude"));
			o.put("latitude", b.getDoubleValue("latitude"));
			JSONArray phones = new JSONArray();
			for (String f : new String[]{"shopPhone", "bindPhone"}) {
				if (!str(b, f).isEmpty() && !phones.contains(str(b, f))) {
					phones.add(str(b, f));
				}
			}
			o.put("phones", phones);
			return o;
		});
		s.on("business/businessIndexServiceList", p -> {
			JSONObject b = playShop(st, p);
			JSONArray rows = new JSONArray();
			for (Object o : st.where("services", "bcId", b.getString("bcId"))) {
				JSONObject sv = (JSONObject) o;
				if (sv.getIntValue("status") == 1) {
					JSONObject r = new JSONObject(true);
					r.put("serviceId", sv.getString("serviceId"));
					r.put("serviceName", sv.getString("serviceName"));
					r.put("serviceIconUrl", pics(s, sv).isEmpty() ? "" : pics(s, sv).getString(0));
					r.put("saleCount", saleCount(st, sv));
					r.put("price", sv.getDoubleValue("price"));
					r.put("age", str(sv, "ageStart") + "~" + str(sv, "ageEnd"));
					rows.add(r);
				}
			}
			return Store.page(rows, p);
		});
	}

	@SafeVarargs
	private static Comparator<JSONObject>[] cmp(Comparator<JSONObject>... c) {
		return c;
	}

	private static String str(JSONObject o, String f) {
		return o.getString(f) == null ? "" : o.getString(f);
	}

	private static JSONArray arr(JSONObject o, String f) {
		Object v = o.get(f);
		return v == null ? new JSONArray() : v instanceof JSONArray ? (JSONArray) v : JSON.parseArray(v.toString());
	}

	/** A row's pictures; seeded ones ("/files/...") are served here. */
	private static JSONArray pics(StubServer s, JSONObject sv) {
		JSONArray out = new JSONArray();
		for (Object u : arr(sv, "pics")) {
			out.add(s.url(u.toString()));
		}
		return out;
	}

	/** The request's bill (billId) of the request's merchant. */
	private static JSONObject ownBill(Store st, Map<String, String> p) {
		JSONObject a = st.account(p);
		JSONObject b = st.find("bills", "billId", need(p, "billId", "缺少结算单"));
		if (b == null || !a.getString("bcId").equals(b.getString("bcId"))) {
			throw new StubServer.ApiError("结算单不存在");
		}
		return b;
	}

	/** A bill as the list shows it: its period, order count and the money summed from its orders. */
	private static JSONObject bill(Store st, JSONObject b) {
		double funds = 0;
		for (Object id : b.getJSONArray("orderIds")) {
			funds += st.paid(st.find("orders", "orderId", (String) id)).doubleValue();
		}
		JSONObject o = new JSONObject(true);
		o.put("billId", b.getString("billId"));
		o.put("billNo", b.getString("billNo"));
		o.put("startDate", str(b, "startDate"));
		o.put("endDate", str(b, "endDate"));
		o.put("currentOrderTotal", b.getJSONArray("orderIds").size());
		o.put("businessFunds", funds);
		o.put("adAmount", b.getDoubleValue("adAmount"));
		o.put("senseFunds", funds + b.getDoubleValue("adAmount"));
		o.put("status", b.getIntValue("status"));
		return o;
	}

	/** Vouchers used: an edu order's sign-ins, or a play order's used tickets. */
	private static int verified(JSONObject order) {
		JSONArray codes = order.getJSONArray("codes");
		if (codes == null) {
			return order.getIntValue("quantity") - order.getIntValue("overplusCount");
		}
		int n = 0;
		for (Object c : codes) {
			n += ((JSONObject) c).getIntValue("useCount");
		}
		return n;
	}

	static int score(Store st, JSONObject order) {
		JSONArray cs = st.where("comments", "orderId", order.getString("orderId"));
		return cs.isEmpty() ? 0 : cs.getJSONObject(0).getIntValue("starCount");
	}

	private static JSONObject orderRow(Store st, JSONObject order) {
		JSONObject sv = st.find("services", "serviceSKUId", order.getString("serviceSKUId"));
		JSONObject r = new JSONObject(true);
		r.put("orderId", order.getString("orderId"));
		r.put("orderNo", order.getString("orderNo"));
		r.put("serviceName", sv.getString("serviceName"));
		r.put("price", sv.getDoubleValue("price"));
		r.put("count", order.getIntValue("quantity"));
		r.put("sum", sv.getDoubleValue("price") * order.getIntValue("quantity"));
		r.put("payPrice", st.paid(order).doubleValue());
		r.put("payTime", str(order, "payTime"));
		r.put("starCount", score(st, order));
		r.put("commentCount", st.where("comments", "orderId", order.getString("orderId")).size());
		r.put("bill", str(order, "status"));
		r.put("verify", verified(order));
		r.put("verifyTime", str(order, order.containsKey("lastSignTime") ? "lastSignTime" : "lastVerifyTime"));
		return r;
	}

	/** The request's SKU (serviceSKUId) of the request's merchant. */
	private static JSONObject ownSku(Store st, Map<String, String> p) {
		return ownSku(st, p, need(p, "serviceSKUId", "缺少商品"));
	}

	private static JSONObject ownSku(Store st, Map<String, String> p, String sku) {
		JSONObject a = st.account(p);
		JSONObject sv = st.find("services", "serviceSKUId", sku);
		if (sv == null || !a.getString("bcId").equals(sv.getString("bcId"))) {
			throw new StubServer.ApiError("商品不存在");
		}
		return sv;
	}

	private static int saleCount(Store st, JSONObject sv) {
		int n = 0;
		for (Object o : st.where("orders", "serviceSKUId", sv.getString("serviceSKUId"))) {
			n += ((JSONObject) o).getIntValue("quantity");
		}
		return n;
	}

	/** Students enrolled: the vouchers (one per student) of the SKU's edu orders. */
	private static int signCount(Store st, JSONObject sv) {
		int n = 0;
		for (Object o : st.where("orders", "serviceSKUId", sv.getString("serviceSKUId"))) {
			JSONArray codes = ((JSONObject) o).getJSONArray("codes");
			n += codes == null ? ((JSONObject) o).getIntValue("quantity") : codes.size();
		}
		return n;
	}

	private static double stars(Store st, JSONObject sv) {
		return average(st.where("comments", "serviceSKUId", sv.getString("serviceSKUId")));
	}

	/** The evaluations' mean star count, one decimal. */
	private static double average(JSONArray cs) {
		double sum = 0;
		for (Object c : cs) {
			sum += ((JSONObject) c).getDoubleValue("starCount");
		}
		return cs.isEmpty() ? 0 : Math.round(sum / cs.size() * 10) / 10.0;
	}

	private static JSONObject goodsRow(StubServer s, JSONObject sv) {
		Store st = s.store;
		JSONObject r = new JSONObject(true);
		JSONArray pics = pics(s, sv);
		int verify = 0;
		int all = 0;
		double income = 0;
		for (Object o : st.where("orders", "serviceSKUId", sv.getString("serviceSKUId"))) {
			JSONObject order = (JSONObject) o;
			verify += verified(order);
			all += verified(order) + (order.containsKey("codes") ? order.getJSONArray("codes").stream()
					.mapToInt(c -> ((JSONObject) c).getIntValue("overplusCount")).sum() : order.getIntValue("overplusCount"));
			income += st.paid(order).doubleValue();
		}
		r.put("serviceId", sv.getString("serviceId"));
		r.put("serviceSKUId", sv.getString("serviceSKUId"));
		r.put("serviceName", sv.getString("serviceName"));
		r.put("picUrl", pics.isEmpty() ? "" : pics.getString(0));
		r.put("price", sv.getDoubleValue("price"));
		r.put("eduInfo", str(sv, "serviceDesc"));
		r.put("serviceInfo", str(sv, "serviceInfo"));
		r.put("status", label(sv.getIntValue("status")));
		r.put("teachType", str(sv, "techingMode"));
		r.put("address", str(sv, "classPlace"));
		r.put("saleCount", saleCount(st, sv));
		r.put("starCount", stars(st, sv));
		r.put("commentCount", st.where("comments", "serviceSKUId", sv.getString("serviceSKUId")).size());
		r.put("signCount", signCount(st, sv));
		r.put("stock", sv.getIntValue("stock"));
		r.put("verifiy", verify);
		r.put("allVerifiy", all);
		for (String f : new String[]{"startTime", "endTime", "saleStartTime", "saleEndTime"}) {
			r.put(f, str(sv, f));
		}
		r.put("income", income);
		return r;
	}

	private static Object move(JSONObject sv, int to, int... from) {
		int now = sv.getIntValue("status");
		for (int f : from) {
			if (now == f) {
				sv.put("status", to);
				return state(to);
			}
		}
		throw new StubServer.ApiError(label(now) + "的商品不能" + (to == 8 ? "临时下架" : "彻底下架"));
	}

	/** Shelves (or updates) a SKU with its sale window "yyyy-MM-dd HH:mm" and stock. */
	private static Object saleWindow(JSONObject sv, Map<String, String> p, int from, int to, String refusal) {
		if (sv.getIntValue("status") != from) {
			throw new StubServer.ApiError(refusal);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		String start = need(p, "saleStartTime", "开始时间不能为空");
		String end = need(p, "saleEndTime", "结束时间不能为空");
		try {
			if (!f.parse(start).before(f.parse(end))) {
				throw new StubServer.ApiError("结束时间早于开始时间");
			}
		} catch (ParseException e) {
			throw new StubServer.ApiError("时间格式不正确");
		}
		int stock = parseInt(need(p, "stock", "库存数量不能为空"), -1);
		if (stock <= 0) {
			throw new StubServer.ApiError("库存数量不正确");
		}
		sv.put("saleStartTime", start);
		sv.put("saleEndTime", end);
		sv.put("stock", stock);
		sv.put("status", to);
		return state(to);
	}

	private static JSONObject state(int status) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		return o;
	}

	/**
	 * The merchant's category tree: its type's categories, kept to the leaves of its business scope when it has one;
	 * every node {objectId, name, childrenCats}.
	 */
	static JSONArray tree(Store st, JSONObject a) {
		JSONArray scope = a.getJSONArray("scope");
		List<String> ids = new ArrayList<String>();
		if (scope != null) {
			for (Object o : scope) {
				ids.add(((JSONObject) o).getString("id"));
			}
		}
		Function<JSONObject, JSONObject>[] copy = new Function[1];
		copy[0] = node -> {
			JSONObject n = new JSONObject(true);
			n.put("objectId", node.getString("objectId"));
			n.put("name", node.getString("name"));
			JSONArray kids = new JSONArray();
			JSONArray from = node.getJSONArray("children");
			if (from == null || from.isEmpty()) {
				return ids.isEmpty() || ids.contains(node.getString("objectId")) ? n : null;
			}
			for (Object c : from) {
				JSONObject k = copy[0].apply((JSONObject) c);
				if (k != null) {
					kids.add(k);
				}
			}
			n.put("childrenCats", kids);
			return kids.isEmpty() ? null : n;
		};
		JSONArray out = new JSONArray();
		for (Object o : st.where("categories", "bcType", a.getString("bcType"))) {
			JSONObject n = copy[0].apply((JSONObject) o);
			if (n != null) {
				out.add(n);
			}
		}
		return out;
	}

	private static boolean leafIn(JSONArray nodes, String id) {
		for (Object o : nodes) {
			JSONObject n = (JSONObject) o;
			JSONArray kids = n.getJSONArray("childrenCats");
			if (kids == null ? id.equals(n.getString("objectId")) : leafIn(kids, id)) {
				return true;
			}
		}
		return false;
	}

	/** The categories from the root down to the one with that id, or none. */
	static List<JSONObject> categoryPath(Store st, String id) {
		for (Object o : st.table("categories")) {
			List<JSONObject> path = new ArrayList<JSONObject>();
			if (find((JSONObject) o, id, path)) {
				return path;
			}
		}
		return new ArrayList<JSONObject>();
	}

	private static boolean find(JSONObject node, String id, List<JSONObject> path) {
		path.add(node);
		if (node.getString("objectId").equals(id)) {
			return true;
		}
		JSONArray kids = node.getJSONArray("children");
		if (kids != null) {
			for (Object c : kids) {
				if (find((JSONObject) c, id, path)) {
					return true;
				}
			}
		}
		path.remove(path.size() - 1);
		return false;
	}

	private static JSONObject playShop(Store st, Map<String, String> p) {
		JSONObject b = st.find("accounts", "bcId", need(p, "bId", "缺少商家"));
		if (b == null || !"0".equals(b.getString("bcType"))) {
			throw new StubServer.ApiError("商家不存在");
		}
		return b;
	}
}
