/*
 * Part of the API server stand-in (stubs/server): the Me area — shop/owner/bound phone, profile, password, phone
 * binding, receiving account and contract — and the class photos of the Interaction area.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static server.Store.need;

public class MeApi {

	private static final String[] CONTRACT = {"modifyPermissions", "accountStatus", "objectId", "contractNo",
			"contractName", "partyA", "clientId", "partyB", "serviceStartTime", "serviceEndTime", "contractStatus",
			"accountType", "createAccountName", "recipientBankNo", "recipientBankCreated"};

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("bc/indexInfo", p -> {
			JSONObject a = st.account(p);
			JSONObject o = new JSONObject(true);
			o.put("name", a.getString("name"));
			o.put("bossName", a.getString("bossName"));
			o.put("bindPhone", a.getString("bindPhone"));
			return o;
		});
		s.on("bc/updateInfo", p -> {
			JSONObject a = st.account(p);
			String head = p.get("headUrl");
			if (head != null && !head.trim().isEmpty()) {
				a.put("headUrl", head.trim());
			}
			String owner = p.get("name");
			if (owner != null && !owner.trim().isEmpty()) {
				a.put("bossName", owner.trim());
			}
			return null;
		});
		s.on("bc/updatePass", p -> {
			JSONObject a = st.account(p);
			String pass = need(p, "newPass", "请输入新密码");
			if (pass.length() < 6 || pass.length() > 20) {
				throw new StubServer.ApiError("请输入6-20位密码");
			}
			AuthApi.checkCode(s, a.getString("phone"), "3", p.get("checkCode"));
			a.put("password", pass);
			return null;
		});
		s.on("bc/bingPhone", p -> {
			JSONObject a = st.account(p);
			String phone = need(p, "phone", "请输入手机号");
			if (!phone.matches("1[3-9]\\d{9}")) {
				throw new StubServer.ApiError("请输入正确的手机号");
			}
			JSONObject other = st.find("accounts", "phone", phone);
			if (other != null && other != a) {
				throw new StubServer.ApiError("该手机号已被其他账号绑定");
			}
			AuthApi.checkCode(s, phone, "2", p.get("code"));
			// the bound phone is the account's phone: login, password codes and the remembered phone follow it
			a.put("bindPhone", phone);
			a.put("phone", phone);
			a.put("mobilePhoneNumber", phone);
			return null;
		});
		s.on("query/contract", p -> {
			JSONObject c = contract(st, p);
			JSONObject o = new JSONObject(true);
			for (String k : CONTRACT) {
				o.put(k, c.getString(k) == null ? "" : c.getString(k));
			}
			return o;
		});
		s.on("contract/updatePayInfo", p -> {
			JSONObject c = contract(st, p);
			String status = c.getString("accountStatus");
			if (!"-1".equals(status) && !"0".equals(status)) {
				throw new StubServer.ApiError("收款账户冻结或失效中，暂不能修改");
			}
			String mode = p.get("modifyPermissions");
			if (!c.getString("modifyPermissions").equals(mode)) {
				throw new StubServer.ApiError("没有修改权限");
			}
			String type = p.get("accountType");
			if (!"0".equals(type) && !"1".equals(type)) {
				throw new StubServer.ApiError("请选择账户类型");
			}
			String holder = need(p, "bankAcocunt", "请填写账户信息！");
			String no = need(p, "bankNo", "请填写账户信息！");
			if (!no.matches("\\d{10,25}")) {
				throw new StubServer.ApiError("银行账号格式不正确");
			}
			c.put("accountType", type);
			c.put("createAccountName", holder);
			c.put("recipientBankNo", no);
			c.put("recipientBankCreated", need(p, "bankName", "请填写账户信息！"));
			c.put("accountStatus", "1".equals(mode) ? "0" : "1");
			return null;
		});
		s.on("client/classOKPicList", p -> {
			String bcId = need(p, "cId", "缺少商户");
			if (st.find("accounts", "bcId", bcId) == null) {
				throw new StubServer.ApiError("用户不存在");
			}
			JSONArray ok = new JSONArray();
			for (Object o : st.where("albums", "bcId", bcId)) {
				JSONObject al = (JSONObject) o;
				if (al.getIntValue("status") == 1) {
					ok.add(al);
				}
			}
			ok.sort((x, y) -> ((JSONObject) y).getString("pTime").compareTo(((JSONObject) x).getString("pTime")));
			JSONArray list = new JSONArray();
			for (Object o : Store.page(ok, p)) {
				JSONObject al = (JSONObject) o;
				JSONObject r = new JSONObject(true);
				r.put("albumId", al.getString("albumId"));
				r.put("picUrl", s.url(al.getString("picUrl")));
				r.put("pInfo", al.getString("pInfo"));
				r.put("pTime", al.getString("pTime"));
				list.add(r);
			}
			JSONObject res = new JSONObject(true);
			res.put("picList", list);
			return res;
		});
		s.on("service/addOrUpdateAlbum", p -> {
			if (!"2".equals(p.get("category"))) {
				throw new StubServer.ApiError("不支持的相册类型");
			}
			JSONObject teacher = st.find("teachers", "teacherId", p.get("targetId"));
			if (teacher == null) {
				throw new StubServer.ApiError("老师信息不存在");
			}
			String url = need(p, "url", "请上传图片");
			String text = need(p, "text", "照片描述不能为空！");
			if (text.length() > 100) {
				throw new StubServer.ApiError("照片描述不能超过100个字");
			}
			String id = p.get("albumId");
			JSONObject al;
			if (id == null || id.isEmpty()) {
				al = new JSONObject(true);
				al.put("albumId", "al" + st.newId());
				al.put("bcId", teacher.getString("bcId"));
				al.put("teacherId", teacher.getString("teacherId"));
				al.put("category", "2");
				st.table("albums").add(al);
			} else {
				al = st.find("albums", "albumId", id);
				if (al == null || !teacher.getString("teacherId").equals(al.getString("teacherId"))) {
					throw new StubServer.ApiError("照片不存在");
				}
			}
			al.put("picUrl", url);
			al.put("pInfo", text);
			al.put("pTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			al.put("status", 0);
			JSONObject o = new JSONObject();
			o.put("albumId", al.getString("albumId"));
			return o;
		});
		s.on("service/delAlbum", p -> {
			JSONObject al = st.find("albums", "albumId", need(p, "albumId", "缺少照片"));
			if (al == null) {
				throw new StubServer.ApiError("照片不存在");
			}
			st.table("albums").remove(al);
			return null;
		});
	}

	private static JSONObject contract(Store st, Map<String, String> p) {
		st.account(p);
		JSONObject c = st.find("contracts", "bcId", p.get("bcId"));
		if (c == null) {
			throw new StubServer.ApiError("暂无合同信息");
		}
		return c;
	}
}
