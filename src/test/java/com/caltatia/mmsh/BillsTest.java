/*
 * Robolectric tests for the settlement bill list, its detail screen and the merchant's order list.
 * Each screen is pushed as a fragment onto MainActivity after a seeded merchant logs in. The
 * static helpers reach through PullToRefreshListView to the wrapped adapter, so counts leave out
 * header and footer views, and they build rows through getView as the list would. Filters and
 * sorts are chosen through AppTest.pick. Each step waits on a row count or a first row's text,
 * because the list only changes once the server answers.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.view.fragment.BalanceOrderFragment;
import com.caltatia.mmsh.view.fragment.EduOrderListFragment;
import com.caltatia.mmsh.view.fragment.OrderDetailEduFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** J16 settlement bills, J17 the merchant's orders. */
public class BillsTest extends AppTest {

	static ListAdapter adapter(View root, int ptrId) {
		ListAdapter a = ((PullToRefreshListView) root.findViewById(ptrId)).getRefreshableView().getAdapter();
		// Once headers or footers exist, the list wraps its adapter in HeaderViewListAdapter;
		// unwrapping it counts data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(View root, int ptrId) {
		ListAdapter a = adapter(root, ptrId);
		// Before the first answer, the list has no adapter, and the count is taken as 0.
		return a == null ? 0 : a.getCount();
	}

	/** The list's row at that position, as the list draws it. */
	static View row(View root, int ptrId, int position) {
		ListView lv = ((PullToRefreshListView) root.findViewById(ptrId)).getRefreshableView();
		// Passing no convertView builds a fresh row each call, so a row is a snapshot and must be
		// fetched again after the data changes.
		return adapter(root, ptrId).getView(position, null, lv);
	}

	/** The list's header view holding that id. */
	static View header(View root, int ptrId, int childId) {
		ListView lv = ((PullToRefreshListView) root.findViewById(ptrId)).getRefreshableView();
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// Header views take the first positions of the header adapter, so positions 0 up to the
		// header count return only headers.
		for (int i = 0; i < a.getHeadersCount(); i++) {
			View h = a.getView(i, null, lv);
			if (h.findViewById(childId) != null) {
				return h;
			}
		}
		throw new AssertionError("no header with that view");
	}

	private static String firstNo(View root, int ptrId, int textId) {
		// An empty list gives an empty string, so waitFor conditions built on it just stay false
		// instead of throwing.
		return rows(root, ptrId) == 0 ? "" : text(row(root, ptrId, 0), textId);
	}

	@Test
	public void billIsConfirmedFromTheListAndShownWithItsOrders() {
		loginAs("13800000001");
		MainActivity m = main();
		View v = push(m, BalanceOrderFragment.newInstance()).getView();
		int list = R.id.ptr_listview_balance_list;
		// The seeded merchant c1 starts with two bills.
		waitFor(() -> rows(v, list) == 2);
		pick(v, R.id.ll_balance_rule, R.id.lv_balance_menu, "结算单账期从远到近");
		// endsWith is used because the row text carries a label before the bill number.
		waitFor(() -> firstNo(v, list, R.id.tv_balance_no).endsWith("B202611001"));
		pick(v, R.id.ll_balance_state, R.id.lv_balance_menu, "待确认");
		waitFor(() -> rows(v, list) == 1);
		View bill = row(v, list, 0);
		assertEquals("结算单账期：    2026-12-01~2026-12-15", text(bill, R.id.tv_balance_date));
		assertEquals("实际结算款：    ￥3450.0", text(bill, R.id.tv_real_money));
		assertEquals(View.VISIBLE, bill.findViewById(R.id.btn_order_right).getVisibility());
		click(bill, R.id.btn_order_right);
		waitForToast("确认结算单成功！");
		// The store shows status 9 after confirming, and the bill then drops out of the
		// still-active pending filter.
		assertEquals(9, server.store.find("bills", "billId", "bl1").getIntValue("status"));
		waitFor(() -> rows(v, list) == 0);
		pick(v, R.id.ll_balance_state, R.id.lv_balance_menu, "待结算");
		waitFor(() -> rows(v, list) == 1);
		bill = row(v, list, 0);
		assertEquals("结算单状态：     已确认待支付", text(bill, R.id.tv_balance_state));
		assertEquals(View.GONE, bill.findViewById(R.id.btn_order_right).getVisibility());

		click(bill, R.id.ll_balance_item);
		// Tapping the row pushes the detail screen, which reuses the same list id and shows the
		// bill in a header.
		View d = top(m).getView();
		waitFor(() -> rows(d, list) == 2);
		View head = header(d, list, R.id.ll_head_detail);
		assertEquals("结算单状态：    已确认待支付", text(head, R.id.tv_balance_state));
		assertEquals(View.GONE, head.findViewById(R.id.btn_order_right).getVisibility());
		View first = row(d, list, 0);
		assertEquals("商品名称    ：少儿创意美术", text(first, R.id.tv_good_name));
		assertEquals("下单时间    ：2026-12-01 10:20:00", text(first, R.id.tv_order_date));
		assertEquals("订单评分    ：5", text(first, R.id.tv_order_score));
		assertEquals("验券数量    ：2", text(first, R.id.tv_voucher_count));
		click(first, R.id.tv_good_name);
		Fragment order = top(m);
		assertTrue(order instanceof OrderDetailEduFragment);
		// The order screen receives the order's id o1 as its orderID argument.
		assertEquals("o1", order.getArguments().getString("orderID"));
		waitFor(() -> text(order.getView(), R.id.order_id).equals("订单编号：E20261201001"));
	}

	@Test
	public void billConfirmedElsewhereIsRefusedAndPagesDoNotRepeat() {
		loginAs("13800000001");
		JSONArray bills = server.store.table("bills");
		// Twenty-three extra bills bring c1 to 25, so the first page shows 20 and a second page
		// must bring the remaining 5.
		for (int i = 1; i <= 23; i++) {
			JSONObject b = new JSONObject(true);
			b.put("billId", "x" + i);
			b.put("billNo", String.format("B2025%02d", i));
			b.put("bcId", "c1");
			b.put("status", 10);
			b.put("startDate", String.format("2025-01-%02d", i));
			b.put("orderIds", new JSONArray());
			bills.add(b);
		}
		MainActivity m = main();
		BalanceOrderFragment f = push(m, BalanceOrderFragment.newInstance());
		View v = f.getView();
		int list = R.id.ptr_listview_balance_list;
		waitFor(() -> rows(v, list) == 20);
		// The first row here is the bill bl1, which the store edit below changes.
		click(row(v, list, 0), R.id.ll_balance_item);
		View head = header(top(m).getView(), list, R.id.ll_head_detail);
		assertEquals("结算单状态：    待确认", text(head, R.id.tv_balance_state));
		// The bill is confirmed in the store after the detail loaded, so the screen's confirm is
		// refused and its header keeps the old state and the button.
		server.store.find("bills", "billId", "bl1").put("status", 9);
		click(head, R.id.btn_order_right);
		waitForToast("确认结算单失败！");
		assertEquals("结算单状态：    待确认", text(head, R.id.tv_balance_state));
		assertEquals(View.VISIBLE, head.findViewById(R.id.btn_order_right).getVisibility());

		// Popping back refreshes the list, and it now shows bl1 as confirmed.
		f.popBackStack();
		waitFor(() -> firstNo(v, list, R.id.tv_balance_state).endsWith("已确认待支付"));
		// scrolled to the last bill (the list's loading footer takes no selection), pulled up
		PullToRefreshListView ptr = (PullToRefreshListView) v.findViewById(list);
		// Count minus two skips the loading footer and selects the last bill.
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 2);
		// Dragging up from near the bottom pulls the list up and asks for the next page.
		drag(ptr, ptr.getHeight() - 10, -800);
		waitFor(() -> rows(v, list) == 25);
		java.util.Set<String> numbers = new java.util.HashSet<String>();
		for (int i = 0; i < 25; i++) {
			numbers.add(text(row(v, list, i), R.id.tv_balance_no));
		}
		// Twenty-five distinct numbers across both pages show that no bill appears twice.
		assertEquals(25, numbers.size());
	}

	@Test
	public void ordersAreFilteredSortedAndOpened() {
		loginAs("13800000001");
		MainActivity m = main();
		View v = push(m, EduOrderListFragment.newInstance()).getView();
		int list = R.id.ptr_listview_order_list;
		// By default the three seeded orders come back with E20261202002 first.
		waitFor(() -> rows(v, list) == 3);
		assertEquals("订单编号：E20261202002", text(row(v, list, 0), R.id.tv_order_no));
		View o3 = row(v, list, 2);
		assertEquals("订单状态：已完成", text(o3, R.id.tv_pay_state));
		assertEquals("订单评分：3", text(o3, R.id.tv_order_score));
		pick(v, R.id.ll_order_rule, R.id.lv_balance_menu, "订单实付金额从高到低");
		// Sorting by paid amount from high to low moves E20261201001 to the top and E20261202002
		// to the bottom.
		waitFor(() -> firstNo(v, list, R.id.tv_order_no).equals("订单编号：E20261201001"));
		assertEquals("订单编号：E20261202002", text(row(v, list, 2), R.id.tv_order_no));
		View o1 = row(v, list, 0);
		assertEquals("订单总价：￥2400.0", text(o1, R.id.tv_order_price));
		assertEquals("验券数量：2", text(o1, R.id.tv_order_count));
		pick(v, R.id.ll_order_state, R.id.lv_balance_menu, "已完成");
		waitFor(() -> rows(v, list) == 1);
		assertEquals("订单编号：E20261105003", text(row(v, list, 0), R.id.tv_order_no));
		pick(v, R.id.ll_order_state, R.id.lv_balance_menu, "待支付");
		// A filter matching no orders leaves zero rows and shows the tvEmpty view.
		waitFor(() -> rows(v, list) == 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.tvEmpty).getVisibility());
		pick(v, R.id.ll_order_state, R.id.lv_balance_menu, "服务中");
		waitFor(() -> rows(v, list) == 2);
		click(row(v, list, 0), R.id.tv_order_no);
		Fragment order = top(m);
		assertTrue(order instanceof OrderDetailEduFragment);
		assertEquals("o1", order.getArguments().getString("orderID"));
		waitFor(() -> text(order.getView(), R.id.order_id).equals("订单编号：E20261201001"));
		// The detail title follows the order's in-service state.
		assertEquals("订单服务中", text(order.getView(), R.id.actionbar_title));
	}
}
