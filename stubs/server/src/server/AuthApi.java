/*
 * Part of the API server stand-in (stubs/server): accounts and the start flow — login, account status, SMS codes,
 * register, find password, certificates, business scope categories, shop profile, upload token.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;

import static server.Store.need;

public class AuthApi {

	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("bc/login", p -> {
			String login = need(p, "phone", "请输入手机号或账户名");
			JSONObject a = st.find("accounts", "phone", login);
			if (a == null) {
				a = st.find("accounts", "account", login);
			}
			if (a == null || !a.getString("password").equals(p.get("password"))) {
				throw new StubServer.ApiError("账号或密码错误");
			}
			return user(a);
		});
		s.on("bc/checkAccountStatus", p -> {
			JSONObject a = st.account(p);
			JSONObject o = new JSONObject(true);
			o.put("contractStatus", a.getIntValue("contractStatus"));
			o.put("accountInfoStatus", a.getIntValue("accountInfoStatus"));
			return o;
		});
		s.on("comm/sendCheckCode", p -> {
			String phone = need(p, "phone", "请输入手机号");
			String type = need(p, "type", "缺少验证码类型");
			boolean known = st.find("accounts", "phone", phone) != null;
			if ("1".equals(type) && known) {
				throw new StubServer.ApiError("该手机号已注册");
			}
			if ("3".equals(type) && !known) {
				throw new StubServer.ApiError("该手机号未注册");
			}
			s.outbox.put(phone + "/" + type, String.format("%06d", RANDOM.nextInt(1000000)));
			JSONObject o = new JSONObject();
			o.put("success", 1);
			return o;
		});
		s.on("bc/reg", p -> {
			String phone = need(p, "phone", "请输入手机号");
			checkCode(s, phone, "1", p.get("code"));
			if (st.find("accounts", "phone", phone) != null) {
				throw new StubServer.ApiError("该手机号已注册");
			}
			String bcType = need(p, "bcType", "请选择用户类型");
			JSONObject a = new JSONObject(true);
			String id = st.newId();
			a.put("bcId", ("0".equals(bcType) ? "b" : "c") + id);
			a.put("bcType", bcType);
			a.put("loginId", "L" + id);
			a.put("account", phone);
			a.put("password", need(p, "password", "请输入密码"));
			a.put("phone", phone);
			a.put("mobilePhoneNumber", phone);
			a.put("bindPhone", phone);
			a.put("merchantId", "m" + id);
			a.put("name", "");
			a.put("bossName", "");
			a.put("headUrl", "");
			a.put("iconUrl", "");
			a.put("contractStatus", -1);
			a.put("accountInfoStatus", -1);
			st.table("accounts").add(a);
			return user(a);
		});
		s.on("bc/findPassword", p -> {
			String phone = need(p, "mobileNo", "请输入手机号");
			checkCode(s, phone, "3", p.get("captchaCode"));
			JSONObject a = st.find("accounts", "phone", phone);
			if (a == null) {
				throw new StubServer.ApiError("该手机号未注册");
			}
			a.put("password", need(p, "newPassword", "请输入新密码"));
			return null;
		});
		s.on("business/getCertificateInfo", p -> certificate(st, p.get("bId")));
		s.on("client/getCertificateInfo", p -> certificate(st, p.get("cId")));
		s.on("business/certificateCommit", p -> commitCertificate(st, p.get("bId"), p,
				"realName", "identifno", "otherQualifications", "identifurlz", "identifurlf", "license"));
		s.on("client/certificateCommit", p -> commitCertificate(st, p.get("cId"), p,
				"realName", "identifno", "mobile", "address", "identifurlz", "identifurlf"));
		s.on("common/get2LAndLastLCategoryInfos", p -> {
			JSONArray groups = new JSONArray();
			for (Object o : st.where("categories", "bcType", p.get("bcType"))) {
				JSONObject top = (JSONObject) o;
				for (Object c : top.getJSONArray("children")) {
					JSONObject second = (JSONObject) c;
					JSONObject g = new JSONObject(true);
					g.put("objectId", second.getString("objectId"));
					g.put("name", second.getString("name"));
					g.put("parentPath", top.getString("name") + ">" + second.getString("name"));
					JSONArray leaves = new JSONArray();
					for (Object l : second.getJSONArray("children")) {
						JSONObject leaf = new JSONObject(true);
						leaf.put("objectId", ((JSONObject) l).getString("objectId"));
						leaf.put("name", ((JSONObject) l).getString("name"));
						leaves.add(leaf);
					}
					g.put("childrenCats", leaves);
					groups.add(g);
				}
			}
			return groups;
		});
		s.on("bc/completeInfo", p -> {
			JSONObject a = st.account(p);
			need(p, "name", "请填写店铺名称");
			need(p, "address", "请选择服务地址");
			JSONArray scope = JSON.parseArray(need(p, "scope", "请选择经营范围"));
			a.put("name", p.get("name"));
			a.put("shopPhone", need(p, "phone", "请填写联系电话"));
			a.put("openTime", need(p, "openTime", "请填写营业时间"));
			a.put("scope", scope);
			a.put("address", p.get("address"));
			a.put("longitude", p.get("longitude"));
			a.put("latitude", p.get("latitude"));
			a.put("shopIconUrl", p.get("iconUrl"));
			a.put("accountInfoStatus", 0);
			return null;
		});
		s.on("comm/getUploadToken", p -> {
			st.account(p);
			String token = "up-" + java.util.UUID.randomUUID();
			st.uploadTokens.add(token);
			JSONObject o = new JSONObject(true);
			o.put("uptoken", token);
			o.put("domain", s.root() + "/files/");
			return o;
		});
	}

	/** The session user the app keeps: the account without its password and review states. */
	public static JSONObject user(JSONObject a) {
		JSONObject u = new JSONObject(true);
		for (String k : new String[]{"bcId", "bcType", "loginId", "phone", "mobilePhoneNumber", "merchantId",
				"headUrl", "iconUrl", "name"}) {
			u.put(k, a.get(k));
		}
		return u;
	}

	/** Checks and uses up the SMS code sent to the phone for that type. */
	static void checkCode(StubServer s, String phone, String type, String code) {
		String sent = s.outbox.get(phone + "/" + type);
		if (sent == null || !sent.equals(code)) {
			throw new StubServer.ApiError("验证码错误");
		}
		s.outbox.remove(phone + "/" + type);
	}

	private static JSONObject certificate(Store st, String bcId) {
		JSONObject a = st.find("accounts", "bcId", bcId);
		if (a == null) {
			throw new StubServer.ApiError("用户不存在");
		}
		JSONObject c = a.getJSONObject("certificate");
		return c == null ? new JSONObject() : c;
	}

	private static Object commitCertificate(Store st, String bcId, Map<String, String> p, String... fields) {
		JSONObject a = st.find("accounts", "bcId", bcId);
		if (a == null) {
			throw new StubServer.ApiError("用户不存在");
		}
		need(p, "realName", "请输入真实姓名");
		need(p, "identifno", "请输入身份证号");
		need(p, "identifurlz", "请上传身份证正面");
		need(p, "identifurlf", "请上传身份证反面");
		JSONObject c = new JSONObject(true);
		for (String f : fields) {
			c.put(f, "otherQualifications".equals(f) ? JSON.parseArray(p.get(f) == null ? "[]" : p.get(f)) : p.get(f));
		}
		a.put("certificate", c);
		a.put("contractStatus", 1);
		return null;
	}
}
