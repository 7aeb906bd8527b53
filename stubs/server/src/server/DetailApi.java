/*
 * Part of the API server stand-in (stubs/server): course and order detail, evaluations and their replies, the Q&A
 * threads and their replies, the teacher's shop (preview, more info, courses with distance, class photos).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static server.Store.need;

public class DetailApi {

	private static final String[] TEACHER_TYPES = {"", "专职老师", "在校学生", "", "", "专业达人"};

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("service/eduInfo", p -> {
			JSONObject sv = sku(st, need(p, "serviceSKUId", "缺少课程编号"));
			JSONObject t = st.find("teachers", "teacherId", sv.getString("teacherId"));
			JSONObject o = course(s, sv);
			o.put("serviceDesc", str(sv, "serviceDesc"));
			o.put("clientId", sv.getString("teacherId"));
			o.put("clientName", t == null ? "" : str(t, "name"));
			o.put("clientYear", t == null ? "0" : str(t, "ofSchoolAge"));
			o.put("notice", str(sv, "notice"));
			o.put("servicePromise", str(sv, "servicePromise"));
			o.put("categoryTree", categoryPath(st.table("categories"), sv.getString("categoryId"), 1));
			return o;
		});
		s.on("user/eduOrderInfo", p -> {
			JSONObject ord = st.find("orders", "orderId", need(p, "orderId", "缺少订单编号"));
			if (ord == null || !"edu".equals(ord.getString("kind"))) {
				throw new StubServer.ApiError("订单不存在");
			}
			JSONObject sv = sku(st, ord.getString("serviceSKUId"));
			JSONObject t = st.find("teachers", "teacherId", sv.getString("teacherId"));
			JSONObject u = customer(st, ord.getString("userId"));
			JSONObject o = course(s, sv);
			o.put("objectId", ord.getString("orderId"));
			o.put("orderNo", ord.getString("orderNo"));
			o.put("userId", ord.getString("userId"));
			o.put("createdAt", ord.getString("createdAt"));
			o.put("updatedAt", str(ord, "payTime"));
			o.put("teachName", t == null ? "" : str(t, "name"));
			if (ord.containsKey("classTime")) {
				o.put("classTime", ord.getString("classTime"));
			}
			o.put("userName", str(u, "userName"));
			o.put("userPhone", str(u, "mobile"));
			Set<String> names = new LinkedHashSet<String>();
			int used = 0, left = 0;
			for (Object c : array(ord, "codes")) {
				names.add(((JSONObject) c).getString("name"));
				used += ((JSONObject) c).getIntValue("useCount");
				left += ((JSONObject) c).getIntValue("overplusCount");
			}
			o.put("studentName", String.join("、", names));
			o.put("studentSex", str(ord, "studentSex"));
			o.put("studentAge", str(ord, "studentAge"));
			double price = sv.getDoubleValue("price");
			double sum = price * ord.getIntValue("quantity");
			o.put("courseFee", money(price));
			o.put("quantity", ord.getIntValue("quantity"));
			o.put("payTime", str(ord, "payTime"));
			o.put("status", ord.containsKey("status") ? ord.getString("status") : "2");
			o.put("type", "1");
			o.put("useCardId", "");
			o.put("price", money(ord.getDoubleValue("deduct")));
			o.put("sumPrice", money(sum));
			o.put("payPrice", money(st.paid(ord).doubleValue()));
			o.put("payType", str(ord, "payType"));
			JSONArray notice = new JSONArray();
			for (String line : str(sv, "notice").split("\n")) {
				if (!line.trim().isEmpty()) {
					JSONObject n = new JSONObject();
					n.put("text", line.trim());
					notice.add(n);
				}
			}
			o.put("notice", notice);
			JSONArray records = new JSONArray();
			for (Object r : array(ord, "signRecord")) {
				records.add(0, r);
			}
			JSONObject history = new JSONObject(true);
			history.put("classProgress", used + "/" + (used + left) + "课时");
			history.put("signCount", records.size());
			history.put("signRecord", records);
			o.put("checkHistory", history);
			return o;
		});
		s.on("comm/queryCommentCount", p -> {
			int[] n = new int[3];
			for (Object c : comments(st, p)) {
				n[level((JSONObject) c)]++;
			}
			JSONObject o = new JSONObject(true);
			o.put("goodCount", n[0]);
			o.put("normalCount", n[1]);
			o.put("badCount", n[2]);
			return o;
		});
		s.on("bc/commentList", p -> {
			int type = Store.parseInt(p.get("type"), -1);
			if (type < 0 || type > 2) {
				throw new StubServer.ApiError("评价类型错误");
			}
			JSONArray rows = new JSONArray();
			for (Object c : newestFirst(comments(st, p), "commentTime")) {
				if (level((JSONObject) c) == type) {
					rows.add(evaluation(s, (JSONObject) c));
				}
			}
			return Store.page(rows, p);
		});
		s.on("bc/commentRsp", p -> {
			JSONObject a = st.account(p);
			JSONObject c = st.find("comments", "commentId", need(p, "scId", "缺少评价编号"));
			if (c == null || !a.getString("bcId").equals(c.getString("bcId"))) {
				throw new StubServer.ApiError("评价不存在");
			}
			return reply(st, a, c, c.getString("userId"), p);
		});
		s.on("comm/eduQueryList", p -> {
			String bcId = st.account(p).getString("bcId");
			String type = need(p, "queryType", "缺少查询类型");
			String skuId = p.get("serviceSKUId") == null ? "" : p.get("serviceSKUId").trim();
			if ("1".equals(type)) {
				need(p, "serviceSKUId", "缺少课程编号");
			} else if (!"0".equals(type) && !"2".equals(type) && !"3".equals(type)) {
				throw new StubServer.ApiError("查询类型错误");
			}
			JSONArray rows = new JSONArray();
			for (Object o : newestFirst(st.where("questions", "bcId", bcId), "createdAt")) {
				String qSku = str((JSONObject) o, "serviceSKUId");
				if ("3".equals(type) || "0".equals(type) && qSku.isEmpty() || "2".equals(type) && !qSku.isEmpty()
						|| "1".equals(type) && qSku.equals(skuId)) {
					rows.add(thread(s, (JSONObject) o));
				}
			}
			return Store.page(rows, p);
		});
		s.on("bc/addQuestion", p -> {
			JSONObject a = st.account(p);
			JSONObject q = st.find("questions", "questionId", need(p, "pid", "缺少问题编号"));
			if (q == null || !a.getString("bcId").equals(q.getString("bcId"))) {
				throw new StubServer.ApiError("问题不存在");
			}
			return reply(st, a, q, q.getString("userId"), p);
		});
		s.on("client/store/getInfo", p -> {
			JSONObject a = client(st, p);
			JSONObject t = st.find("teachers", "bcId", a.getString("bcId"));
			JSONObject o = stats(st, a.getString("bcId"));
			o.put("storeId", t == null ? "" : str(t, "storeId"));
			o.put("teacherId", t == null ? "" : str(t, "teacherId"));
			int filled = 0;
			String[] parts = {"name", "school", "quote", "info", "gender", "firstTitle"};
			for (String f : parts) {
				filled += t != null && !str(t, f).isEmpty() ? 1 : 0;
			}
			filled += t != null && !str(t.getJSONObject("teacherPic"), "url").isEmpty() ? 1 : 0;
			filled += t != null && !array(t, "experience").isEmpty() ? 1 : 0;
			filled += t != null && t.getIntValue("realNameStatus") == 2 ? 1 : 0;
			filled += t != null && t.getIntValue("certificationStatus") == 2 ? 1 : 0;
			o.put("perOfTeacher", filled * 100 / (parts.length + 4));
			int photos = 0, likes = 0;
			for (Object al : st.where("albums", "bcId", a.getString("bcId"))) {
				if (((JSONObject) al).getIntValue("status") == 1) {
					photos++;
					likes += ((JSONObject) al).getIntValue("likes");
				}
			}
			o.put("teachRecordCount", photos);
			o.put("teachRecordLikeCount", likes);
			// the submitted profile has passed review (service/addTeacher puts it under review: infoStatus 3)
			o.put("teacherInfoIsOK", t != null && t.getIntValue("infoStatus") == 2 ? "1" : "0");
			return o;
		});
		s.on("service/queryTeacherInfo", p -> {
			JSONObject t = st.find("teachers", "teacherId", need(p, "teacherId", "缺少老师编号"));
			if (t == null || !str(t, "storeId").equals(p.get("storeId"))) {
				throw new StubServer.ApiError("老师信息不存在");
			}
			JSONObject o = new JSONObject(true);
			o.put("teacherId", t.getString("teacherId"));
			JSONObject pic = new JSONObject();
			pic.put("url", s.url(str(t.getJSONObject("teacherPic"), "url")));
			o.put("teacherPic", pic);
			for (String f : new String[]{"name", "school", "education", "quote", "gender", "info", "regFrom", "firstTitle"}) {
				o.put(f, str(t, f));
			}
			o.put("type", t.getIntValue("type"));
			o.put("ofSchoolAge", t.getIntValue("ofSchoolAge"));
			o.put("experience", array(t, "experience"));
			JSONArray intro = new JSONArray();
			for (Object i : array(t, "introduce")) {
				JSONObject c = (JSONObject) ((JSONObject) i).clone();
				c.put("picUrl", s.url(c.getString("picUrl")));
				intro.add(c);
			}
			o.put("introduce", intro);
			JSONObject auth = t.getJSONObject("realNameAuth") == null ? new JSONObject() : (JSONObject) t.getJSONObject("realNameAuth").clone();
			for (String f : new String[]{"identifurlz", "identifurlf"}) {
				auth.put(f, s.url(str(auth, f)));
			}
			o.put("realNameAuth", auth);
			o.put("professionalAuth", array(t, "professionalAuth"));
			o.put("realNameStatus", status(t, "realNameStatus"));
			o.put("certificationStatus", status(t, "certificationStatus"));
			o.put("canSubmit", t.containsKey("canSubmit") ? t.getString("canSubmit") : "1");
			return o;
		});
		s.on("client/store/getPreviewInfo", p -> {
			JSONObject a = st.account(p);
			JSONObject t = teacherOf(st, a);
			JSONObject o = stats(st, a.getString("bcId"));
			o.put("teacherIcon", s.url(str(t.getJSONObject("teacherPic"), "url")));
			o.put("teacherName", str(t, "name"));
			o.put("sex", str(t, "gender"));
			o.put("school", str(t, "school"));
			o.put("quote", str(t, "quote"));
			o.put("realNameStatus", status(t, "realNameStatus"));
			o.put("certificationStatus", status(t, "certificationStatus"));
			int type = t.getIntValue("type");
			o.put("teacherType", type > 0 && type < TEACHER_TYPES.length ? TEACHER_TYPES[type] : "");
			o.put("firstTitle", str(t, "firstTitle"));
			return o;
		});
		s.on("client/teacherMoreInfo", p -> {
			JSONObject t = teacherOf(st, client(st, p));
			JSONObject o = new JSONObject(true);
			o.put("info", str(t, "info"));
			JSONArray history = new JSONArray();
			for (Object e : array(t, "experience")) {
				JSONObject h = new JSONObject(true);
				h.put("hTime", str((JSONObject) e, "expStart") + "~" + str((JSONObject) e, "expEnd"));
				h.put("hInfo", str((JSONObject) e, "info"));
				history.add(h);
			}
			o.put("history", history);
			JSONArray more = new JSONArray();
			for (Object i : array(t, "introduce")) {
				JSONObject m = new JSONObject(true);
				m.put("mPicUrl", s.url(str((JSONObject) i, "picUrl")));
				m.put("mInfo", str((JSONObject) i, "info"));
				more.add(m);
			}
			o.put("moreInfo", more);
			return o;
		});
		s.on("client/clientIndexServiceList", p -> {
			JSONObject a = client(st, p);
			double lon = parse(p.get("longitude")), lat = parse(p.get("latitude"));
			JSONArray rows = new JSONArray();
			for (Object o : st.where("services", "bcId", a.getString("bcId"))) {
				JSONObject sv = (JSONObject) o;
				if (!"edu".equals(sv.getString("kind")) || sv.getIntValue("status") != 1) {
					continue;
				}
				JSONObject r = course(s, sv);
				r.put("skuId", sv.getString("serviceSKUId"));
				r.put("serviceName", sv.getString("serviceName"));
				r.put("iconUrl", r.getJSONArray("pics").isEmpty() ? "" : r.getJSONArray("pics").getString(0));
				r.put("km", lon == 0 && lat == 0 || !sv.containsKey("longitude") ? ""
						: String.format("%.1fkm", km(lat, lon, sv.getDoubleValue("latitude"), sv.getDoubleValue("longitude"))));
				r.put("address", str(sv, "classPlace"));
				r.put("time", str(sv, "classTime"));
				r.put("info", str(sv, "serviceDesc"));
				rows.add(r);
			}
			return Store.page(rows, p);
		});
		s.on("client/classPicList", p -> {
			JSONObject a = client(st, p);
			JSONArray rows = new JSONArray();
			for (Object o : newestFirst(st.where("albums", "bcId", a.getString("bcId")), "pTime")) {
				JSONObject al = (JSONObject) o;
				if (al.getIntValue("status") == 1) {
					JSONObject r = new JSONObject(true);
					r.put("albumId", al.getString("albumId"));
					r.put("picUrl", s.url(str(al, "picUrl")));
					r.put("pInfo", str(al, "pInfo"));
					r.put("pTime", str(al, "pTime"));
					r.put("likes", al.getIntValue("likes"));
					rows.add(r);
				}
			}
			return Store.page(rows, p);
		});
	}

	/** A Q&A thread as the app reads it (serviceSKU and subTopicList always arrays). */
	public static JSONObject thread(StubServer s, JSONObject q) {
		JSONObject u = customer(s.store, q.getString("userId"));
		JSONObject a = s.store.find("accounts", "bcId", q.getString("bcId"));
		JSONObject o = new JSONObject(true);
		o.put("objectId", q.getString("questionId"));
		o.put("fromId", q.getString("userId"));
		o.put("fromName", str(u, "userName"));
		o.put("fromType", "0");
		o.put("toUserId", q.getString("bcId"));
		o.put("toName", str(a, "name"));
		o.put("toType", "1");
		o.put("content", str(q, "content"));
		o.put("createdAt", str(q, "createdAt"));
		o.put("headUrl", s.url(str(u, "headUrl")));
		JSONArray skus = new JSONArray();
		JSONObject sv = s.store.find("services", "serviceSKUId", q.getString("serviceSKUId"));
		if (sv != null) {
			JSONObject c = new JSONObject(true);
			c.put("objectId", sv.getString("serviceSKUId"));
			c.put("name", sv.getString("serviceName"));
			JSONArray pics = array(sv, "pics");
			c.put("picUrl", pics.isEmpty() ? "" : s.url(pics.getString(0)));
			c.put("suitAge", sv.getIntValue("yearRangeL") + "~" + sv.getIntValue("yearRangeH") + "岁");
			skus.add(c);
		}
		o.put("serviceSKU", skus);
		o.put("subTopicList", array(q, "replies"));
		return o;
	}

	/** An evaluation as the app reads it (comments always an array). */
	public static JSONObject evaluation(StubServer s, JSONObject c) {
		Store st = s.store;
		JSONObject ord = st.find("orders", "orderId", c.getString("orderId"));
		JSONObject sv = st.find("services", "serviceSKUId", c.getString("serviceSKUId"));
		JSONObject u = customer(st, c.getString("userId"));
		JSONObject o = new JSONObject(true);
		o.put("scId", c.getString("commentId"));
		o.put("orderId", c.getString("orderId"));
		o.put("orderNo", str(ord, "orderNo"));
		o.put("serviceId", str(sv, "serviceId"));
		o.put("serviceSKUId", c.getString("serviceSKUId"));
		JSONArray pics = sv == null ? new JSONArray() : array(sv, "pics");
		o.put("serviceUrl", pics.isEmpty() ? "" : s.url(pics.getString(0)));
		o.put("serviceTitle", str(sv, "serviceName"));
		o.put("userId", c.getString("userId"));
		o.put("userName", str(u, "userName"));
		o.put("userIconUrl", s.url(str(u, "headUrl")));
		o.put("age", str(c, "age"));
		o.put("starCount", c.getIntValue("starCount"));
		o.put("commentTime", str(c, "commentTime"));
		o.put("commentInfo", str(c, "content"));
		o.put("toType", "0");
		o.put("comments", array(c, "replies"));
		return o;
	}

	/** The merchant's reply in a thread or under an evaluation, to its author or to someone who wrote in it. */
	private static JSONObject reply(Store st, JSONObject a, JSONObject row, String author, Map<String, String> p) {
		String content = need(p, "content", "请输入回复内容");
		String to = need(p, "toUserId", "缺少回复对象");
		boolean known = to.equals(author);
		for (Object r : array(row, "replies")) {
			known |= to.equals(((JSONObject) r).getString("fromId"));
		}
		if (!known || to.equals(a.getString("bcId"))) {
			throw new StubServer.ApiError("回复对象不存在");
		}
		JSONObject r = new JSONObject(true);
		r.put("objectId", st.newId());
		r.put("fromId", a.getString("bcId"));
		r.put("fromName", str(a, "name"));
		r.put("fromType", "1");
		r.put("toUserId", to);
		r.put("toName", p.get("toName") == null ? "" : p.get("toName"));
		r.put("toType", p.get("toType") == null ? "0" : p.get("toType"));
		r.put("content", content);
		r.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (row.getJSONArray("replies") == null) {
			row.put("replies", new JSONArray());
		}
		row.getJSONArray("replies").add(r);
		return r;
	}

	/** The fields a course shows wherever it is listed or detailed. */
	private static JSONObject course(StubServer s, JSONObject sv) {
		Store st = s.store;
		String skuId = sv.getString("serviceSKUId");
		JSONObject o = new JSONObject(true);
		o.put("serviceId", sv.getString("serviceId"));
		o.put("serviceSKUId", skuId);
		o.put("serviceTitle", sv.getString("serviceName"));
		o.put("price", money(sv.getDoubleValue("price")));
		for (String f : new String[]{"yearRangeL", "yearRangeH", "techingMode", "classCapacity"}) {
			o.put(f, sv.getIntValue(f));
		}
		for (String f : new String[]{"classType", "classTime", "classPlace"}) {
			o.put(f, str(sv, f));
		}
		JSONArray pics = new JSONArray();
		for (Object pic : array(sv, "pics")) {
			pics.add(s.url((String) pic));
		}
		o.put("pics", pics);
		int sold = 0;
		for (Object ord : st.where("orders", "serviceSKUId", skuId)) {
			int status = ((JSONObject) ord).containsKey("status") ? ((JSONObject) ord).getIntValue("status") : 2;
			sold += status == 0 || status == 4 || status == 5 ? 0 : ((JSONObject) ord).getIntValue("quantity");
		}
		JSONArray cs = st.where("comments", "serviceSKUId", skuId);
		int stars = 0;
		for (Object c : cs) {
			stars += ((JSONObject) c).getIntValue("starCount");
		}
		o.put("saleCount", sold);
		o.put("commentCount", cs.size());
		o.put("starCount", cs.isEmpty() ? 0 : Math.round((float) stars / cs.size()));
		return o;
	}

	/** The merchant's evaluations of the SKU that the request's serviceId names. */
	private static JSONArray comments(Store st, Map<String, String> p) {
		String bcId = st.account(p).getString("bcId");
		JSONObject sv = sku(st, need(p, "serviceId", "缺少课程编号"));
		if (!bcId.equals(sv.getString("bcId"))) {
			throw new StubServer.ApiError("课程不存在");
		}
		return st.where("comments", "serviceSKUId", sv.getString("serviceSKUId"));
	}

	/** 0 good (4-5 stars), 1 normal (3), 2 bad (1-2). */
	private static int level(JSONObject c) {
		int stars = c.getIntValue("starCount");
		return stars >= 4 ? 0 : stars == 3 ? 1 : 2;
	}

	/** Students being taught, fans, the average evaluation and the number of Q&A threads of a merchant. */
	private static JSONObject stats(Store st, String bcId) {
		Set<String> students = new LinkedHashSet<String>();
		for (Object o : st.where("orders", "bcId", bcId)) {
			for (Object c : array((JSONObject) o, "codes")) {
				if (((JSONObject) c).getIntValue("overplusCount") > 0) {
					students.add(((JSONObject) c).getString("codeId"));
				}
			}
		}
		JSONArray cs = st.where("comments", "bcId", bcId);
		double stars = 0;
		for (Object c : cs) {
			stars += ((JSONObject) c).getIntValue("starCount");
		}
		JSONObject t = st.find("teachers", "bcId", bcId);
		JSONObject o = new JSONObject(true);
		o.put("stuCount", students.size());
		o.put("fansCount", t == null ? 0 : t.getIntValue("fansCount"));
		o.put("score", cs.isEmpty() ? "0" : String.format("%.1f", stars / cs.size()));
		o.put("commentCount", st.where("questions", "bcId", bcId).size());
		return o;
	}

	private static JSONArray categoryPath(JSONArray nodes, String id, int level) {
		for (Object n : nodes == null ? new JSONArray() : nodes) {
			JSONObject node = (JSONObject) n;
			JSONArray below = node.getString("objectId").equals(id) ? new JSONArray()
					: categoryPath(node.getJSONArray("children"), id, level + 1);
			if (below != null) {
				JSONObject step = new JSONObject(true);
				step.put("level", level);
				step.put("name", node.getString("name"));
				below.add(0, step);
				return below;
			}
		}
		return level == 1 ? new JSONArray() : null;
	}

	private static JSONObject sku(Store st, String skuId) {
		JSONObject sv = st.find("services", "serviceSKUId", skuId);
		if (sv == null || !"edu".equals(sv.getString("kind"))) {
			throw new StubServer.ApiError("课程不存在");
		}
		return sv;
	}

	/** The account that the request's cId names. */
	private static JSONObject client(Store st, Map<String, String> p) {
		JSONObject a = st.find("accounts", "bcId", p.get("cId"));
		if (a == null) {
			throw new StubServer.ApiError("用户不存在");
		}
		return a;
	}

	private static JSONObject teacherOf(Store st, JSONObject account) {
		JSONObject t = st.find("teachers", "bcId", account.getString("bcId"));
		if (t == null) {
			throw new StubServer.ApiError("老师信息不存在");
		}
		return t;
	}

	private static JSONObject customer(Store st, String userId) {
		JSONObject u = st.find("customers", "userId", userId);
		return u == null ? new JSONObject() : u;
	}

	private static int status(JSONObject t, String field) {
		return t.containsKey(field) ? t.getIntValue(field) : 1;
	}

	private static JSONArray newestFirst(JSONArray rows, String field) {
		JSONArray sorted = new JSONArray(new ArrayList<Object>(rows));
		sorted.sort((x, y) -> str((JSONObject) y, field).compareTo(str((JSONObject) x, field)));
		return sorted;
	}

	private static String str(JSONObject o, String field) {
		return o == null || o.get(field) == null ? "" : o.getString(field);
	}

	private static JSONArray array(JSONObject o, String field) {
		return o == null || o.getJSONArray(field) == null ? new JSONArray() : o.getJSONArray(field);
	}

	/** An amount as a whole number when it has no cents. */
	private static Object money(double v) {
		return v == Math.rint(v) ? (Object) (long) v : v;
	}

	private static double parse(String v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}
}
