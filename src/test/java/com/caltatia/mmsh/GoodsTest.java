/*
 * Covers the merchant's goods. This includes the goods list with its sort and state filters and
 * submitting a course for review. It also covers shelving and taking down goods on the restock
 * screen, the play shop page, the play goods detail, and adding, copying and editing courses
 * through the category and form screens. The tests reach list rows through helpers shared with
 * BillsTest, find popups and dialogs through Robolectric's shadows, and then check the services
 * table in the server's store. Several tests change a seeded service's status, or the account's
 * scope, just before a submit, so that the server's refusal and its toast can be checked.
 */
package com.caltatia.mmsh;

import static com.caltatia.mmsh.BillsTest.header;
import static com.caltatia.mmsh.BillsTest.row;
import static com.caltatia.mmsh.BillsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.view.fragment.AddGoodEduFragment;
import com.caltatia.mmsh.view.fragment.GoodsDetailPlayFragment;
import com.caltatia.mmsh.view.fragment.GoodsListFragment;
import com.caltatia.mmsh.view.fragment.RestockFragment;
import com.caltatia.mmsh.view.fragment.ShopPlayFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 goods list, J19 add a course, J21 stock and shelf, J22 play shop page, J32 play goods detail. */
public class GoodsTest extends AppTest {

	/**
	 * The goods list view in GoodsListFragment; the play merchant's list is reached by the same
	 * id.
	 */
	private static final int LIST = R.id.ptr_listview_goods_list;

	private JSONObject sku(String id) {
		// Rows of the services table are keyed by serviceSKUId; the tests change them in place to
		// set up a case, or read them back after a screen has sent something.
		return server.store.find("services", "serviceSKUId", id);
	}

	private static List<String> texts(View v, List<String> out) {
		// Texts are collected depth first and empty ones are skipped, so the first entry is the
		// top-most visible text of a view; the pager check relies on this.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The texts of the pager's page at that position (pages are laid out side by side). */
	private static List<String> page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Page n starts at a left edge of n times the pager width; for example, a width of 480
			// puts page 2 at 960. Only pages the pager has created are its children, so a page
			// that has not been created yet throws.
			if (child.getLeft() == position * pager.getWidth()) {
				return texts(child, new ArrayList<String>());
			}
		}
		throw new AssertionError("page " + position + " not shown");
	}

	/** The goods list, filtered by that state. */
	private View goodsList(MainActivity m, String state) {
		View v = push(m, GoodsListFragment.newInstance()).getView();
		// The state filter is used only after the first load has shown rows.
		waitFor(() -> rows(v, LIST) > 0);
		pick(v, R.id.ll_good_state, R.id.lv_reception_menu, state);
		return v;
	}

	@Test
	public void goodsAreFilteredAndACourseIsSubmittedForReview() {
		loginAs("13800000001");
		MainActivity m = main();
		View v = push(m, GoodsListFragment.newInstance()).getView();
		// The education merchant has 4 seeded goods.
		waitFor(() -> rows(v, LIST) == 4);
		assertEquals("英语绘本", text(row(v, LIST, 0), R.id.tv_good_title));
		View s1 = row(v, LIST, 3);
		assertEquals("已上架", text(s1, R.id.tv_good_state));
		assertEquals("2026-01-01 09:00 ~ 2026-12-31 18:00", text(s1, R.id.tv_good_show_date));
		assertEquals("4/20", text(s1, R.id.tv_current_store));
		// Sorting by stock from most to least puts the course with the most stock first.
		pick(v, R.id.ll_good_sort_rule, R.id.lv_reception_menu, "库存从多到少");
		waitFor(() -> text(row(v, LIST, 0), R.id.tv_good_title).equals("少儿创意美术"));
		pick(v, R.id.ll_good_state, R.id.lv_reception_menu, "待提交");
		waitFor(() -> rows(v, LIST) == 1);
		View s2 = row(v, LIST, 0);
		assertEquals("钢琴启蒙课", text(s2, R.id.tv_good_title));
		assertEquals(View.VISIBLE, s2.findViewById(R.id.tv_commit_check).getVisibility());
		click(s2, R.id.tv_commit_check);
		// Submitting sets the service's status to 6, the state that the awaiting-review filter
		// shows afterwards.
		waitForToast("提交成功");
		assertEquals(6, sku("sku2").getIntValue("status"));
		// the screen reloads twice at once (case 8 and after the answer); the person refreshes to be sure
		pick(v, R.id.ll_good_state, R.id.lv_reception_menu, "待提交");
		waitFor(() -> rows(v, LIST) == 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.tvEmpty).getVisibility());
		pick(v, R.id.ll_good_state, R.id.lv_reception_menu, "待审核");
		waitFor(() -> rows(v, LIST) == 1);
		// Once submitted, the row no longer offers the submit button.
		assertEquals(View.GONE, row(v, LIST, 0).findViewById(R.id.tv_commit_check).getVisibility());
	}

	@Test
	public void aSubmitIsRefusedWhenTheCourseChangedMeanwhile() {
		loginAs("13800000001");
		MainActivity m = main();
		View v = goodsList(m, "驳回");
		waitFor(() -> rows(v, LIST) == 1);
		View s4 = row(v, LIST, 0);
		// The row still shows the rejected state, but the store already holds 6, so the server
		// sees a changed course, refuses it, and leaves status 6 as it is.
		sku("sku4").put("status", 6);
		click(s4, R.id.tv_commit_check);
		waitForToast("商品状态已变化，请刷新后重试");
		assertEquals(6, sku("sku4").getIntValue("status"));
	}

	/** Picks a date and time in the TimePopupWindow that is showing, and confirms. */
	private static void pickTime(Calendar c) {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		ViewGroup root = (ViewGroup) w.getContentView();
		// The popup's layout is assumed: child 1 holds the date and time pickers side by side, and
		// child 0 is a title row whose third child is the confirm button.
		ViewGroup pickers = (ViewGroup) root.getChildAt(1);
		((DatePicker) pickers.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) pickers.getChildAt(1)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) pickers.getChildAt(1)).setMinute(c.get(Calendar.MINUTE));
		assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick());
		idle();
	}

	private static Calendar daysAhead(int days, int hour) {
		// For example, daysAhead(3, 9) is three days from now at 09:00; seconds are left as they
		// are, but at() formats only to minutes.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	private static String at(Calendar c) {
		// The same minute-level format the screen shows and the server stores.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** Waits until a toast with that text has shown (later ones may cover it). */
	private static void waitForShown(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Confirms the dialog RestockFragment asks before each shelf action. */
	private static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.show_dialog_btn).performClick());
		// Gives the shelf request about 2.5 s of idled main-thread time, 50 rounds of 50 ms,
		// before the toast waits run.
		for (int i = 0; i < 50; i++) { idle(); try { Thread.sleep(50); } catch (Exception e) {} }
	}

	@Test
	public void aCourseIsShelvedWithASaleWindowAndOneIsTakenDown() {
		loginAs("13800000001");
		MainActivity m = main();
		View v = goodsList(m, "待上架");
		waitFor(() -> rows(v, LIST) == 1);
		click(row(v, LIST, 0), R.id.tv_up_manager);
		RestockFragment r = (RestockFragment) top(m);
		View rv = r.getView();
		waitFor(() -> text(rv, R.id.tv_class_name).equals("少儿舞蹈"));
		assertEquals("主编审核通过待上架", text(rv, R.id.tv_good_state));
		assertEquals("教育 > 艺术 > 舞蹈", text(rv, R.id.tv_good_kind));
		// The stock typed here is stored as 30.
		type(rv, R.id.et_effect_date, "30");
		click(rv, R.id.calender1);
		pickTime(daysAhead(3, 9));
		assertEquals(at(daysAhead(3, 9)), text(rv, R.id.tv_good_have_effect_date));
		click(rv, R.id.calender2);
		pickTime(daysAhead(2, 9));
		// An end before the start is refused, and the end field stays empty.
		waitForToast("时间不合法，结束时间早于开始时间！");
		assertEquals("", text(rv, R.id.tv_good_have_effect_end_date));
		click(rv, R.id.calender2);
		pickTime(daysAhead(30, 18));
		click(rv, R.id.tv_copy_add);
		confirmDialog();
		waitForShown("上架成功！");
		// After shelving, the service is on sale with status 1, stock 30 and the chosen window,
		// and the screen has closed back to the list.
		JSONObject s3 = sku("sku3");
		assertEquals(1, s3.getIntValue("status"));
		assertEquals(30, s3.getIntValue("stock"));
		assertEquals(at(daysAhead(3, 9)), s3.getString("saleStartTime"));
		assertEquals(at(daysAhead(30, 18)), s3.getString("saleEndTime"));
		assertTrue(top(m) instanceof GoodsListFragment);

		pick(v, R.id.ll_good_state, R.id.lv_reception_menu, "已上架");
		waitFor(() -> rows(v, LIST) == 2);
		click(row(v, LIST, 1), R.id.tv_up_manager);
		View r1 = top(m).getView();
		waitFor(() -> text(r1, R.id.tv_class_name).equals("少儿创意美术"));
		// A course already on sale has no shelve button, only the take-down actions.
		assertEquals(View.GONE, r1.findViewById(R.id.tv_copy_add).getVisibility());
		click(r1, R.id.tv_out_stock_temp);
		confirmDialog();
		waitForShown("临时下架成功！");
		// A temporary take-down sets status 8.
		assertEquals(8, sku("sku1").getIntValue("status"));
	}

	@Test
	public void aSaleWindowEndingBeforeItsStartIsRefused() {
		loginAs("13800000001");
		// The stored start has no hour and minute; picking an end first is refused with a request
		// to choose the start again.
		sku("sku3").put("saleStartTime", "2026-12-01");
		MainActivity m = main();
		View v = goodsList(m, "待上架");
		waitFor(() -> rows(v, LIST) == 1);
		click(row(v, LIST, 0), R.id.tv_up_manager);
		View rv = top(m).getView();
		waitFor(() -> text(rv, R.id.tv_class_name).equals("少儿舞蹈"));
		click(rv, R.id.calender2);
		pickTime(daysAhead(5, 9));
		waitForToast("请重新选择开始时间");
		assertEquals("", text(rv, R.id.tv_good_have_effect_end_date));
		type(rv, R.id.et_effect_date, "30");
		click(rv, R.id.calender1);
		pickTime(daysAhead(3, 9));
		click(rv, R.id.calender2);
		pickTime(daysAhead(5, 9));
		// The start is moved to day 8, after the chosen end on day 5; the screen sends it, the
		// server refuses, and sku3 keeps status 7 and stock 0.
		click(rv, R.id.calender1);
		pickTime(daysAhead(8, 9));
		click(rv, R.id.tv_copy_add);
		confirmDialog();
		waitForShown("结束时间早于开始时间");
		waitForShown("上架失败！");
		assertEquals(7, sku("sku3").getIntValue("status"));
		assertEquals(0, sku("sku3").getIntValue("stock"));
	}

	@Test
	public void playShopPageShowsTheShopAndItsGoodsOnSale() {
		loginAs("13800000002");
		MainActivity m = main();
		View v = push(m, ShopPlayFragment.newInstance()).getView();
		// The shop page has its own list id.
		int list = R.id.ptr_listview_balance_list;
		waitFor(() -> rows(v, list) == 1);
		// The shop header is found through a view known to lie inside it.
		View head = header(v, list, R.id.tv_shop_score);
		waitFor(() -> text(head, R.id.tv_name).equals("欢乐童年乐园"));
		assertEquals("09:00-18:00", text(head, R.id.open_time));
		assertEquals("北京市朝阳区欢乐路1号", text(head, R.id.address));
		// Both shop numbers show, joined by an enumeration comma.
		assertEquals("010-88880002、13800000002", text(head, R.id.phone));
		View p1 = row(v, list, 0);
		assertEquals("欢乐乐园门票", text(p1, R.id.tv_good_name));
		assertEquals("已售出5.0份", text(p1, R.id.tv_good_count));
		assertEquals("适合2~10岁宝宝", text(p1, R.id.tv_sute_baby_age));
	}

	@Test
	public void playGoodsDetailOpensFromThePlayGoodsList() {
		loginAs("13800000002");
		MainActivity m = main();
		View v = push(m, GoodsListFragment.newInstance()).getView();
		// The play merchant has 2 goods; row 1 is the ticket, and tapping the row itself opens its
		// detail.
		waitFor(() -> rows(v, LIST) == 2);
		View p1 = row(v, LIST, 1);
		assertEquals("欢乐乐园门票", text(p1, R.id.tv_good_title));
		assertEquals("已上架", text(p1, R.id.tv_good_state));
		assertTrue(p1.performClick());
		GoodsDetailPlayFragment d = (GoodsDetailPlayFragment) top(m);
		View dv = d.getView();
		waitFor(() -> text(dv, R.id.goods_name).equals("欢乐乐园门票"));
		assertEquals("2~10岁", text(dv, R.id.age_suitable));
		assertEquals("已售5份", text(dv, R.id.sale_num));
		assertEquals("营业时间:09:00-18:00", text(dv, R.id.open_time));
		ViewGroup tabs = (ViewGroup) dv.findViewById(R.id.indicator);
		assertEquals(3, tabs.getChildCount());
		ViewPager pager = (ViewPager) dv.findViewById(R.id.pager);
		String[] titles = {"亮点", "信息", "须知"};
		String[] first = {"2000平米室内乐园", "营业时间内随时可用", "须穿防滑袜入场"};
		// Each of the three tabs must move the pager to its own page; each page is known by its
		// first text.
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			assertTrue(tabs.getChildAt(i).performClick());
			idle();
			assertEquals(i, pager.getCurrentItem());
			assertEquals(first[i], page(pager, i).get(0));
		}
		click(dv, R.id.phone);
		Intent call = next(m);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Only the first of the shop's two numbers is dialled.
		assertEquals("tel:010-88880002", call.getData().toString());
		// opened again, and the device turned before the detail came
		click(dv, R.id.actionbar_back);
		assertTrue(row(v, LIST, 1).performClick());
		// Recreating the activity while the detail is still loading must end with the old instance
		// destroyed, with no crash when the answer arrives.
		m.recreate();
		waitFor(() -> m.isDestroyed());
	}
	/** In the category screen, opens the level's sibling list and picks the category with that name. */
	private static void chooseCategory(View kinds, int level, String name) {
		ListView menu = (ListView) kinds.findViewById(R.id.lv_kind_menu);
		// The row at this level opens a popup with its sibling categories; every item whose name
		// matches is tapped, then the popup is confirmed.
		click(menu.getAdapter().getView(level, null, menu), R.id.rl_first_kind);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView siblings = (ListView) w.getContentView().findViewById(R.id.list_popupwindow);
		for (int i = 0; i < siblings.getAdapter().getCount(); i++) {
			View item = siblings.getAdapter().getView(i, null, siblings);
			if (name.equals(text(item, R.id.tv_kindname))) {
				// With no match, as for the empty name, nothing is selected, and confirming leaves
				// the path unchanged.
				siblings.performItemClick(item, i, i);
			}
		}
		click(w.getContentView(), R.id.tv_btn_confirm);
		idle();
	}

	private static List<String> path(View root, int listId) {
		ListView lv = (ListView) root.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Reads tv_goodkind_content from every row, which gives the category path from top
			// level to leaf.
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_goodkind_content));
		}
		return names;
	}

	@Test
	public void aCourseIsAddedInAChosenCategoryPreviewedAndSaved() throws Exception {
		loginAs("13800000001");
		MainActivity m = main();
		View list = push(m, GoodsListFragment.newInstance()).getView();
		waitFor(() -> rows(list, LIST) == 4);
		click(list, R.id.actionbar_finish);
		View kinds = top(m).getView();
		// The chooser opens on the first category path, three levels deep.
		waitFor(() -> path(kinds, R.id.lv_kind_menu).size() == 3);
		assertEquals(Arrays.asList("教育", "艺术", "美术"), path(kinds, R.id.lv_kind_menu));
		chooseCategory(kinds, 1, "语言");
		// Changing the second level also resets the third level to that branch's first leaf.
		assertEquals(Arrays.asList("教育", "语言", "英语"), path(kinds, R.id.lv_kind_menu));
		chooseCategory(kinds, 2, "");
		assertEquals(Arrays.asList("教育", "语言", "英语"), path(kinds, R.id.lv_kind_menu));
		chooseCategory(kinds, 2, "口才");
		click(kinds, R.id.btnConfirm);
		waitFor(() -> top(m) instanceof AddGoodEduFragment);
		View f = top(m).getView();
		// The form shows the category path chosen on the previous screen.
		assertEquals(Arrays.asList("教育", "语言", "口才"), path(f, R.id.lv_category));
		type(f, R.id.et_name, "少儿演讲与口才");
		type(f, R.id.et_info, "敢说会说，自信表达");
		type(f, R.id.et_price, "1600");
		type(f, R.id.et_start_age, "5");
		type(f, R.id.et_end_age, "10");
		((RadioGroup) f.findViewById(R.id.rg_teach_type)).check(R.id.rb_teach_type2);
		type(f, R.id.et_class_type, "小班课");
		type(f, R.id.et_class_time, "每周日 10:00-11:30");
		type(f, R.id.et_class_place, "海淀区中关村大街1号");
		type(f, R.id.et_class_capacity, "6");
		click(f, R.id.actionbar_finish);
		// Saving without a picture is refused before anything is sent.
		waitForToast("请至少添加一张课程图片！");
		click(f, R.id.tv_add_pic);
		takePhoto(m);
		// The photo is uploaded as soon as it is taken.
		waitFor(() -> server.files.size() == 1);

		click(f, R.id.tv_preview);
		View preview = top(m).getView();
		assertEquals("少儿演讲与口才", text(preview, R.id.good_title));
		assertEquals("5~10岁", text(preview, R.id.age_suitable));
		assertEquals("学生上门", text(preview, R.id.class_mode));
		// Back from the preview returns to the same form, with its fields still filled.
		click(preview, R.id.actionbar_back);
		assertTrue(top(m) instanceof AddGoodEduFragment);

		click(f, R.id.actionbar_finish);
		// A new course is saved with status 0, waiting to be submitted, and appears first in the
		// reloaded list.
		waitForShown("保存成功，可在商品列表提交审核");
		waitFor(() -> top(m) instanceof GoodsListFragment && rows(list, LIST) == 5);
		assertEquals("少儿演讲与口才", text(row(list, LIST, 0), R.id.tv_good_title));
		assertEquals("待提交", text(row(list, LIST, 0), R.id.tv_good_state));
		JSONObject added = server.store.find("services", "serviceName", "少儿演讲与口才");
		assertEquals("k122", added.getString("categoryId"));
		assertEquals(0, added.getIntValue("status"));
		// The teaching mode is stored as "2" from the second radio button, the mode the preview
		// showed as students coming to the class.
		assertEquals("2", added.getString("techingMode"));
		assertTrue(added.getJSONArray("pics").getString(0).startsWith(server.root() + "/files/"));
	}

	/** Opens the course form from a goods list row button (copy or edit). */
	private View openForm(MainActivity m, View list, int rowIndex, int button) {
		click(row(list, LIST, rowIndex), button);
		waitFor(() -> top(m) instanceof AddGoodEduFragment);
		View f = top(m).getView();
		// The form loads the course after it opens; a filled name shows that the course has
		// arrived.
		waitFor(() -> !text(f, R.id.et_name).isEmpty());
		return f;
	}

	@Test
	public void aCourseIsCopiedAndARejectedOneEdited() {
		loginAs("13800000001");
		MainActivity m = main();
		View list = push(m, GoodsListFragment.newInstance()).getView();
		waitFor(() -> rows(list, LIST) == 4);
		// Row 3 is the on-sale course; copying it opens the form prefilled with its data and
		// category.
		View copy = openForm(m, list, 3, R.id.tv_copy_add);
		assertEquals("复制添加", text(copy, R.id.actionbar_title));
		assertEquals("少儿创意美术", text(copy, R.id.et_name));
		assertEquals(Arrays.asList("教育", "艺术", "美术"), path(copy, R.id.lv_category));
		type(copy, R.id.et_name, "少儿创意美术（周日班）");
		click(copy, R.id.actionbar_finish);
		waitFor(() -> top(m) instanceof GoodsListFragment && rows(list, LIST) == 5);
		JSONObject copied = server.store.find("services", "serviceName", "少儿创意美术（周日班）");
		assertEquals("k111", copied.getString("categoryId"));
		assertEquals(0, copied.getIntValue("status"));
		// The copy reuses the original's stored picture URLs.
		assertEquals(server.root() + "/files/sku1-2.jpg", copied.getJSONArray("pics").getString(1));
		// The original course keeps its status and name.
		assertEquals(1, sku("sku1").getIntValue("status"));
		assertEquals("少儿创意美术", sku("sku1").getString("serviceName"));

		// Row 1 is the rejected course, and its form opens in edit mode.
		View edit = openForm(m, list, 1, R.id.tv_info_modify);
		assertEquals("信息修改（驳回）", text(edit, R.id.actionbar_title));
		assertEquals("英语绘本", text(edit, R.id.et_name));
		type(edit, R.id.et_price, "990");
		click(edit, R.id.actionbar_finish);
		waitFor(() -> top(m) instanceof GoodsListFragment);
		JSONObject s4 = sku("sku4");
		// Editing keeps the same serviceId and resets the status to 0; there are 5 services after
		// one copy and one edit in place.
		assertEquals(0, s4.getIntValue("status"));
		assertEquals(990, s4.getIntValue("price"));
		assertEquals("s4", s4.getString("serviceId"));
		assertEquals(5, server.store.where("services", "bcId", "c1").size());
	}
	@Test
	public void coursesOutsideTheScopeOrSubmittedMeanwhileAreNotSaved() {
		loginAs("13800000001");
		// The account's scope is cut to three leaf ids; choosing a second level outside it is
		// refused, and the path stays.
		com.alibaba.fastjson.JSONArray scope = new com.alibaba.fastjson.JSONArray();
		for (String id : new String[]{"k111", "k112", "k113"}) {
			JSONObject leaf = new JSONObject();
			leaf.put("id", id);
			scope.add(leaf);
		}
		server.store.find("accounts", "bcId", "c1").put("scope", scope);
		MainActivity m = main();
		View list = push(m, GoodsListFragment.newInstance()).getView();
		waitFor(() -> rows(list, LIST) == 4);
		click(list, R.id.actionbar_finish);
		View kinds = top(m).getView();
		waitFor(() -> path(kinds, R.id.lv_kind_menu).size() == 3);
		chooseCategory(kinds, 1, "语言");
		assertEquals(Arrays.asList("教育", "艺术", "美术"), path(kinds, R.id.lv_kind_menu));
		click(kinds, R.id.actionbar_back);
		idle();

		// Row 0's category is outside the scope: the server refuses the copy, and the table keeps
		// its 6 rows.
		View copy = openForm(m, list, 0, R.id.tv_copy_add);
		assertEquals("英语绘本", text(copy, R.id.et_name));
		click(copy, R.id.actionbar_finish);
		waitForShown("课程分类不在经营范围内");
		waitForShown("保存失败！");
		assertEquals(6, server.store.table("services").size());
		click(copy, R.id.actionbar_back);
		idle();

		// With the scope removed, only the status change can cause a refusal: the status is set to
		// 6 after the form has opened, so the save fails, the price stays 900, and the form stays
		// open.
		server.store.find("accounts", "bcId", "c1").remove("scope");
		View edit = openForm(m, list, 0, R.id.tv_info_modify);
		sku("sku4").put("status", 6);
		type(edit, R.id.et_price, "990");
		click(edit, R.id.actionbar_finish);
		waitForShown("待审核的商品不能修改");
		assertEquals(900, sku("sku4").getIntValue("price"));
		assertTrue(top(m) instanceof AddGoodEduFragment);
	}
}
