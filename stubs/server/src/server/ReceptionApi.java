/*
 * Part of the API server stand-in (stubs/server): the Reception tab — a customer's check code (customers.idCode) to
 * that customer's edu orders and student sign-in, play tickets and their use, play order detail, the merchant's home
 * links, messages, and the question thread / evaluation that a message opens (with the merchant's replies).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.Store.need;
import static server.Store.parseInt;

public class ReceptionApi {

	static final String[] STATUS = {"未支付", "支付中", "支付成功", "支付失败", "订单取消", "交易超时", "已退款", "退款中",
			"部分退款", "退款失败", "服务中", "服务完成待评价", "已评价"};
	/** Message kinds in the order of their messageType 1..5. */
	static final String[] KINDS = {"order", "audit", "notice", "question", "comment"};

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("eduCheckCode/orderList", p -> {
			JSONObject a = st.account(p);
			JSONArray rows = new JSONArray();
			JSONObject c = customer(st, p);
			if (c == null) {
				return rows;
			}
			for (Object o : orders(st, a, c, "edu", p.get("status"))) {
				JSONObject order = (JSONObject) o;
				JSONObject service = service(st, order);
				JSONObject r = head(order, service, c);
				r.put("mobile", c.getString("mobile"));
				r.put("classTime", str(order.getString("classTime")));
				r.put("serviceStatus", STATUS[order.getIntValue("status")]);
				r.put("lastSignTime", str(order.getString("lastSignTime")));
				JSONArray codes = new JSONArray();
				boolean open = false;
				for (Object x : order.getJSONArray("codes")) {
					JSONObject code = (JSONObject) x;
					JSONObject cd = new JSONObject(true);
					cd.put("codeId", code.getString("codeId"));
					cd.put("name", code.getString("name"));
					cd.put("overplusCount", code.getString("overplusCount"));
					cd.put("useCount", code.getString("useCount"));
					codes.add(cd);
					open |= code.getIntValue("overplusCount") > 0;
				}
				r.put("hasStu", open && signable(order) ? 1 : 0);
				r.put("codes", codes);
				rows.add(r);
			}
			return Store.page(sort(rows, p.get("orderBy"), "lastSignTime"), p);
		});
		s.on("eduCheckCode/eduSign", p -> {
			JSONObject a = st.account(p);
			JSONObject order = order(st, a, need(p, "orderId", "请选择订单"), "edu");
			if (!signable(order)) {
				throw new StubServer.ApiError("该订单当前不能签到");
			}
			Map<String, JSONObject> signs = new LinkedHashMap<String, JSONObject>();
			for (Object x : JSON.parseArray(need(p, "codeInfo", "请选择签到学员"))) {
				JSONObject info = (JSONObject) x;
				JSONObject code = null;
				for (Object y : order.getJSONArray("codes")) {
					if (((JSONObject) y).getString("codeId").equals(info.getString("codeId"))) {
						code = (JSONObject) y;
					}
				}
				if (code == null) {
					throw new StubServer.ApiError("学员不在该订单中");
				}
				if (code.getIntValue("overplusCount") <= 0) {
					throw new StubServer.ApiError(code.getString("name") + "的课时已用完");
				}
				String name = info.getString("name") == null ? "" : info.getString("name").trim();
				if ("0".equals(info.getString("isUpdate")) && (name.isEmpty() || name.length() > 5)) {
					throw new StubServer.ApiError("学员姓名为1到5个字");
				}
				signs.put(code.getString("codeId"), info);
			}
			if (signs.isEmpty()) {
				throw new StubServer.ApiError("请选择签到学员");
			}
			String now = now();
			JSONArray record = order.getJSONArray("signRecord");
			if (record == null) {
				order.put("signRecord", record = new JSONArray());
			}
			boolean left = false;
			for (Object y : order.getJSONArray("codes")) {
				JSONObject code = (JSONObject) y;
				JSONObject info = signs.get(code.getString("codeId"));
				if (info != null) {
					if ("0".equals(info.getString("isUpdate"))) {
						code.put("name", info.getString("name").trim());
					}
					code.put("overplusCount", code.getIntValue("overplusCount") - 1);
					code.put("useCount", code.getIntValue("useCount") + 1);
					record.add(now.substring(0, 16) + " " + code.getString("name") + " 签到");
					order.put("signCount", order.getIntValue("signCount") + 1);
				}
				left |= code.getIntValue("overplusCount") > 0;
			}
			order.put("lastSignTime", now);
			order.put("status", left ? 10 : 11);
			return null;
		});
		s.on("playCheckCode/orderList", p -> {
			JSONObject a = st.find("accounts", "loginId", need(p, "validateId", "用户不存在"));
			if (a == null) {
				throw new StubServer.ApiError("用户不存在");
			}
			JSONArray rows = new JSONArray();
			JSONObject c = customer(st, p);
			if (c == null) {
				return rows;
			}
			for (Object o : orders(st, a, c, "play", p.get("status"))) {
				JSONObject order = (JSONObject) o;
				JSONObject r = head(order, service(st, order), c);
				r.put("overplusCount", order.getString("overplusCount"));
				r.put("quantity", order.getString("quantity"));
				r.put("endTime", str(order.getString("endTime")));
				r.put("status", order.getString("status"));
				r.put("lastVerifyTime", str(order.getString("lastVerifyTime")));
				rows.add(r);
			}
			// this screen's menu: 1 pay time down, 2 pay time up
			String by = p.get("orderBy");
			return Store.page(sort(rows, "1".equals(by) ? "2" : "2".equals(by) ? "1" : by, "lastVerifyTime"), p);
		});
		s.on("playCheckCode/playSign", p -> {
			JSONObject a = st.find("accounts", "loginId", need(p, "validateId", "用户不存在"));
			if (a == null) {
				throw new StubServer.ApiError("用户不存在");
			}
			JSONObject order = order(st, a, need(p, "orderId", "请选择订单"), "play");
			int n = parseInt(p.get("useCount"), 0);
			if (n < 1) {
				throw new StubServer.ApiError("请填写消费数量");
			}
			if (!signable(order)) {
				throw new StubServer.ApiError("该订单当前不能验券");
			}
			if (n > order.getIntValue("overplusCount")) {
				throw new StubServer.ApiError("可用券不足");
			}
			order.put("overplusCount", order.getIntValue("overplusCount") - n);
			order.put("usedCount", order.getIntValue("usedCount") + n);
			order.put("lastVerifyTime", now());
			order.put("status", order.getIntValue("overplusCount") > 0 ? 10 : 11);
			return null;
		});
		s.on("user/playOrderInfo", p -> {
			JSONObject order = st.find("orders", "orderId", need(p, "orderId", "请选择订单"));
			if (order == null || !"play".equals(order.getString("kind"))) {
				throw new StubServer.ApiError("订单不存在");
			}
			JSONObject service = service(st, order);
			JSONObject a = st.find("accounts", "bcId", order.getString("bcId"));
			JSONObject c = st.find("customers", "userId", order.getString("userId"));
			JSONObject o = new JSONObject(true);
			o.put("objectId", order.getString("orderId"));
			o.put("name", service.getString("serviceName"));
			o.put("price", service.getString("price"));
			o.put("address", str(a.getString("address")));
			o.put("phone", str(a.getString("shopPhone")));
			o.put("openTime", str(a.getString("openTime")));
			o.put("salestarttime", str(order.getString("payTime")));
			o.put("saleendtime", str(order.getString("endTime")));
			o.put("information", service.getJSONArray("notice") == null ? new JSONArray() : service.getJSONArray("notice"));
			o.put("orderNo", order.getString("orderNo"));
			o.put("userPhone", c.getString("mobile"));
			o.put("createdAt", str(order.getString("payTime")));
			o.put("quantity", order.getIntValue("quantity"));
			int sum = order.getIntValue("quantity") * service.getIntValue("price");
			o.put("sumPrice", sum);
			o.put("useCardId", "");
			o.put("deductPrice", 0);
			o.put("payPrice", sum);
			o.put("starCount", GoodsApi.score(st, order));
			o.put("commentCount", st.where("comments", "orderId", order.getString("orderId")).size());
			return o;
		});
		s.on("main/otherInfo", p -> {
			JSONArray rows = new JSONArray();
			for (Object o : st.where("links", "merchantId", need(p, "merchantId", "商户不存在"))) {
				JSONObject r = new JSONObject(true);
				r.put("name", ((JSONObject) o).getString("name"));
				r.put("url", ((JSONObject) o).getString("url"));
				rows.add(r);
			}
			return rows;
		});
		s.on("message/haveMessage", p -> {
			JSONObject a = st.account(p);
			int have = 0;
			for (Object o : st.where("messages", "bcId", a.getString("bcId"))) {
				have |= ((JSONObject) o).getBooleanValue("read") ? 0 : 1;
			}
			JSONObject o = new JSONObject();
			o.put("isHave", have);
			return o;
		});
		s.on("message/messageQuery", p -> {
			JSONObject a = st.account(p);
			int type = parseInt(p.get("messageType"), -1);
			int state = parseInt(p.get("messageStatus"), -1);
			JSONArray rows = new JSONArray();
			for (Object o : st.where("messages", "bcId", a.getString("bcId"))) {
				JSONObject m = (JSONObject) o;
				int t = java.util.Arrays.asList(KINDS).indexOf(m.getString("kind")) + 1;
				int read = m.getBooleanValue("read") ? 1 : 0;
				if ((type == -1 || type == t) && (state == -1 || state == read)) {
					JSONObject r = new JSONObject(true);
					r.put("id", m.getString("messageId"));
					r.put("messageType", String.valueOf(t));
					r.put("targetId", m.getString("targetId"));
					r.put("title", m.getString("title"));
					r.put("context", m.getString("context"));
					r.put("messageTime", m.getString("messageTime"));
					r.put("isRead", read);
					rows.add(r);
				}
			}
			rows.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("messageTime")).reversed());
			return Store.page(rows, p);
		});
		s.on("message/upRead", p -> {
			JSONObject a = st.account(p);
			JSONObject m = st.find("messages", "messageId", need(p, "messageId", "消息不存在"));
			if (m == null || !a.getString("bcId").equals(m.getString("bcId"))) {
				throw new StubServer.ApiError("消息不存在");
			}
			m.put("read", true);
			JSONObject o = new JSONObject(true);
			o.put("messageId", m.getString("messageId"));
			o.put("isRead", 1);
			return o;
		});
		s.on("comm/eduQueryListOfMsg", p -> {
			JSONObject q = st.find("questions", "questionId", need(p, "qaId", "问询不存在"));
			if (q == null) {
				throw new StubServer.ApiError("问询不存在");
			}
			JSONObject c = st.find("customers", "userId", q.getString("userId"));
			JSONObject a = st.find("accounts", "bcId", q.getString("bcId"));
			JSONObject t = new JSONObject(true);
			t.put("objectId", q.getString("questionId"));
			t.put("fromId", c.getString("userId"));
			t.put("fromName", c.getString("userName"));
			t.put("fromType", "0");
			t.put("toUserId", a.getString("bcId"));
			t.put("toName", a.getString("name"));
			t.put("toType", "1");
			t.put("content", q.getString("content"));
			t.put("createdAt", str(q.getString("createdAt")));
			t.put("headUrl", str(c.getString("headUrl")));
			JSONArray sku = new JSONArray();
			JSONObject service = st.find("services", "serviceSKUId", q.getString("serviceSKUId"));
			if (service != null) {
				JSONObject k = new JSONObject(true);
				k.put("objectId", service.getString("serviceSKUId"));
				k.put("name", service.getString("serviceName"));
				k.put("picUrl", str(service.getString("picUrl")));
				k.put("suitAge", str(service.getString("suitAge")));
				sku.add(k);
			}
			t.put("serviceSKU", sku);
			t.put("subTopicList", q.getJSONArray("replies"));
			JSONArray rows = new JSONArray();
			rows.add(t);
			return rows;
		});
		s.on("bc/commentListOfMsg", p -> {
			JSONObject cm = st.find("comments", "commentId", need(p, "eduSCId", "评价不存在"));
			if (cm == null) {
				throw new StubServer.ApiError("评价不存在");
			}
			JSONObject order = st.find("orders", "orderId", cm.getString("orderId"));
			JSONObject service = service(st, order);
			JSONObject c = st.find("customers", "userId", cm.getString("userId"));
			JSONObject e = new JSONObject(true);
			e.put("scId", cm.getString("commentId"));
			e.put("orderId", order.getString("orderId"));
			e.put("orderNo", order.getString("orderNo"));
			e.put("serviceId", service.getString("serviceId"));
			e.put("serviceSKUId", service.getString("serviceSKUId"));
			e.put("serviceUrl", str(service.getString("picUrl")));
			e.put("serviceTitle", service.getString("serviceName"));
			e.put("userId", c.getString("userId"));
			e.put("userName", c.getString("userName"));
			e.put("userIconUrl", str(c.getString("headUrl")));
			e.put("age", str(cm.getString("age")));
			e.put("commentTime", str(cm.getString("commentTime")));
			e.put("commentInfo", cm.getString("content"));
			e.put("starCount", cm.getIntValue("starCount"));
			e.put("toType", "0");
			e.put("comments", cm.getJSONArray("replies"));
			JSONArray rows = new JSONArray();
			rows.add(e);
			return rows;
		});
	}

	/** The customer whose check code the request gives, or null; a later page's verifyKey must be that customer's. */
	private static JSONObject customer(Store st, Map<String, String> p) {
		JSONObject c = st.find("customers", "idCode", need(p, "idCode", "请填写验证码"));
		String key = p.get("verifyKey");
		if (c != null && key != null && !key.isEmpty() && !key.equals("vk-" + c.getString("userId"))) {
			throw new StubServer.ApiError("验证码已变更，请重新验证");
		}
		return c;
	}

	/**
	 * The customer's orders of that kind at the merchant, with the given status ("" or a negative number: all); the play
	 * check's "2" (paid) also takes orders in service with tickets left.
	 */
	private static JSONArray orders(Store st, JSONObject a, JSONObject c, String kind, String status) {
		int want = parseInt(status, -1);
		JSONArray rows = new JSONArray();
		for (Object o : st.where("orders", "userId", c.getString("userId"))) {
			JSONObject order = (JSONObject) o;
			if (kind.equals(order.getString("kind")) && a.getString("bcId").equals(order.getString("bcId"))
					&& (want < 0 || want == order.getIntValue("status") || want == 2 && "play".equals(kind)
							&& order.getIntValue("status") == 10 && order.getIntValue("overplusCount") > 0)) {
				rows.add(order);
			}
		}
		return rows;
	}

	private static JSONObject order(Store st, JSONObject a, String orderId, String kind) {
		JSONObject order = st.find("orders", "orderId", orderId);
		if (order == null || !kind.equals(order.getString("kind")) || !a.getString("bcId").equals(order.getString("bcId"))) {
			throw new StubServer.ApiError("订单不存在");
		}
		return order;
	}

	private static JSONObject service(Store st, JSONObject order) {
		return st.find("services", "serviceId", order.getString("serviceId"));
	}

	/** Paid or in service: tickets / lessons can be used. */
	private static boolean signable(JSONObject order) {
		int status = order.getIntValue("status");
		return status == 2 || status == 10;
	}

	/** The fields both kinds of order row share. */
	private static JSONObject head(JSONObject order, JSONObject service, JSONObject c) {
		JSONObject r = new JSONObject(true);
		r.put("orderId", order.getString("orderId"));
		r.put("orderNo", order.getString("orderNo"));
		r.put("serviceName", service.getString("serviceName"));
		r.put("price", service.getString("price"));
		r.put("imgUrl", str(service.getString("picUrl")));
		r.put("payTime", str(order.getString("payTime")));
		r.put("total", order.getIntValue("quantity") * service.getIntValue("price"));
		r.put("userName", c.getString("userName"));
		r.put("verifyKey", "vk-" + c.getString("userId"));
		return r;
	}

	/** orderBy: 1 pay time up, 2 pay time down, 3/4 use time up/down (field), 5/6 total up/down. */
	private static JSONArray sort(JSONArray rows, String orderBy, String useField) {
		int by = parseInt(orderBy, 2);
		String field = by <= 2 ? "payTime" : by <= 4 ? useField : "total";
		Comparator<Object> cmp = field.equals("total")
				? Comparator.comparingInt((Object o) -> ((JSONObject) o).getIntValue("total"))
				: Comparator.comparing((Object o) -> ((JSONObject) o).getString(field));
		rows.sort(by % 2 == 1 ? cmp : cmp.reversed());
		return rows;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
