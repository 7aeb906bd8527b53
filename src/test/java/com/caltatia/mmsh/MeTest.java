/*
 * Exercises the Me tab and the screens it opens: profile and avatar, phone binding, password
 * change, the update check, logout, the receiving account with its contract, and the personal
 * centre. The tests log in as the edu merchant whose shop is c1. They read the app's views and
 * UserManager, then check the test server's accounts and contracts rows for c1 to see what was
 * saved. Verification codes are read back from the server with smsCode. Toasts are awaited with
 * said(), which clears them so a later wait sees only new ones.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.view.fragment.BalanceInfoFragment;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.view.fragment.CenterFragment;
import com.caltatia.mmsh.view.fragment.ChangePhoneFragment;
import com.caltatia.mmsh.view.fragment.ChangePwdFragment;
import com.caltatia.mmsh.view.fragment.MeFragment;
import com.caltatia.mmsh.view.fragment.SettingFragment;
import com.caltatia.mmsh.view.fragment.UserInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 Me tab, profile, phone, password, settings, logout; J30 receiving account and contract; J33 personal centre. */
public class MeTest extends AppTest {

	/**
	 * Set by meTab(), or directly in the centre test. top() reads it.
	 */
	private MainActivity m;

	/**
	 * Searches the store on every call, so a test reads the row as saved at that moment.
	 */
	private JSONObject account() {
		return server.store.find("accounts", "bcId", "c1");
	}

	private JSONObject contract() {
		return server.store.find("contracts", "bcId", "c1");
	}

	/** Logs the edu merchant in, opens the main screen and taps its Me tab. */
	private View meTab() {
		loginAs("13800000001");
		m = main();
		click(m, R.id.main_tab_me);
		idle();
		View me = top(MeFragment.class);
		waitFor(() -> text(me, R.id.tv_shopname).length() > 0);
		return me;
	}

	/** Waits until a toast with that text has been shown, and forgets the toasts shown so far. */
	private static void said(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** The screen on top of the container, which must be of that class. */
	private View top(Class<? extends Fragment> type) {
		Fragment f = BaseFragment.getTopFragment(m);
		assertEquals(type, f.getClass());
		return f.getView();
	}

	/** Taps a row and returns the screen it pushed. */
	private View open(View from, int id, Class<? extends Fragment> type) {
		click(from, id);
		idle();
		return top(type);
	}

	private String uploadedUrl() {
		// Takes the first key of the server's files map. Every caller has exactly one upload when
		// it asks, so that key is the upload.
		return server.root() + "/files/" + server.files.keySet().iterator().next();
	}

	@Test
	public void meTabShowsShopOwnerAndBoundPhone() {
		View me = meTab();
		assertEquals("小树苗美术", text(me, R.id.tv_shopname));
		assertEquals("店掌柜：王老师", text(me, R.id.tv_username));
		assertEquals("绑定手机号：13800000001", text(me, R.id.tv_bind_phone));
		// The owner's name is also kept in the logged-in user object.
		assertEquals("王老师", UserManager.getUserObj().getString("bossName"));
	}

	@Test
	public void profileUploadsTheAvatarAndSavesTheOwnerOnBack() throws Exception {
		View me = meTab();
		// Counts registered receivers before the profile opens, so the end can check that leaving
		// it unregisters whatever it registered.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		View info = open(me, R.id.ll_user_info, UserInfoFragment.class);
		assertEquals("王老师", text(info, R.id.et_username));
		assertEquals("13800000001", text(info, R.id.tv_phonenumber));
		click(info, R.id.rlPersonalIcon);
		takePhoto(m);
		waitFor(() -> server.files.size() == 1);
		// The avatar upload sets the user's headUrl to the uploaded file's URL before the owner is
		// saved.
		waitFor(() -> uploadedUrl().equals(UserManager.getUserObj().getString("headUrl")));
		type(info, R.id.et_username, "赵老师");
		// Going back is what saves the owner: the new name reaches the account only after leaving
		// the screen.
		click(info, R.id.iv_back);
		idle();
		top(MeFragment.class);
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		waitFor(() -> "赵老师".equals(account().getString("bossName")));
		assertEquals(uploadedUrl(), account().getString("headUrl"));
		// The shop name is kept when the owner is saved.
		assertEquals("小树苗美术", account().getString("name"));
	}

	@Test
	public void bindsANewPhoneWithItsCode() {
		View phone = open(open(meTab(), R.id.ll_user_info, UserInfoFragment.class), R.id.rl_bind_phone,
				ChangePhoneFragment.class);
		type(phone, R.id.et_phone, "13900000021");
		click(phone, R.id.tv_message_check);
		said("请求验证码成功");
		// These tests ask smsCode with 2 for phone binding and 3 for a password change, matching
		// the screen that sent the code.
		type(phone, R.id.et_check_message, server.smsCode("13900000021", "2"));
		click(phone, R.id.btnConfirm);
		said("绑定成功");
		idle();
		assertEquals("13900000021", text(top(UserInfoFragment.class), R.id.tv_phonenumber));
		assertEquals("13900000021", account().getString("bindPhone"));
		// Binding updates the screen, the account row and the stored user phone.
		assertEquals("13900000021", UserManager.getUserObj().getString("phone"));
	}

	@Test
	public void changesThePasswordWithItsCodeThenGoesToLogin() {
		View settings = open(meTab(), R.id.rl_me_setting, SettingFragment.class);
		View pwd = open(settings, R.id.tv_changeword, ChangePwdFragment.class);
		assertEquals("13800000001", text(pwd, R.id.et_phone));
		click(pwd, R.id.tv_send_sms);
		said("请求验证码成功");
		type(pwd, R.id.et_check_code, server.smsCode("13800000001", "3"));
		type(pwd, R.id.etPwd, "newpass9");
		type(pwd, R.id.etPwdRepeat, "newpass9");
		click(pwd, R.id.btnConfirm);
		// A successful change finishes the activity, so isFinishing is the signal to check the
		// results.
		waitFor(m::isFinishing);
		assertEquals("newpass9", account().getString("password"));
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
		assertFalse(UserManager.isLogin());
		// The user is logged out, but the phone is kept.
		assertEquals("13800000001", UserManager.getPhone());
	}

	@Test
	public void mistakenPhonesAndCodesChangeNothing() {
		View info = open(meTab(), R.id.ll_user_info, UserInfoFragment.class);
		View phone = open(info, R.id.rl_bind_phone, ChangePhoneFragment.class);
		// A seven-digit number is refused before any code is requested, so the server holds no
		// code for it.
		type(phone, R.id.et_phone, "1390000");
		click(phone, R.id.tv_message_check);
		said("请输入正确的手机号");
		assertNull(server.smsCode("1390000", "2"));
		type(phone, R.id.et_phone, "13900000022");
		click(phone, R.id.tv_message_check);
		said("请求验证码成功");
		String sent = server.smsCode("13900000022", "2");
		// Picks whichever of the two fixed strings the server did not send, so the entered code is
		// sure to be wrong.
		type(phone, R.id.et_check_message, sent.equals("111111") ? "222222" : "111111");
		click(phone, R.id.btnConfirm);
		said("验证码错误");
		top(ChangePhoneFragment.class);
		// A phone already bound to another account still gets a code, but binding is then refused.
		type(phone, R.id.et_phone, "13800000002");
		click(phone, R.id.tv_message_check);
		said("请求验证码成功");
		type(phone, R.id.et_check_message, server.smsCode("13800000002", "2"));
		click(phone, R.id.btnConfirm);
		said("该手机号已被其他账号绑定");
		assertEquals("13800000001", account().getString("bindPhone"));
		// Two pops leave the phone screen and the profile, which returns to the Me tab.
		m.getSupportFragmentManager().popBackStackImmediate();
		m.getSupportFragmentManager().popBackStackImmediate();
		View pwd = open(open(top(MeFragment.class), R.id.rl_me_setting, SettingFragment.class), R.id.tv_changeword,
				ChangePwdFragment.class);
		click(pwd, R.id.tv_send_sms);
		said("请求验证码成功");
		String code = server.smsCode("13800000001", "3");
		type(pwd, R.id.et_check_code, code.equals("111111") ? "222222" : "111111");
		type(pwd, R.id.etPwd, "newpass9");
		// The passwords are compared before the code is checked: the wrong code is reported only
		// once both entries match.
		type(pwd, R.id.etPwdRepeat, "newpass8");
		click(pwd, R.id.btnConfirm);
		said("两次密码不一致");
		type(pwd, R.id.etPwdRepeat, "newpass9");
		click(pwd, R.id.btnConfirm);
		said("验证码错误");
		// The password is unchanged, the activity stays open and the session continues.
		assertEquals("123456", account().getString("password"));
		assertFalse(m.isFinishing());
		assertTrue(UserManager.isLogin());
	}

	@Test
	public void updateCheckSaysTheVersionIsTheLatest() {
		View settings = open(meTab(), R.id.rl_me_setting, SettingFragment.class);
		click(settings, R.id.tv_checkupdate);
		said("已经是最新版本");
		// Raising the latest version the app compares against must stop the check from saying it
		// is current. The finally block clears the property so other tests see the default.
		System.setProperty("umeng.latestVersion", "400");
		try {
			click(settings, R.id.tv_checkupdate);
			idle();
			assertFalse(ShadowToast.showedToast("已经是最新版本"));
		} finally {
			System.clearProperty("umeng.latestVersion");
		}
	}

	@Test
	public void logoutFromTheProfileReturnsToLogin() {
		View info = open(meTab(), R.id.ll_user_info, UserInfoFragment.class);
		click(info, R.id.btnLogout);
		// Logout asks first, and the positive button confirms it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出当前账号？", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		idle();
		assertTrue(m.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
		assertFalse(UserManager.isLogin());
	}

	/**
	 * Fills holder name, account number and bank, in that order.
	 */
	private void fillAccount(View acc, String holder, String no, String bank) {
		type(acc, R.id.bank_name, holder);
		type(acc, R.id.bank_num, no);
		type(acc, R.id.bank_full_name, bank);
	}

	@Test
	public void receivingAccountShowsTheContractAndChangesOrFreezes() {
		View me = meTab();
		View acc = open(me, R.id.rl_balance_account, BalanceInfoFragment.class);
		waitFor(() -> text(acc, R.id.contractNo).equals("HT20260001"));
		assertEquals("妈妈店商户入驻合同", text(acc, R.id.contractName));
		assertEquals("小树苗美术", text(acc, R.id.partyA));
		assertEquals("妈妈店平台", text(acc, R.id.partyB));
		assertEquals("2026-01-01~2026-12-31", text(acc, R.id.time));
		assertEquals("公司银行账户", text(acc, R.id.bank_type));
		assertEquals("小树苗美术培训有限公司", text(acc, R.id.bank_count));
		assertEquals("生效", text(acc, R.id.bank_state));
		// checkbox2 picks the personal account type, stored as accountType 0 as the asserts below
		// show.
		acc.findViewById(R.id.checkbox2).performClick();
		fillAccount(acc, "王小明", "6217000010002222", "建设银行北京分行");
		// With the contract as stored, confirm saves at once without a dialog, and the account
		// stays in effect.
		click(acc, R.id.btnConfirm);
		said("修改成功！");
		waitFor(() -> text(acc, R.id.bank_num_down).equals("6217000010002222"));
		assertEquals("个人银行账户", text(acc, R.id.bank_type));
		assertEquals("王小明", contract().getString("createAccountName"));
		assertEquals("0", contract().getString("accountType"));
		assertEquals("0", contract().getString("accountStatus"));

		// With modifyPermissions 0, confirm asks in a dialog. Its btn1 freezes the account while
		// saving the new details.
		contract().put("modifyPermissions", "0");
		m.getSupportFragmentManager().popBackStackImmediate();
		View again = open(me, R.id.rl_balance_account, BalanceInfoFragment.class);
		waitFor(() -> text(again, R.id.bank_state).equals("生效"));
		again.findViewById(R.id.checkbox1).performClick();
		fillAccount(again, "小树苗教育", "6222020200003333", "工商银行海淀支行");
		click(again, R.id.btnConfirm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getWindow().getDecorView(), R.id.btn1);
		said("冻结成功！");
		waitFor(() -> text(again, R.id.bank_state).equals("冻结"));
		// A frozen account's confirm button is no longer clickable.
		assertFalse(again.findViewById(R.id.btnConfirm).isClickable());
		assertEquals("1", contract().getString("accountStatus"));
		assertEquals("6222020200003333", contract().getString("recipientBankNo"));
		assertEquals("1", contract().getString("accountType"));
	}

	@Test
	public void receivingAccountRefusesACancelMissingFieldsAndAFrozenAccount() {
		// Set before the screen opens, so every confirm in this test goes through the dialog.
		contract().put("modifyPermissions", "0");
		View acc = open(meTab(), R.id.rl_balance_account, BalanceInfoFragment.class);
		waitFor(() -> text(acc, R.id.contractNo).equals("HT20260001"));
		fillAccount(acc, "王小明", "6217000010002222", "建设银行北京分行");
		click(acc, R.id.btnConfirm);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// btn2 closes the dialog without saving.
		click(dialog.getWindow().getDecorView(), R.id.btn2);
		assertFalse(dialog.isShowing());
		// An empty account number is refused even after btn1, and the stored number and status
		// stay as they were.
		type(acc, R.id.bank_num, "");
		click(acc, R.id.btnConfirm);
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.btn1);
		said("请填写账户信息！");
		assertEquals("6222020200001111", contract().getString("recipientBankNo"));
		assertEquals("0", contract().getString("accountStatus"));

		// Freezing the contract in the store and reopening the screen shows it frozen, with the
		// button disabled.
		contract().put("accountStatus", "1");
		m.getSupportFragmentManager().popBackStackImmediate();
		View frozen = open(top(MeFragment.class), R.id.rl_balance_account, BalanceInfoFragment.class);
		waitFor(() -> text(frozen, R.id.bank_state).equals("冻结"));
		assertFalse(frozen.findViewById(R.id.btnConfirm).isClickable());
	}

	@Test
	public void personalCentreShowsTheShopAndSavesANewAvatar() throws Exception {
		loginAs("13800000001");
		m = main();
		// Pushed directly with getInstance(true), which shows the back button as asserted below.
		CenterFragment centre = push(m, CenterFragment.getInstance(true));
		View v = centre.getView();
		waitFor(() -> text(v, R.id.center_title).equals("小树苗美术"));
		assertEquals("13800000001", text(v, R.id.bind_phone));
		assertEquals(View.VISIBLE, v.findViewById(R.id.actionbar_back).getVisibility());
		// Waits until the centre holds an upload token, which the avatar upload uses.
		waitFor(() -> !server.store.uploadTokens.isEmpty());
		click(v, R.id.rlPersonalIcon);
		takePhoto(m);
		confirmPreview(m);
		waitFor(() -> server.files.size() == 1);
		waitFor(() -> uploadedUrl().equals(account().getString("headUrl")));
		assertFalse(ShadowToast.showedToast("保存头像失败"));
		server.store.uploadTokens.clear(); // the upload service now refuses the token
		click(v, R.id.rlPersonalIcon);
		takePhoto(m);
		confirmPreview(m);
		// With the token refused, the upload fails: the failure toast shows and the server still
		// holds one file.
		waitFor(() -> ShadowToast.showedToast("保存头像失败"));
		assertEquals(1, server.files.size());
		click(v, R.id.actionbar_back);
		idle();
		// Back pops the centre, leaving no back-stack entries.
		assertTrue(m.getSupportFragmentManager().getBackStackEntryCount() == 0);
	}
}
