/*
 * Drives the reception tab of the main screen against the stub server's orders, messages,
 * questions and comments, and checks both what the screens show and what the server stored. Each
 * test logs in as the edu or the play account first. Helpers find the fragment on top of the main
 * screen, the data rows of pull-to-refresh lists, and the dialogs those rows open. Screens started
 * by intent are built from the captured intent, and their results are passed back with
 * receiveResult. Checks on stored records come after a wait on the screen or on the record itself.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.LoginActivity;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.activity.MipcaActivityCapture;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.view.fragment.EduOrderListFragment;
import com.caltatia.mmsh.view.fragment.EduPerOrderListFragment;
import com.caltatia.mmsh.view.fragment.MessageAskFragment;
import com.caltatia.mmsh.view.fragment.MessageCustomerListviewFragment;
import com.caltatia.mmsh.view.fragment.MessageFragment;
import com.caltatia.mmsh.view.fragment.OrderDetailEduFragment;
import com.caltatia.mmsh.view.fragment.OrderDetailPlayFragment;
import com.caltatia.mmsh.view.fragment.PlayOrdersFragment;
import com.caltatia.mmsh.view.fragment.ReceptionFragment;
import com.caltatia.mmsh.webfragment.WebFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 edu code check and sign-in, J11 play tickets, J12 scan, J13 home links, J14 messages, play logout. */
public class ReceptionTest extends AppTest {

	/**
	 * Login of the edu store account, used for code checks, student sign-in and messages.
	 */
	private static final String EDU = "13800000001";
	/**
	 * Login of the play store account, used for tickets, home links and logout.
	 */
	private static final String PLAY = "13800000002";

	private JSONObject order(String id) {
		return server.store.find("orders", "orderId", id);
	}

	private JSONObject code(String orderId, String codeId) {
		// Returns the code entry whose codeId matches, or null when no entry in the order matches.
		for (Object o : order(orderId).getJSONArray("codes")) {
			if (codeId.equals(((JSONObject) o).getString("codeId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T waitTop(MainActivity m, Class<T> type) {
		// The view check keeps callers from reading a fragment whose layout is not built yet. The
		// isInstance check is what the unchecked cast below relies on.
		waitFor(() -> type.isInstance(top(m)) && top(m).getView() != null);
		return (T) top(m);
	}

	/** The Reception tab of the main screen (its first tab). */
	private static View reception(MainActivity m) {
		// The tab fragments are found by tag, and the first tab's tag is tab0.
		Fragment f = m.getSupportFragmentManager().findFragmentByTag("tab0");
		assertTrue(f instanceof ReceptionFragment);
		return f.getView();
	}

	private static void checkCode(MainActivity m, String code) {
		type(reception(m), R.id.et_check_code, code);
		click(reception(m), R.id.btnConfirm);
	}

	/** The rows of a handmark pull-to-refresh list, without its header and footer. */
	private static ListAdapter rows(View root, int id) {
		ListView lv = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it makes index 0 the first order rather than the pull header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(View root, int id, int i) {
		// Builds a fresh view from the adapter's current data, not the child on screen, so its
		// text tracks the data after a reload.
		return rows(root, id).getView(i, null, null);
	}

	private static void back(MainActivity m) {
		// KeyEvent action 0 is ACTION_DOWN. The key goes straight to onKeyDown, and idle follows
		// so the next check sees the screen after the back step.
		m.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle();
	}

	// ---- J10 ----

	/** The sign-in dialog of the order row i: its cells (one per student). */
	private static GridView signDialog(View list, int i) {
		// Clicks the sign-in button on a freshly built row view, then takes whichever dialog
		// opened last.
		click(row(list, R.id.ptr_listview_order_list, i), R.id.btn_qiandao);
		idle();
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_student);
	}

	private static View cell(GridView grid, int i) {
		// Each call builds a new cell view, so two calls for one index return two views of the
		// same student.
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.edit_stu_name);
	}

	private static void confirmSign() {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_q_que).performClick());
	}

	@Test
	public void eduCodeOpensOrdersAndSignsInTwoStudents() {
		loginAs(EDU);
		MainActivity m = main();
		// An empty code, then one no buyer holds, then a valid one; only the last opens the order
		// list.
		checkCode(m, "");
		waitForToast("请填写验证码！");
		checkCode(m, "999999");
		waitForToast("该用户尚未在本店购买任何商品");
		checkCode(m, "100001");
		EduPerOrderListFragment list = waitTop(m, EduPerOrderListFragment.class);
		View v = list.getView();
		assertEquals("张妈妈的订单列表", text(v, R.id.actionbar_title));
		waitFor(() -> rows(v, R.id.ptr_listview_order_list).getCount() == 1);
		assertTrue(text(row(v, R.id.ptr_listview_order_list, 0), R.id.tv_order_no).contains("E20261201001"));

		// a choice closed with the back key is dropped
		assertTrue(cell(signDialog(v, 0), 0).performClick());
		ShadowDialog.getLatestDialog().onBackPressed();
		GridView grid = signDialog(v, 0);
		assertEquals(2, grid.getAdapter().getCount());
		// Selects the first student and then renames the second one, which long-pressing makes
		// editable.
		assertTrue(cell(grid, 0).performClick());
		View renamed = cell(grid, 1);
		assertTrue(renamed.performLongClick());
		// The typed name has six characters, one more than the toast allows, so confirming is
		// refused.
		type((View) renamed.getParent(), R.id.edit_stu_name, "小红红红红红");
		confirmSign();
		waitForToast("名字不能超过5个字");
		type((View) renamed.getParent(), R.id.edit_stu_name, "小红红");
		confirmSign();
		waitForToast("签到成功");
		// A student who was not signed in keeps 10 lessons in the next test, so each sign-in here
		// takes one lesson: 10 becomes 9.
		assertEquals(9, code("o1", "cd1").getIntValue("overplusCount"));
		assertEquals(3, code("o1", "cd1").getIntValue("useCount"));
		assertEquals("小红红", code("o1", "cd2").getString("name"));
		assertEquals(9, code("o1", "cd2").getIntValue("overplusCount"));
		// Both the record list and the sign count on the order must move together.
		assertEquals(4, order("o1").getJSONArray("signRecord").size());
		assertEquals(4, order("o1").getIntValue("signCount"));
		// After sign-in the list reloads, and the row's payment state text changes.
		waitFor(() -> text(row(v, R.id.ptr_listview_order_list, 0), R.id.tv_pay_state).contains("服务中"));
		click(row(v, R.id.ptr_listview_order_list, 0), R.id.btn_check_des);
		View detail = waitTop(m, OrderDetailEduFragment.class).getView();
		waitFor(() -> text(detail, R.id.txt_dantiao).endsWith("小红红 签到"));
	}

	@Test
	public void signInKeepsTheOrderAfterADeselectAndListsFilterAndSort() {
		loginAs(EDU);
		MainActivity m = main();
		checkCode(m, "100001");
		View v = waitTop(m, EduPerOrderListFragment.class).getView();
		waitFor(() -> rows(v, R.id.ptr_listview_order_list).getCount() == 1);
		GridView grid = signDialog(v, 0);
		// Selecting the second student and tapping it again deselects it, so only the first is
		// signed in.
		assertTrue(cell(grid, 0).performClick());
		assertTrue(cell(grid, 1).performClick());
		assertTrue(cell(grid, 1).performClick());
		confirmSign();
		waitForToast("签到成功");
		assertEquals(9, code("o1", "cd1").getIntValue("overplusCount"));
		// The deselected student's count stays at 10, while the signed one drops from 10 to 9.
		assertEquals(10, code("o1", "cd2").getIntValue("overplusCount"));

		// Goes back to reception before checking a second buyer's code.
		back(m);
		checkCode(m, "100002");
		View w = waitTop(m, EduPerOrderListFragment.class).getView();
		assertEquals("刘爸爸的订单列表", text(w, R.id.actionbar_title));
		waitFor(() -> rows(w, R.id.ptr_listview_order_list).getCount() == 2);
		// newest payment first; the finished order (no lessons left) cannot sign in
		assertTrue(text(row(w, R.id.ptr_listview_order_list, 0), R.id.tv_order_no).contains("E20261202002"));
		// Only the order with lessons left keeps its sign-in button enabled.
		assertTrue(row(w, R.id.ptr_listview_order_list, 0).findViewById(R.id.btn_qiandao).isEnabled());
		assertFalse(row(w, R.id.ptr_listview_order_list, 1).findViewById(R.id.btn_qiandao).isEnabled());
		// Ascending payment time moves the older, finished order to row 0 and the open order to
		// row 1.
		pick(w, R.id.ll_order_rule, R.id.lv_balance_menu, "付款时间↑");
		waitFor(() -> text(row(w, R.id.ptr_listview_order_list, 0), R.id.tv_order_no).contains("E20261105003"));
		// a sign-in reloads the list in the chosen order
		assertTrue(cell(signDialog(w, 1), 0).performClick());
		confirmSign();
		waitFor(() -> code("o2", "cd3").getIntValue("overplusCount") == 9);
		// The reload after sign-in keeps ascending order, with the finished order still on top.
		assertTrue(text(row(w, R.id.ptr_listview_order_list, 0), R.id.tv_order_no).contains("E20261105003"));
		// The state filter alone cuts the list to the finished order.
		pick(w, R.id.ll_order_state, R.id.lv_balance_menu, "服务完成待评价");
		waitFor(() -> rows(w, R.id.ptr_listview_order_list).getCount() == 1);
		assertTrue(text(row(w, R.id.ptr_listview_order_list, 0), R.id.tv_order_no).contains("E20261105003"));
		pick(w, R.id.ll_order_state, R.id.lv_balance_menu, "未支付");
		waitFor(() -> rows(w, R.id.ptr_listview_order_list).getCount() == 0);
		// A filter with no match shows the empty-list view instead of rows.
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvEmpty).getVisibility());
	}

	// ---- J11 ----

	/** Checks the play code and returns the screen's only order row, as it stands on screen. */
	private static View playRow(MainActivity m, String code) {
		checkCode(m, code);
		View v = waitTop(m, PlayOrdersFragment.class).getView();
		// The action bar title is asserted once the list holds its one row, which shows the list
		// has loaded for this code.
		waitFor(() -> rows(v, R.id.ptr_listview_goods_list).getCount() == 1);
		assertEquals("张妈妈的订单列表", text(v, R.id.actionbar_title));
		// Returns the child the list actually shows, found after its header views, instead of a
		// freshly built view. Add and cut then act on the displayed row, and its counts can be
		// read back from it.
		ListView lv = ((PullToRefreshListView) v.findViewById(R.id.ptr_listview_goods_list)).getRefreshableView();
		// the row on screen
		waitFor(() -> lv.getChildAt(lv.getHeaderViewsCount()) != null);
		return lv.getChildAt(lv.getHeaderViewsCount());
	}

	/** Confirms the use of the row's chosen tickets. */
	private static void useTickets(View r, String asked) {
		// Clears the toasts recorded so far, so ShadowToast only holds toasts shown after this
		// point.
		ShadowToast.reset();
		click(r, R.id.play_item_pay_confirm_tv);
		idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The confirm dialog names the goods and the count being used.
		assertTrue(text(ask.getWindow().getDecorView(), R.id.show_dialog_tv).contains(asked));
		click(ask.getWindow().getDecorView(), R.id.show_dialog_btn);
		waitForToast("验券成功!");
	}

	@Test
	public void playCodeConsumesTwoTicketsThenTheLastOne() {
		loginAs(PLAY);
		MainActivity m = main();
		checkCode(m, "100003");
		// This code belongs to no buyer for the play account.
		waitForToast("该用户尚未在本店购买任何商品");
		View r = playRow(m, "100001");
		assertEquals("3", text(r, R.id.play_item_usable_count_tv));
		assertEquals("3", text(r, R.id.play_item_pay_count_tv));
		click(r, R.id.play_item_add_tv);
		// The pay count starts at the usable count, 3, and add cannot raise it past that.
		assertEquals("3", text(r, R.id.play_item_pay_count_tv));
		click(r, R.id.play_item_cut_tv);
		assertEquals("2", text(r, R.id.play_item_pay_count_tv));
		useTickets(r, "欢乐乐园门票\" 2份");
		// Using 2 of 3 tickets leaves 1, and the order's status becomes 10.
		assertEquals(1, order("po1").getIntValue("overplusCount"));
		assertEquals(10, order("po1").getIntValue("status"));
		// After a use the screen returns to reception, so the same code can be checked again.
		waitFor(() -> top(m) instanceof ReceptionFragment);

		View last = playRow(m, "100001");
		assertEquals("1", text(last, R.id.play_item_usable_count_tv));
		useTickets(last, "欢乐乐园门票\" 1份");
		assertEquals(0, order("po1").getIntValue("overplusCount"));
		// Using the last ticket brings the count to 0, and the status becomes 11 instead of 10.
		assertEquals(11, order("po1").getIntValue("status"));
	}

	/** A quick flick of a finger up the view: the list moves by several rows at once. */
	private static void flickUp(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// The finger goes down at fromY and first moves only 20 px. The next move reaches toY 10
		// ms later and the finger lifts 10 ms after that, so the release comes with a high
		// velocity.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, fromY - 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** On a phone 720dp tall, where several orders show at once. */
	@Test
	@Config(qualifiers = "h720dp")
	public void playCountsStayWithTheirRowsWhenTheListScrolls() {
		// Adds eight copies of the play order, px4 to px11, with 4 to 11 tickets left, so each row
		// shows a different count.
		for (int i = 4; i < 12; i++) {
			JSONObject o = (JSONObject) order("po1").clone();
			o.put("orderId", "px" + i);
			o.put("overplusCount", i);
			server.store.table("orders").add(o);
		}
		loginAs(PLAY);
		MainActivity m = main();
		checkCode(m, "100001");
		View v = waitTop(m, PlayOrdersFragment.class).getView();
		// Nine rows: the original order plus the eight copies.
		waitFor(() -> rows(v, R.id.ptr_listview_goods_list).getCount() == 9);
		ListView lv = ((PullToRefreshListView) v.findViewById(R.id.ptr_listview_goods_list)).getRefreshableView();
		// flicked down the list, then dragged slowly back
		flickUp(lv, lv.getHeight() - 10, 10);
		for (int i = 0; i < 4; i++) {
			drag(lv, 10, lv.getHeight() - 10);
		}
		idle();
		for (int c = 0; c < lv.getChildCount(); c++) {
			View r = lv.getChildAt(c);
			// Header and footer children lack the count views and are skipped.
			if (r.findViewById(R.id.play_item_pay_count_tv) != null) {
				String n = text(r, R.id.play_item_usable_count_tv);
				// Each shown row's pay count must equal its own usable count. Cut must then lower
				// that row alone by one, for example 7 to 6.
				assertEquals(n, text(r, R.id.play_item_pay_count_tv));
				click(r, R.id.play_item_cut_tv);
				assertEquals("" + (Integer.parseInt(n) - 1), text(r, R.id.play_item_pay_count_tv));
			}
		}
	}

	@Test
	public void playOrderDetailOpensFromTheManagersOrders() {
		loginAs(PLAY);
		MainActivity m = main();
		click(m, R.id.main_tab_manager);
		// Opens the voucher manager from the manager tab, which lists the store's orders.
		click(top(m).getView(), R.id.rl_voucher_manager);
		View list = waitTop(m, EduOrderListFragment.class).getView();
		waitFor(() -> rows(list, R.id.ptr_listview_order_list).getCount() > 0);
		int i = 0;
		// Scans row by row until it finds the wanted order number.
		while (!text(row(list, R.id.ptr_listview_order_list, i), R.id.tv_order_no).contains("P20261203001")) {
			i++;
		}
		click(row(list, R.id.ptr_listview_order_list, i), R.id.tv_order_no);
		View v = waitTop(m, OrderDetailPlayFragment.class).getView();
		waitFor(() -> text(v, R.id.order_num).contains("P20261203001"));
		assertEquals("欢乐乐园门票", text(v, R.id.tv_order_good_name));
		assertEquals("地址：北京市朝阳区欢乐路1号", text(v, R.id.address));
		assertEquals("合计：294", text(v, R.id.sum_price));
		assertEquals("下单手机号：13911110001", text(v, R.id.user_phone));
		assertEquals("0", text(v, R.id.user_scored));
	}

	// ---- J12 ----

	/** An NV21 camera frame of the preview size showing a QR code of the text. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		// NV21 holds a full-size luma plane followed by half as many bytes of interleaved chroma.
		// A 640 by 480 preview needs 307200 plus 153600, so 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules get luma 16 and light ones 235, the video-range black and white
				// levels.
				frame[y * w + x] = (byte) (qr.get(x, y) ? 16 : 235);
			}
		}
		// Chroma 128 carries no colour, so the frame is plain grey levels.
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
		return frame;
	}

	@Test
	public void scannedCodeRunsTheSameCheck() throws Exception {
		loginAs(EDU);
		MainActivity m = main();
		click(reception(m), R.id.iv_scan_code);
		Intent scan = next(m);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		// Reads the scanner's private camera field so the test can feed it preview frames.
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame of the right size with no code leaves the scanner open.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(qrFrame("100001", size.width, size.height));
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The scan result goes back to the main screen, which runs the same check as a typed code.
		shadowOf(m).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		View v = waitTop(m, EduPerOrderListFragment.class).getView();
		assertEquals("张妈妈的订单列表", text(v, R.id.actionbar_title));
		waitFor(() -> rows(v, R.id.ptr_listview_order_list).getCount() == 1);
	}

	// ---- J13 and logout ----

	@Test
	public void playHomeLinksOpenTheWebPageAndLogoutReturnsToLogin() {
		loginAs(PLAY);
		MainActivity m = main();
		View r = reception(m);
		// The message entry is hidden for the play account.
		assertEquals(View.GONE, r.findViewById(R.id.rl_message).getVisibility());
		click(r, R.id.tv_reception_title);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_reception_menu).getVisibility());
		ListView menu = (ListView) r.findViewById(R.id.lv_reception_menu);
		// The title menu loads two entries, the first of which is the store activity page.
		waitFor(() -> menu.getAdapter().getCount() == 2);
		assertEquals("本店活动", text(menu.getAdapter().getView(0, null, menu), R.id.tv_menu_item));
		pick(r, R.id.tv_reception_title, R.id.lv_reception_menu, "使用帮助");
		WebFragment web = waitTop(m, WebFragment.class);
		assertEquals("使用帮助", text(web.getView(), R.id.actionbar_title));
		WebView page = (WebView) web.getView().findViewById(R.id.web_view);
		// The help entry opens the web fragment and loads the help page.
		assertEquals("http://127.0.0.1/mmsh/help.html", shadowOf(page).getLastLoadedUrl());
		click(web.getView(), R.id.actionbar_back);
		waitFor(() -> top(m) instanceof ReceptionFragment);

		click(r, R.id.rl_out);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The logout dialog's positive button confirms the logout.
		assertTrue(ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		idle();
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
		// The next screen is login, the main screen finishes, and the user is logged out.
		assertFalse(UserManager.isLogin());
	}

	// ---- J14 ----

	private static int unreadDot(View row) {
		return row.findViewById(R.id.imgzhi).getVisibility();
	}

	/** Taps the message row i of the message list (the list's header row comes first). */
	private static void tapMessage(View list, int i) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptr_listview_message_list)).getRefreshableView();
		// The list view's position counts its header row, so position i plus 1 is data row i, and
		// the id passed is i.
		lv.performItemClick(null, i + 1, i);
		idle();
	}

	/** The message list holds one row, of that message type. */
	private static boolean shows(View list, String type) {
		ListAdapter a = rows(list, R.id.ptr_listview_message_list);
		// True only when exactly one row is left and it has the given message type.
		return a.getCount() == 1 && type.equals(((JSONObject) a.getItem(0)).getString("messageType"));
	}

	private static View message(View list, int i) {
		return row(list, R.id.ptr_listview_message_list, i);
	}

	@Test
	public void messagesFilterReadAndOpenOrderQuestionAndEvaluation() {
		loginAs(EDU);
		MainActivity m = main();
		// The reception tab marks that unread messages exist.
		waitFor(() -> reception(m).findViewById(R.id.view_have_message).getVisibility() == View.VISIBLE);
		click(reception(m), R.id.rl_message);
		MessageFragment messages = waitTop(m, MessageFragment.class);
		View v = messages.getView();
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 5);
		assertEquals("元旦活动报名开始", text(message(v, 0), R.id.tv_message_title));
		assertEquals("新订单", text(message(v, 4), R.id.tv_message_title));
		// The last of the five messages is unread and shows its dot.
		assertEquals(View.VISIBLE, unreadDot(message(v, 4)));

		// The state and type filters combine: read messages, then read ones of one type, then
		// unread ones of that type.
		pick(v, R.id.ll_msg_state, R.id.lv_reception_menu, "已读");
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 2);
		pick(v, R.id.ll_msg_type, R.id.lv_reception_menu, "订单评价");
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 1);
		// The type picker's label shows the chosen type.
		assertEquals("订单评价", text(v, R.id.tv_message_menu1));
		pick(v, R.id.ll_msg_state, R.id.lv_reception_menu, "未读");
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 0);
		pick(v, R.id.ll_msg_type, R.id.lv_reception_menu, "订单消息");
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 1);

		// an order message: read, and the order's detail opens
		tapMessage(v, 0);
		OrderDetailEduFragment detail = waitTop(m, OrderDetailEduFragment.class);
		// The order message opens the detail of order o2 and marks message m1 read on the server.
		assertEquals("o2", detail.getArguments().getString("orderID"));
		waitFor(() -> text(detail.getView(), R.id.parent_name).equals("家长姓名：刘爸爸"));
		waitFor(() -> server.store.find("messages", "messageId", "m1").getBooleanValue("read"));
		back(m);
		// Back on the list, the unread filter reloads and drops the now-read message, leaving no
		// rows.
		waitFor(() -> top(m) == messages && rows(v, R.id.ptr_listview_message_list).getCount() == 0);

		// a question: its thread opens and the reply is stored and shown
		pick(v, R.id.ll_msg_state, R.id.lv_reception_menu, "不限");
		// Widening the state filter brings the order message, type 1, back as the only row.
		waitFor(() -> shows(v, "1"));
		pick(v, R.id.ll_msg_type, R.id.lv_reception_menu, "客户问询");
		waitFor(() -> shows(v, "4"));
		tapMessage(v, 0);
		MessageAskFragment ask = waitTop(m, MessageAskFragment.class);
		ListView thread = (ListView) ask.getView().findViewById(R.id.mama_ask_listview);
		waitFor(() -> thread.getAdapter().getCount() == 1);
		View card = thread.getAdapter().getView(0, null, thread);
		assertEquals("课程问询：少儿创意美术", text(card, R.id.order_id));
		assertEquals("美术课需要自带画具吗？", text(card, R.id.comment_info));
		click(card, R.id.answer);
		View bar = m.findViewById(R.id.edittext_btn);
		// The reply box opens addressed to the buyer who asked.
		assertEquals("回复张妈妈", ((android.widget.EditText) bar.findViewById(R.id.et)).getHint().toString());
		type(bar, R.id.et, "不用带，教室都有");
		click(bar, R.id.btn);
		JSONArray replies = server.store.find("questions", "questionId", "q1").getJSONArray("replies");
		waitFor(() -> replies.size() == 1);
		// The stored reply is addressed to the asker, u1.
		assertEquals("u1", replies.getJSONObject(0).getString("toUserId"));
		waitFor(() -> ((android.widget.LinearLayout) thread.getAdapter().getView(0, null, thread)
				.findViewById(R.id.viewGroup)).getChildCount() == 1);
		// The thread shows the new reply line under the question.
		assertEquals("客服 回复 张妈妈 : 不用带，教室都有", text(((android.widget.LinearLayout) thread.getAdapter()
				.getView(0, null, thread).findViewById(R.id.viewGroup)), R.id.MamaAskReply));
		// Opening the question also marks message m2 read on the server.
		assertTrue(server.store.find("messages", "messageId", "m2").getBooleanValue("read"));
		back(m);
		waitFor(() -> top(m) == messages && shows(v, "4"));

		// an evaluation: it opens and the reply is stored
		pick(v, R.id.ll_msg_type, R.id.lv_reception_menu, "订单评价");
		waitFor(() -> top(m) == messages && shows(v, "5"));
		tapMessage(v, 0);
		MessageCustomerListviewFragment eval = waitTop(m, MessageCustomerListviewFragment.class);
		View ev = eval.getView();
		waitFor(() -> rows(ev, R.id.listview).getCount() == 1);
		View comment = row(ev, R.id.listview, 0);
		assertEquals("老师很耐心，孩子很喜欢", text(comment, R.id.comment_info));
		// The evaluation card shows the comment and the number of the order it rates.
		assertEquals("订单编号:E20261201001", text(comment, R.id.order_id));
		click(comment, R.id.answer);
		View bar2 = m.findViewById(R.id.edittext_btn_message);
		type(bar2, R.id.et, "谢谢您的认可");
		click(bar2, R.id.btn);
		JSONArray answers = server.store.find("comments", "commentId", "cm1").getJSONArray("replies");
		waitFor(() -> answers.size() == 1);
		assertEquals("谢谢您的认可", answers.getJSONObject(0).getString("content"));
		// The stored answer keeps its text and names the buyer it answers.
		assertEquals("张妈妈", answers.getJSONObject(0).getString("toName"));
	}

	@Test
	public void anAuditMessageOpensItsNotice() {
		loginAs(EDU);
		MainActivity m = main();
		click(reception(m), R.id.rl_message);
		MessageFragment messages = waitTop(m, MessageFragment.class);
		View v = messages.getView();
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 5);
		assertEquals("钢琴启蒙课审核未通过", text(message(v, 1), R.id.tv_message_title));
		tapMessage(v, 1);
		// The audit notice is a DialogFragment found by its tag in the message fragment's manager.
		android.support.v4.app.DialogFragment notice = (android.support.v4.app.DialogFragment) messages
				.getFragmentManager().findFragmentByTag("shenji");
		assertEquals("审核通知", text(notice.getView(), R.id.tv_dialog_title));
		assertEquals("课程介绍中缺少上课地址，请修改后重新提交", text(notice.getView(), R.id.tv_dialog_content));
		// Opening the notice marks message m4 read on the server.
		waitFor(() -> server.store.find("messages", "messageId", "m4").getBooleanValue("read"));
	}

	@Test
	public void threadPullReloadsAndUnreadDotFollowsReading() throws Exception {
		// the audit notice was read elsewhere (tapping it here stops the app: MessageFragment.MyDialog)
		server.store.find("messages", "messageId", "m4").put("read", true);
		loginAs(EDU);
		MainActivity m = main();
		click(reception(m), R.id.rl_message);
		View v = waitTop(m, MessageFragment.class).getView();
		waitFor(() -> rows(v, R.id.ptr_listview_message_list).getCount() == 5);
		// The second row's message was marked read above, so it shows no dot, while the fourth is
		// still unread.
		assertEquals(View.GONE, unreadDot(message(v, 1)));
		assertEquals(View.VISIBLE, unreadDot(message(v, 3)));
		// Counts the activity's layout listeners before the thread opens, to compare after it
		// closes.
		int watchers = layoutListeners(m);
		tapMessage(v, 3);
		MessageAskFragment ask = waitTop(m, MessageAskFragment.class);
		ListView thread = (ListView) ask.getView().findViewById(R.id.mama_ask_listview);
		waitFor(() -> thread.getAdapter().getCount() == 1);
		// another device answers meanwhile; a pull shows it and the head closes
		JSONObject other = new JSONObject();
		// Fills every field with its own key name, then sets the sender, the target user and the
		// target name.
		for (String k : new String[]{"objectId", "fromId", "fromName", "toUserId", "toName", "content"}) {
			other.put(k, k);
		}
		other.put("fromId", "c1");
		other.put("toUserId", "u1");
		other.put("toName", "张妈妈");
		server.store.find("questions", "questionId", "q1").getJSONArray("replies").add(other);
		View layout = ask.getView().findViewById(R.id.refreashLayout);
		// Dragging the refresh layout down pulls the thread to reload it with the added reply.
		drag(layout, 10, 1200);
		waitFor(() -> ((android.widget.LinearLayout) thread.getAdapter().getView(0, null, thread)
				.findViewById(R.id.viewGroup)).getChildCount() == 1);
		// Runs three seconds of main-looper time so the pull header can finish closing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals("下拉刷新", text(layout, R.id.state_tv));
		back(m);
		waitFor(() -> top(m) instanceof MessageFragment && unreadDot(message(v, 3)) == View.GONE);
		// The same listener count after leaving the thread means opening it left none behind on
		// the activity.
		assertEquals(watchers, layoutListeners(m));
		tapMessage(v, 4);
		OrderDetailEduFragment detail = waitTop(m, OrderDetailEduFragment.class);
		waitFor(() -> text(detail.getView(), R.id.parent_name).equals("家长姓名：刘爸爸"));
		back(m);
		waitFor(() -> top(m) instanceof MessageFragment);
		// a pull while the server fails ends
		server.on("message/messageQuery", p -> {
			throw new server.StubServer.ApiError("系统繁忙");
		});
		PullToRefreshListView list = (PullToRefreshListView) v.findViewById(R.id.ptr_listview_message_list);
		drag(list, 10, 1200);
		// Even with the query failing, the pull must stop refreshing.
		waitFor(() -> !list.isRefreshing());
		back(m);
		// Returning to reception must leave its new-message mark hidden.
		waitFor(() -> top(m) instanceof ReceptionFragment
				&& reception(m).findViewById(R.id.view_have_message).getVisibility() == View.GONE);
	}
}
