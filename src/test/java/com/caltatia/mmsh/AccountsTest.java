/*
 * Robolectric tests that drive the account screens against the server that AppTest starts for each
 * test. They cover splash routing, login, SMS registration, password recovery, the audit page and
 * the main shell. Each test builds activities, types and clicks through the AppTest helpers, and
 * follows each started intent by hand into the next activity. It then checks the screen reached
 * and the server's account rows or the stored user. Account state is changed between steps by
 * editing rows in server.store directly.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.AidutActivity;
import com.caltatia.mmsh.activity.ChooseActivity;
import com.caltatia.mmsh.activity.ComplteUserActivity;
import com.caltatia.mmsh.activity.CursorAuthActivity;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.activity.PersonalAuthActivity;
import com.caltatia.mmsh.activity.RegisterOrFindPwdActivity;
import com.caltatia.mmsh.activity.SplashActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.utils.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J2 login, J3 register, J4 find password, J8 audit page, J9 main shell. */
public class AccountsTest extends AppTest {

	/**
	 * Each call builds a fresh splash screen and advances the main looper one second, so delayed
	 * work can run before the test waits for the started intent.
	 */
	private String routeFromSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash).getComponent().getClassName();
	}

	private JSONObject account(String phone) {
		return server.store.find("accounts", "phone", phone);
	}

	@Test
	public void splashRoutesByAccountState() {
		// With no user stored, the splash screen sends the app to login.
		assertEquals(LoginActivity.class.getName(), routeFromSplash());
		loginAs("13800000001");
		assertEquals(MainActivity.class.getName(), routeFromSplash());
		// The same stored row is edited between runs, and each contractStatus value is expected to
		// lead to a different activity.
		account("13800000001").put("contractStatus", 1);
		assertEquals(AidutActivity.class.getName(), routeFromSplash());
		account("13800000001").put("contractStatus", 3);
		assertEquals(PersonalAuthActivity.class.getName(), routeFromSplash());
		account("13800000001").put("contractStatus", 2);
		account("13800000001").put("accountInfoStatus", 4);
		assertEquals(ComplteUserActivity.class.getName(), routeFromSplash());
		// A second seeded account is used for contractStatus -1.
		loginAs("13800000002");
		account("13800000002").put("contractStatus", -1);
		assertEquals(CursorAuthActivity.class.getName(), routeFromSplash());
	}

	@Test
	public void splashSendsAnUnknownUserToLogin() {
		// A stored user whose bcId is missing from the store is sent to login, and the stored
		// login is cleared.
		UserManager.setUser("{\"bcId\":\"gone\",\"bcType\":\"1\"}");
		assertEquals(LoginActivity.class.getName(), routeFromSplash());
		assertFalse(UserManager.isLogin());
		loginAs("13800000001");
		// server.on replaces the answer for that endpoint, and a reply holding only contractStatus
		// 2 also leads back to login.
		server.on("bc/checkAccountStatus", p -> new JSONObject().fluentPut("contractStatus", 2));
		assertEquals(LoginActivity.class.getName(), routeFromSplash());
	}

	private LoginActivity login(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telephone, phone);
		type(login, R.id.login_password, pwd);
		click(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void loginOpensMainAndKeepsTheUser() {
		// A user name in place of a phone number still logs in; the stored phone is the typed
		// text, and bcId c1 comes from the seeded account.
		LoginActivity login = login("xiaoshumiao", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("c1", UserManager.getUserObj().getString("bcId"));
		assertEquals("xiaoshumiao", UserManager.getPhone());
	}

	@Test
	public void loginShowsTheServersRefusal() {
		LoginActivity login = login("13800000001", "wrong-pwd");
		waitForToast("账号或密码错误");
		// A null next intent means no activity was started after the refusal.
		assertNull(next(login));
		assertFalse(UserManager.isLogin());
		// A three-character password is refused with the 6 to 20 length message.
		login("13800000001", "123");
		waitForToast("请输入6-20位密码");
	}

	@Test
	public void registerWithSmsCodeAsOrganisation() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tvCommonRegister);
		Intent start = next(login);
		RegisterOrFindPwdActivity reg = Robolectric.buildActivity(RegisterOrFindPwdActivity.class, start).setup().get();
		type(reg, R.id.et_phone, "13900000009");
		click(reg, R.id.tv_send_sms);
		waitForToast("请求验证码成功");
		// server.smsCode reads the code the server issued for this phone; the second argument is 1
		// here and 3 for password recovery.
		type(reg, R.id.et_sms_codes, server.smsCode("13900000009", "1"));
		type(reg, R.id.etPwd, "abc123");
		// The confirm button is asserted enabled only after the phone, code and password fields
		// all hold text.
		assertTrue(reg.findViewById(R.id.btnConfirmID).isEnabled());
		click(reg, R.id.btnConfirmID);
		ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, next(reg)).setup().get();
		click(choose, R.id.organization);
		waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
		assertEquals(CursorAuthActivity.class.getName(), next(choose).getComponent().getClassName());
		// The latest dialog must be closed once the answer has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONObject created = account("13900000009");
		// The organisation choice is stored as bcType "0", and the typed password is saved as
		// entered.
		assertEquals("0", created.getString("bcType"));
		assertEquals("abc123", created.getString("password"));
		assertEquals(created.getString("bcId"), UserManager.getUserObj().getString("bcId"));
	}

	@Test
	public void registerRefusesAWrongCode() {
		RegisterOrFindPwdActivity reg = Robolectric.buildActivity(RegisterOrFindPwdActivity.class).setup().get();
		type(reg, R.id.et_phone, "12345");
		click(reg, R.id.tv_send_sms);
		waitForToast("请输入正确的手机号");
		// The intent for ChooseActivity is built directly with code 000000, skipping the register
		// screen, so the server checks a code it never issued.
		Intent choose = new Intent(reg, ChooseActivity.class).putExtra("phone", "13900000008")
				.putExtra("code", "000000").putExtra("pwd", "abc123");
		ChooseActivity c = Robolectric.buildActivity(ChooseActivity.class, choose).setup().get();
		click(c, R.id.personal);
		waitForToast("验证码错误");
		// After the refused code, no account exists for that phone.
		assertNull(account("13900000008"));
	}

	@Test
	public void findPasswordThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		Intent find = next(login);
		RegisterOrFindPwdActivity f = Robolectric.buildActivity(RegisterOrFindPwdActivity.class, find).setup().get();
		type(f, R.id.et_phone, "13800000002");
		click(f, R.id.tv_send_sms);
		waitForToast("请求验证码成功");
		type(f, R.id.et_sms_codes, server.smsCode("13800000002", "3"));
		type(f, R.id.etPwd, "newpass1");
		type(f, R.id.etPwdRepeat, "newpass1");
		click(f, R.id.btnConfirmID);
		// The recovery screen finishes once the server has accepted the new password.
		waitFor(f::isFinishing);
		assertEquals("newpass1", account("13800000002").getString("password"));
		// The two activities are built separately, so the recovery result is handed back to login
		// by hand; login then signs in with it.
		shadowOf(login).receiveResult(find, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("b1", UserManager.getUserObj().getString("bcId"));
	}

	@Test
	public void auditPageCallsTheHotlineAndGoesBackToLogin() {
		loginAs("13800000001");
		AidutActivity audit = Robolectric.buildActivity(AidutActivity.class).setup().get();
		click(audit, R.id.makeCall);
		Intent call = next(audit);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial intent carries the hotline number, not a call placed directly.
		assertEquals("tel:4000000000", call.getDataString());
		click(audit, R.id.commint);
		// Leaving the audit page starts login, clears the stored user and finishes the page.
		assertEquals(LoginActivity.class.getName(), next(audit).getComponent().getClassName());
		assertFalse(UserManager.isLogin());
		assertTrue(audit.isFinishing());
	}

	@Test
	public void mainShellOpensAndMarksItself() {
		loginAs("13800000001");
		MainActivity m = main();
		assertNotNull(m.findViewById(R.id.content_fragment));
		// Opening the main shell stores the isinmain flag in preferences.
		assertTrue(SpUtils.getBoolean(m, "isinmain", false));
	}
}
