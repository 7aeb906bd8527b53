/*
 * Checks the Manager tab's dashboard and the edu shop dashboard against the test server's store.
 * Every counter is read into one space-separated string, and the test waits until that string
 * matches. The date the app treats as today comes from the mmsh.today system property, so tests
 * set it before loading and realToday() clears it after each test. Some tests change rows in the
 * store and pull the scroll view to reload, then expect a new string. The tests also tap rows and
 * check which fragment is pushed, popping back between taps.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.view.fragment.BalanceOrderFragment;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.view.fragment.EduOrderListFragment;
import com.caltatia.mmsh.view.fragment.EduShopManagerFragment;
import com.caltatia.mmsh.view.fragment.GoodsListFragment;
import com.caltatia.mmsh.view.fragment.ManagerFragment;
import com.caltatia.mmsh.view.fragment.ShopPlayFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J15 the Manager tab's dashboard, J23 the edu shop dashboard. Counters count from the day set as mmsh.today. */
public class ManagerTest extends AppTest {

	/**
	 * The order of these ids fixes the order of the numbers in counters(). Every expected string
	 * follows it, so reordering the ids breaks them all.
	 */
	private static final int[] COUNTERS = {R.id.tv_income_day_num, R.id.tv_income_week_num, R.id.tv_income_month_num,
			R.id.tv_balance_day_num, R.id.tv_balance_week_num, R.id.tv_balance_month_num, R.id.tv_voucher_day_num,
			R.id.tv_voucher_week_num, R.id.tv_voucher_month_num, R.id.tv_goods_up_num, R.id.tv_goods_storage_num,
			R.id.tv_good_check_num, R.id.tv_shop_day_num, R.id.tv_shop_week_num, R.id.tv_shop_month_num};

	@After
	public void realToday() {
		// Runs after every test, even one that fails, so a fixed date never carries into the next
		// test.
		System.clearProperty("mmsh.today");
	}

	/** Opens MainActivity and its Manager tab, and returns the tab's view once its counters have come. */
	private View managerTab(MainActivity m) {
		click(m, R.id.main_tab_manager);
		idle();
		View tab = top(m).getView();
		// instanceof also accepts a subclass, unlike the exact class checks used for pushed
		// screens.
		assertTrue(top(m) instanceof ManagerFragment);
		return tab;
	}

	private static String counters(View tab) {
		StringBuilder b = new StringBuilder();
		for (int id : COUNTERS) {
			// A space goes before every value but the first, so 15 counters give 15 words and no
			// trailing space.
			b.append(b.length() == 0 ? "" : " ").append(text(tab, id));
		}
		return b.toString();
	}

	@Test
	public void dashboardCountsTheShopsDataAndOpensEachRow() {
		// Fixing today pins which day, week and month each stored record falls in.
		System.setProperty("mmsh.today", "2026-12-02");
		loginAs("13800000001");
		MainActivity m = main();
		View tab = managerTab(m);
		waitFor(() -> counters(tab).equals("1100 3500 3500 1 1 2 1 2 2 1 0 0 3 9 5"));
		// A new order for shop c1, paid today for 1500, counts in all three income periods: 1100
		// becomes 2600, and 3500 becomes 5000 twice.
		JSONObject order = new JSONObject();
		order.put("orderId", "o9");
		order.put("bcId", "c1");
		order.put("payPrice", 1500);
		order.put("payTime", "2026-12-02 08:00:00");
		server.store.table("orders").add(order);
		// Store changes are made directly, so none of them shows until the tab reloads.
		server.store.find("services", "serviceId", "s1").put("stock", 5);
		server.store.find("services", "serviceId", "s2").put("status", 6);
		server.store.find("bills", "billId", "bl2").put("status", 9);
		// Pulling the scroll view down makes the tab fetch its counters again.
		drag(tab.findViewById(R.id.ptr_scrollView), 10, 1200);
		waitFor(() -> counters(tab).equals("2600 5000 5000 2 1 2 2 3 3 1 1 1 3 9 5"));
		// opens[i] is the screen that rows[i] must push. The arrays are matched by index, and the
		// loop runs over rows.length.
		Class<?>[] opens = {BalanceOrderFragment.class, EduOrderListFragment.class, GoodsListFragment.class,
				EduShopManagerFragment.class};
		int[] rows = {R.id.rl_balance_manager, R.id.rl_voucher_manager, R.id.rl_goods_manager, R.id.rl_shop_manager};
		for (int i = 0; i < rows.length; i++) {
			click(tab, rows[i]);
			idle();
			assertEquals(opens[i], top(m).getClass());
			// Pops back and confirms the dashboard is on top before the next row is tapped.
			BaseFragment.popBackStack(m);
			idle();
			assertTrue(top(m) instanceof ManagerFragment);
		}
	}

	@Test
	public void playShopCountsItsTicketsAndOpensThePlayShopPage() {
		System.setProperty("mmsh.today", "2026-12-03");
		loginAs("13800000002");
		MainActivity m = main();
		View tab = managerTab(m);
		waitFor(() -> counters(tab).equals("294 294 294 0 0 0 1 1 1 1 0 1 5 20 12"));
		// on Tuesday 1 December the week began in November, and what came later does not count yet
		System.setProperty("mmsh.today", "2026-12-01");
		// Reloading with an earlier today brings the first nine counters to 0.
		drag(tab.findViewById(R.id.ptr_scrollView), 10, 1200);
		waitFor(() -> counters(tab).equals("0 0 0 0 0 0 0 0 0 1 0 1 7 15 7"));
		click(tab, R.id.rl_shop_manager);
		idle();
		// For this shop, the shop row opens the play-shop page, not the edu dashboard.
		assertEquals(ShopPlayFragment.class, top(m).getClass());
	}

	/** Manager tab → shop row → the edu shop dashboard, once its counters have come. */
	private View eduShop(MainActivity m) {
		click(managerTab(m), R.id.rl_shop_manager);
		idle();
		assertEquals(EduShopManagerFragment.class, top(m).getClass());
		View shop = top(m).getView();
		// The completion text ends in % only once the teacher's data has arrived.
		waitFor(() -> text(shop, R.id.completion_precent).endsWith("%"));
		return shop;
	}

	private static String shopCounters(View shop) {
		// Starts from the completion text, then appends the six counters, each after a space.
		StringBuilder b = new StringBuilder(text(shop, R.id.completion_precent));
		for (int id : new int[]{R.id.student_num, R.id.fans_num, R.id.total_score, R.id.message, R.id.show_record,
				R.id.collect_good}) {
			b.append(" ").append(text(shop, id));
		}
		return b.toString();
	}

	@Test
	public void eduShopShowsTheTeachersCountersAndOpensCoursesAndSales() {
		loginAs("13800000001");
		MainActivity m = main();
		View shop = eduShop(m);
		assertEquals("90% 3 36 4.0 3 2 0", shopCounters(shop));
		click(shop, R.id.class_manage);
		idle();
		assertEquals(GoodsListFragment.class, top(m).getClass());
		BaseFragment.popBackStack(m);
		idle();
		click(shop, R.id.sale_manage);
		idle();
		assertEquals(EduOrderListFragment.class, top(m).getClass());
	}

	@Test
	public void coursesAndSalesStayGreyUntilTheTeachersProfileHasPassedReview() {
		// This account's teacher, t7, has not yet passed review, so every shop counter reads zero.
		loginAs("13800000007");
		MainActivity m = main();
		View shop = eduShop(m);
		assertEquals("0% 0 0 0 0 0 0", shopCounters(shop));
		click(shop, R.id.class_manage);
		click(shop, R.id.sale_manage);
		idle();
		// Each refused tap shows the same toast, two in all, and neither pushes a screen.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请补充完整老师信息后，等待审核通过!", ShadowToast.getTextOfLatestToast());
		assertEquals(EduShopManagerFragment.class, top(m).getClass());
		// the profile is submitted and passes review while the merchant looks at it for a while
		JSONObject t = server.store.find("teachers", "teacherId", "t7");
		t.put("name", "赵老师");
		// Per the comment above, infoStatus 2 is the value the following steps treat as passed
		// review.
		t.put("infoStatus", 2);
		click(shop, R.id.teacher_info_manage);
		// Six seconds of device time pass on the teacher-info screen before going back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		BaseFragment.popBackStack(m);
		// Back on the dashboard, it reloads: completion goes from 0% to 10%, and only then are the
		// taps let through.
		waitFor(() -> text(shop, R.id.completion_precent).equals("10%"));
		click(shop, R.id.class_manage);
		idle();
		assertEquals(GoodsListFragment.class, top(m).getClass());
		BaseFragment.popBackStack(m);
		idle();
		click(shop, R.id.sale_manage);
		idle();
		assertEquals(EduOrderListFragment.class, top(m).getClass());
	}
}
