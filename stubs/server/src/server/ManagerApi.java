/*
 * Part of the API server stand-in (stubs/server): the Manager tab — the dashboard counters (income, bills, orders,
 * goods, shop views), the merchant's real-name record, and the teacher profile with its real-name and
 * professional checks. Day/week/month count from "today": the system property mmsh.today (yyyy-MM-dd) when set,
 * otherwise the real date; weeks start on Monday.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.regex.Pattern;

import static server.Store.need;

public class ManagerApi {

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("main/incomeInfo", p -> {
			BigDecimal[] in = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
			for (Object o : st.where("orders", "bcId", st.account(p).getString("bcId"))) {
				JSONObject order = (JSONObject) o;
				boolean[] when = periods(order.getString("payTime"));
				for (int i = 0; i < 3; i++) {
					in[i] = when[i] ? in[i].add(st.paid(order)) : in[i];
				}
			}
			return three("dayIn", plain(in[0]), "weekIn", plain(in[1]), "monthIn", plain(in[2]));
		});
		s.on("main/cashPayment", p -> {
			int unsettled = 0, toConfirm = 0;
			JSONArray bills = st.where("bills", "bcId", st.account(p).getString("bcId"));
			for (Object o : bills) {
				int status = ((JSONObject) o).getIntValue("status");
				unsettled += status != 10 ? 1 : 0;
				toConfirm += status == 8 ? 1 : 0;
			}
			return three("noBill", unsettled, "newBill", toConfirm, "allBill", bills.size());
		});
		s.on("main/orderQuery", p -> {
			int[] n = new int[3];
			for (Object o : st.where("orders", "bcId", st.account(p).getString("bcId"))) {
				boolean[] when = periods(((JSONObject) o).getString("payTime"));
				for (int i = 0; i < 3; i++) {
					n[i] += when[i] ? 1 : 0;
				}
			}
			return three("dayCount", n[0], "weekCount", n[1], "monthCount", n[2]);
		});
		s.on("main/serviceQuery", p -> {
			int onSale = 0, lowStock = 0, inReview = 0;
			for (Object o : st.where("services", "bcId", st.account(p).getString("bcId"))) {
				JSONObject g = (JSONObject) o;
				int status = g.getIntValue("status");
				onSale += status == 1 ? 1 : 0;
				lowStock += status == 1 && g.get("stock") != null && g.getIntValue("stock") < LOW_STOCK ? 1 : 0;
				inReview += status == 6 ? 1 : 0;
			}
			return three("saleCount", onSale, "waringCount", lowStock, "verifyCount", inReview);
		});
		s.on("main/viewInfo", p -> {
			int[] n = new int[3];
			for (Object o : st.where("views", "bcId", st.account(p).getString("bcId"))) {
				boolean[] when = periods(((JSONObject) o).getString("date"));
				for (int i = 0; i < 3; i++) {
					n[i] += when[i] ? ((JSONObject) o).getIntValue("count") : 0;
				}
			}
			return three("dayCount", n[0], "weekCount", n[1], "monthCount", n[2]);
		});
		s.on("bc/getRealNameInfo", p -> {
			JSONObject a = st.account(p);
			JSONObject c = a.getJSONObject("certificate");
			JSONObject o = new JSONObject(true);
			o.put("realName", c != null ? c.getString("realName") : a.getString("bossName"));
			o.put("identifno", c != null ? c.getString("identifno") : "");
			o.put("phone", c != null && c.getString("mobile") != null ? c.getString("mobile") : a.getString("phone"));
			o.put("address", c != null && c.getString("address") != null ? c.getString("address") : a.getString("address"));
			o.put("identifurlz", c != null ? c.getString("identifurlz") : "");
			o.put("identifurlf", c != null ? c.getString("identifurlf") : "");
			return o;
		});
		s.on("service/addTeacher", p -> {
			JSONObject a = st.find("accounts", "storeId", need(p, "storeId", "店铺不存在"));
			if (a == null) {
				throw new StubServer.ApiError("店铺不存在");
			}
			JSONObject t = st.find("teachers", "teacherId", p.get("teacherId"));
			if (t != null && !a.getString("bcId").equals(t.getString("bcId"))) {
				throw new StubServer.ApiError("老师不属于该店铺");
			}
			if (t == null || status(t, "realNameStatus") != 2) {
				throw new StubServer.ApiError("老师实名认证还没有通过，不能提交！");
			}
			if ("0".equals(t.getString("canSubmit"))) {
				throw new StubServer.ApiError("老师信息审核中，不能重复提交");
			}
			JSONObject pic = new JSONObject(true);
			pic.put("url", need(p, "teacherPic", "请上传老师照片"));
			t.put("teacherPic", pic);
			t.put("name", need(p, "name", "老师姓名不能为空！"));
			t.put("school", need(p, "school", "教师的所属单位不能为空！"));
			for (String f : new String[]{"education", "quote", "info", "regFrom"}) {
				t.put(f, p.get(f) == null ? "" : p.get(f));
			}
			t.put("gender", "2".equals(p.get("gender")) ? "2" : "1");
			String type = p.get("type");
			if (!"1".equals(type) && !"2".equals(type) && !"5".equals(type)) {
				throw new StubServer.ApiError("请选择老师类型");
			}
			t.put("type", Integer.parseInt(type));
			int years = Store.parseInt(p.get("ofSchoolAge"), 0);
			if (years < 1) {
				throw new StubServer.ApiError("请选择老师教龄");
			}
			t.put("ofSchoolAge", years);
			t.put("firstTitle", need(p, "firstTitle", "请输入老师头衔"));
			t.put("experience", array(p.get("experience")));
			JSONArray pictures = new JSONArray();
			for (Object o : array(p.get("introduce"))) {
				String url = o instanceof JSONObject ? ((JSONObject) o).getString("picUrl") : null;
				if (url != null && !url.isEmpty()) {
					pictures.add(o);
				}
			}
			t.put("introduce", pictures);
			t.put("canSubmit", "0");
			t.put("infoStatus", 3);
			JSONObject o = new JSONObject(true);
			o.put("success", 1);
			o.put("teacherId", t.getString("teacherId"));
			return o;
		});
		s.on("service/addTeacherRealName", p -> {
			JSONObject t = teacherOf(st, p.get("bcId"), p.get("teacherId"));
			refuseWhenChecked(t, "realNameStatus", "实名认证");
			JSONObject auth = new JSONObject(true);
			auth.put("realName", need(p, "name", "老师姓名不能为空！"));
			auth.put("identifno", need(p, "identifno", "老师身份证号不能为空！"));
			if (!isIdCard(auth.getString("identifno"))) {
				throw new StubServer.ApiError("老师身份证号格式不正确！");
			}
			auth.put("phone", need(p, "phone", "老师电话不能为空！"));
			if (!Pattern.matches("1[3-9]\\d{9}", auth.getString("phone"))) {
				throw new StubServer.ApiError("老师电话格式不正确！");
			}
			auth.put("address", need(p, "address", "老师地址不能为空！"));
			auth.put("identifurlz", need(p, "identifurlz", "请上传身份证正面照片"));
			auth.put("identifurlf", need(p, "identifurlf", "请上传身份证反面照片"));
			auth.put("isSame", "1".equals(p.get("isSame")) ? "1" : "0");
			t.put("realNameAuth", auth);
			t.put("realNameStatus", 3);
			JSONObject o = new JSONObject(true);
			o.put("success", 1);
			o.put("realNameStatus", 3);
			o.put("realNameAuth", auth);
			return o;
		});
		s.on("service/addTeacherProfessional", p -> {
			JSONObject t = teacherOf(st, p.get("clientId"), p.get("teacherId"));
			refuseWhenChecked(t, "certificationStatus", "专业认证");
			String title = need(p, "certificateTitle", "专业认证说明不能为空！");
			if (title.length() > 30) {
				throw new StubServer.ApiError("专业认证说明最多30个字");
			}
			JSONArray given = array(p.get("certificateDescAndUrl"));
			if (given.isEmpty() || given.size() > 10) {
				throw new StubServer.ApiError("请上传1到10张专业证书图片");
			}
			JSONArray certs = new JSONArray();
			for (Object o : given) {
				JSONObject c = new JSONObject(true);
				c.put("certificateTitle", title);
				c.put("desc", ((JSONObject) o).getString("desc"));
				c.put("path", ((JSONObject) o).getString("path"));
				if (c.getString("path") == null || !c.getString("path").startsWith("http")) {
					throw new StubServer.ApiError("专业证书图片没有上传成功");
				}
				if (c.getString("desc") == null || c.getString("desc").trim().isEmpty() || c.getString("desc").length() > 100) {
					throw new StubServer.ApiError("图片说明为1到100个字");
				}
				certs.add(c);
			}
			t.put("professionalAuth", certs);
			t.put("certificationStatus", 3);
			JSONObject o = new JSONObject(true);
			o.put("success", 1);
			o.put("certificationStatus", 3);
			return o;
		});
	}

	static final int LOW_STOCK = 10;

	/** The day the counters count from. */
	static LocalDate today() {
		String t = System.getProperty("mmsh.today");
		return t == null || t.isEmpty() ? LocalDate.now() : LocalDate.parse(t);
	}

	/** Whether a time ("yyyy-MM-dd[ HH:mm:ss]") falls today, this week and this month (none when after today). */
	static boolean[] periods(String time) {
		boolean[] in = new boolean[3];
		if (time == null || time.length() < 10) {
			return in;
		}
		LocalDate d = LocalDate.parse(time.substring(0, 10));
		LocalDate today = today();
		if (d.isAfter(today)) {
			return in;
		}
		in[0] = d.equals(today);
		in[1] = !d.isBefore(today.with(DayOfWeek.MONDAY));
		in[2] = !d.isBefore(today.withDayOfMonth(1));
		return in;
	}

	/** A teacher's check state: 1 not done, 2 passed, 3 under review. */
	static int status(JSONObject teacher, String field) {
		return teacher.get(field) == null ? 1 : teacher.getIntValue(field);
	}

	/** The teacher with that id, when it belongs to the merchant; refused otherwise. */
	static JSONObject teacherOf(Store st, String bcId, String teacherId) {
		JSONObject t = st.find("teachers", "teacherId", teacherId);
		if (t == null || bcId == null || !bcId.equals(t.getString("bcId"))) {
			throw new StubServer.ApiError("老师不存在");
		}
		return t;
	}

	private static void refuseWhenChecked(JSONObject t, String field, String what) {
		if (status(t, field) == 2) {
			throw new StubServer.ApiError(what + "已通过");
		}
		if (status(t, field) == 3) {
			throw new StubServer.ApiError(what + "审核中，请勿重复提交");
		}
	}

	static boolean isIdCard(String id) {
		if (Pattern.matches("\\d{15}", id)) {
			return true;
		}
		if (!Pattern.matches("\\d{17}[\\dXx]", id)) {
			return false;
		}
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weight[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static JSONArray array(String text) {
		try {
			JSONArray a = text == null || text.trim().isEmpty() ? new JSONArray() : JSON.parseArray(text);
			return a == null ? new JSONArray() : a;
		} catch (JSONException | ClassCastException e) {
			throw new StubServer.ApiError("数据格式不正确");
		}
	}

	private static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}

	private static JSONObject three(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
		JSONObject o = new JSONObject(true);
		o.put(k1, v1);
		o.put(k2, v2);
		o.put(k3, v3);
		return o;
	}
}
