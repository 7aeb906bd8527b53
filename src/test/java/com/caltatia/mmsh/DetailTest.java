/*
 * Exercises the education merchant's detail screens inside MainActivity: the course detail, its
 * evaluation and question pages, an order detail, the teacher preview and the parents' question
 * board. Most checks search the view tree for a shown TextView with an exact text, then walk up to
 * its list row to tap a row button. Replies are typed into a reply bar and sent, and the tests
 * then compare the replies the server stored. Some tests edit seeded rows before a screen loads:
 * they add evaluations, add notes with no addressee, or remove a question or an order. The shadows
 * declared on the class let TabHost run the framework's own code.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.utils.StringUtils;
import com.caltatia.mmsh.view.fragment.CustomerServiceFragment;
import com.caltatia.mmsh.view.fragment.GoodsDetailEduFragment;
import com.caltatia.mmsh.view.fragment.MamaAskFragment;
import com.caltatia.mmsh.view.fragment.OrderDetailEduFragment;
import com.caltatia.mmsh.view.fragment.PrevieweShopManagerFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** J20 course detail with evaluations and Q&A, J17 edu order detail, J27 teacher shop preview and Q&A board. */
@Config(shadows = {DetailTest.DeviceTabHost.class, DetailTest.DeviceTabSpec.class})
public class DetailTest extends AppTest {

	/**
	 * The host, not the app: Robolectric's own TabHost shadow keeps added tabs in a list instead of putting their
	 * indicators into the TabWidget, and its getTabWidget() looks the widget up on the activity, which a fragment's
	 * view is not part of yet while it is built (the NPE at PrevieweShopManagerFragment.setTextStyle). These empty
	 * shadows replace it and its TabSpec shadow, so the framework's own TabHost code runs, as on a device.
	 */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	// Logs in as the seeded education merchant and returns the main activity; replies sent from
	// this account are stored with fromId c1.
	private MainActivity asEduMerchant() {
		loginAs("13800000001");
		return main();
	}

	/** The shown TextView under root with exactly this text, or null. */
	private static TextView find(View root, String text) {
		// The search is depth first, with children in order, so the first match in layout order
		// wins; isShown() skips views in hidden pages and tabs, which is how the tests prove that
		// a text is absent from what is shown.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void waitToSee(View root, String text) {
		// The search is polled, so rows that a later server answer fills in are also found.
		waitFor(() -> find(root, text) != null);
	}

	/** The list row that shows the text. */
	private static View row(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// Walks up until the view's parent is the list, so the text must sit inside a list row.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The view of one page of the evaluation pager (good, normal, bad). */
	private static View page(ViewPager pager, int i) {
		// The page's view can be null until the pager has created that page, which is why the
		// bad-review check waits for it to be non-null.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** Scrolls the list to its end, as a person does to reach the rows below. */
	private static void scrollDown(View list) {
		((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
		// Idling lets the list lay out and bind the last rows, so that find can see them.
		idle();
	}

	/** Taps a radio button or check box (they have no click listener of their own). */
	private static void check(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Types a reply into the shown reply bar and sends it. */
	private static void reply(View bar, String hint, String content) {
		// The bar must be shown and must carry the hint naming the addressee before anything is
		// typed; once sent it must be GONE, so every reply closes the bar.
		assertTrue(bar.isShown());
		assertEquals(hint, ((EditText) bar.findViewById(R.id.et)).getHint().toString());
		type(bar, R.id.et, content);
		click(bar, R.id.btn);
		assertEquals(View.GONE, bar.getVisibility());
	}

	private JSONArray replies(String table, String idField, String id) {
		// Replies are appended in order, so index 0 is the first reply and a new one goes at the
		// end.
		return server.store.find(table, idField, id).getJSONArray("replies");
	}

	@Test
	public void courseDetailWithEvaluationsRepliesAndQuestions() {
		MainActivity m = asEduMerchant();
		View v = push(m, GoodsDetailEduFragment.newInstance("s1", "sku1")).getView();
		// The detail fills in after the server answers; the title is the signal that all fields
		// are set.
		waitFor(() -> "少儿创意美术".equals(text(v, R.id.good_title)));
		assertEquals("1200.0", text(v, R.id.good_price));
		assertEquals("4~8岁", text(v, R.id.age_suitable));
		assertEquals("学生上门", text(v, R.id.class_mode));
		assertEquals("8人班", text(v, R.id.class_plans));
		assertEquals("朝阳区望京街道阜通东大街6号2层", text(v, R.id.class_place));
		assertEquals("王老师  8教龄", text(v, R.id.teacher_name));
		assertEquals("4", text(v, R.id.sale_count));
		assertEquals("2", text(v, R.id.common_count));
		assertEquals(2, ((ViewPager) v.findViewById(R.id.poster_pager)).getAdapter().getCount());
		// The category path shows as label and value pairs, and each one is looked for inside
		// listview1.
		for (String step : new String[]{"一级分类", "教育", "二级分类", "艺术", "三级分类", "美术"}) {
			assertNotNull(step, find(v.findViewById(R.id.listview1), step));
		}
		assertNotNull(find(v, "1、正式开课之前，无条件全额退款 "));
		// The second radio tab shows the notes, joined by a newline.
		check(v, R.id.radio_btn2);
		assertNotNull(find(v, "请提前10分钟到达教室\n画具由教室提供"));

		click(v, R.id.ll_service_score);
		idle();
		// The evaluation page is the fragment now on top of MainActivity's stack, reached after
		// idling.
		View c = ((CustomerServiceFragment) top(m)).getView();
		// Each tab title carries the count for its rating group: one good, one normal and no bad
		// evaluation for this course's seed.
		waitFor(() -> "好评(1)".equals(text(c, R.id.radio1)));
		assertEquals("中评(1)", text(c, R.id.radio2));
		assertEquals("差评(0)", text(c, R.id.radio3));
		waitToSee(c, "老师很耐心，孩子很喜欢");
		ViewPager pager = (ViewPager) c.findViewById(R.id.pager);
		// An evaluation appears only in its own group: the normal one is not on the good page.
		assertNull(find(page(pager, 0), "课程不错，教室有点小"));
		// Answer on an evaluation's row opens the bar addressed to that evaluation's author; the
		// stored reply has the merchant as fromId and the author's user id as toUserId.
		click(row(c, "老师很耐心，孩子很喜欢"), R.id.answer);
		reply(c.findViewById(R.id.edittext_btn), "回复张妈妈", "谢谢您的肯定");
		waitToSee(c, "客服 回复 张妈妈 : 谢谢您的肯定");
		JSONObject stored = replies("comments", "commentId", "cm1").getJSONObject(0);
		assertEquals("c1", stored.getString("fromId"));
		assertEquals("u1", stored.getString("toUserId"));
		assertEquals("谢谢您的肯定", stored.getString("content"));

		// Checking radio2 moves the pager to page 1; radio3 then shows the third page's empty
		// view, because no bad evaluation exists.
		check(c, R.id.radio2);
		waitToSee(c, "课程不错，教室有点小");
		assertEquals(1, pager.getCurrentItem());
		assertNull(find(page(pager, 1), "老师很耐心，孩子很喜欢"));
		check(c, R.id.radio3);
		waitFor(() -> page(pager, 2) != null && page(pager, 2).findViewById(R.id.tvEmpty).isShown());

		// titleRight switches to the course's questions; a question about another course stays
		// hidden.
		click(c, R.id.titleRight);
		waitToSee(c, "美术课需要自带画具吗？");
		assertNull(find(c, "周末有试听课吗？"));
		click(row(c, "美术课需要自带画具吗？"), R.id.answer);
		reply(c.findViewById(R.id.edittext_btn), "回复张妈妈", "不用带，教室都准备好了");
		waitToSee(c, "客服 回复 张妈妈 : 不用带，教室都准备好了");
		assertEquals("u1", replies("questions", "questionId", "q1").getJSONObject(0).getString("toUserId"));
	}

	@Test
	public void orderDetailShowsSignInsAndLeadsToEvaluations() {
		MainActivity m = asEduMerchant();
		OrderDetailEduFragment detail = OrderDetailEduFragment.newInstance();
		// The order id is passed only through the fragment arguments, under "orderID".
		Bundle args = new Bundle();
		args.putString("orderID", "o1");
		detail.setArguments(args);
		View v = push(m, detail).getView();
		waitFor(() -> "订单服务中".equals(text(v, R.id.actionbar_title)));
		assertEquals("订单编号：E20261201001", text(v, R.id.order_id));
		// The expected sign-up time is formatted by the same StringUtils helper the screen uses,
		// so the check holds in any time zone.
		assertEquals("报名时间：" + StringUtils.getDataTime4(1796091000000L), text(v, R.id.order_time));
		assertEquals("课程名称：少儿创意美术", text(v, R.id.class_name));
		assertEquals("授课老师：王老师", text(v, R.id.teacher_name));
		assertEquals("学生姓名：小明、小红", text(v, R.id.student_name));
		assertEquals("家长姓名：张妈妈", text(v, R.id.parent_name));
		assertEquals("联系电话：13911110001", text(v, R.id.parent_phone));
		assertEquals("实际支付：2400", text(v, R.id.real_pay));
		assertNotNull(find(v, "• 请提前10分钟到达教室"));
		assertNotNull(find(v, "• 画具由教室提供"));
		// Only the newest sign-in shows in txt_dantiao; the full record list stays hidden until
		// that line is tapped, and then it also holds the older sign-in.
		assertEquals("学生签到：2", text(v, R.id.class_signCount));
		assertEquals("课程进度：2/22课时", text(v, R.id.class_go));
		assertEquals("2026-12-06 10:01 小明 签到", text(v, R.id.txt_dantiao));
		assertFalse(v.findViewById(R.id.ll_signRecord).isShown());
		click(v, R.id.txt_dantiao);
		idle();
		assertNotNull(find(v.findViewById(R.id.ll_signRecord), "2026-12-05 10:00 小明 签到"));

		click(v, R.id.ll_user_comment);
		idle();
		View c = ((CustomerServiceFragment) top(m)).getView();
		// Opened from an order, the evaluation page has its own title bar with the tab bar hidden,
		// and its rows show the order number.
		assertEquals("评价", text(c.findViewById(R.id.custom_bar), R.id.actionbar_title));
		assertFalse(c.findViewById(R.id.cusbar).isShown());
		waitFor(() -> "好评(1)".equals(text(c, R.id.radio1)));
		waitToSee(c, "订单编号:E20261201001");
		click(c.findViewById(R.id.custom_bar), R.id.actionbar_back);
		idle();
		// Back returns to the same detail instance, not a new one.
		assertTrue(top(m) == detail);
	}

	@Test
	public void teacherPreviewTabsAndTheQuestionBoard() {
		// The device location is set before login so that the course tab can show the distance to
		// the class place, 1.4km from these coordinates.
		UserManager.setLocation("39.98", "116.47");
		MainActivity m = asEduMerchant();
		View d = push(m, GoodsDetailEduFragment.newInstance("s1", "sku1")).getView();
		waitFor(() -> "少儿创意美术".equals(text(d, R.id.good_title)));
		click(d, R.id.teacher_info);
		waitFor(() -> top(m) instanceof PrevieweShopManagerFragment);
		View p = ((Fragment) top(m)).getView();
		assertEquals("王老师", text(p, R.id.actionbar_title));
		assertEquals("北京师范大学美术学院", text(p, R.id.tv_school));
		assertEquals("高级美术教师", text(p, R.id.tv_xuewei));
		assertEquals("3", text(p, R.id.tv_student_num));
		assertEquals("36", text(p, R.id.tv_fans_num));
		assertEquals("4.0", text(p, R.id.tv_total_score));
		assertEquals("3", text(p, R.id.tv_note_ask_num));
		assertTrue(p.findViewById(R.id.realname_renzheng).isShown());
		assertNotNull(find(p, "从事少儿美术教育八年，擅长创意绘画与手工"));
		assertNotNull(find(p, "2014-07~2018-12"));
		assertNotNull(find(p, "学生作品展"));
		TabHost tabs = (TabHost) p.findViewById(android.R.id.tabhost);
		// The tabs are tapped through their TabWidget views; this only works because of the
		// TabHost shadows declared on the class.
		assertTrue(tabs.getTabWidget().getChildTabViewAt(1).performClick());
		// The course tab lists the teacher's courses with distance and address; the course checked
		// next must not be among them.
		waitToSee(p, "1.4km    地址:朝阳区望京街道阜通东大街6号2层");
		assertNull(find(p, "钢琴启蒙课"));
		// The third tab shows class posts, and one seeded post must not be listed.
		assertTrue(tabs.getTabWidget().getChildTabViewAt(2).performClick());
		waitToSee(p, "钢琴课：小小演奏会");
		assertNotNull(find(p, "美术课：春天的花园"));
		assertNull(find(p, "舞蹈课：新年排练"));

		click(p, R.id.ll_liuyanwenxun);
		idle();
		View q = ((MamaAskFragment) top(m)).getView();
		// At first only one group of questions shows; each check box turns one group on or off, so
		// checkbox2 adds the other group and checkbox1 then removes the first.
		waitToSee(q, "周末有试听课吗？");
		assertNull(find(q, "美术课需要自带画具吗？"));
		check(q, R.id.checkbox2);
		waitToSee(q, "美术课需要自带画具吗？");
		assertNotNull(find(q, "周末有试听课吗？"));
		check(q, R.id.checkbox1);
		waitFor(() -> find(q, "周末有试听课吗？") == null);
		// A course question carries the name of the course it was asked about.
		assertNotNull(find(q, "课程问询：钢琴启蒙课"));
		// The board has a single reply bar, shared by all its rows.
		View bar = q.findViewById(R.id.edittext_btn);
		click(row(q, "美术课需要自带画具吗？"), R.id.answer);
		reply(bar, "回复张妈妈", "不用带");
		waitToSee(q, "客服 回复 张妈妈 : 不用带");
		// The third question's replies sit at the end of the list, so the list is scrolled before
		// they are looked for.
		scrollDown(q.findViewById(R.id.mama_ask_listview));
		// Tapping the merchant's own reply must not open the bar; tapping the parent's reply opens
		// it, addressed to that parent.
		assertTrue(find(q, "客服 回复 陈妈妈 : 可以的，周日下午有试听").performClick());
		assertFalse(bar.isShown());
		assertTrue(find(q, "陈妈妈 回复 客服 : 试听需要提前预约吗？").performClick());
		reply(bar, "回复陈妈妈", "需要，请提前一天预约");
		waitToSee(q, "客服 回复 陈妈妈 : 需要，请提前一天预约");
		// The new reply lands at index 2, after the question's two seeded replies.
		JSONObject stored = replies("questions", "questionId", "q3").getJSONObject(2);
		assertEquals("u3", stored.getString("toUserId"));
		assertEquals("c1", stored.getString("fromId"));

		// A blank reply is dropped without a word: the question keeps 3 replies and no new toast
		// appears.
		int toasts = ShadowToast.shownToastCount();
		click(row(q, "钢琴课可以先试听一次吗？"), R.id.answer);
		reply(bar, "回复陈妈妈", "   ");
		idle();
		assertEquals(3, replies("questions", "questionId", "q3").size());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void replyBarsOfACourseOpenedFromTheQuestionBoard() throws Exception {
		MainActivity m = asEduMerchant();
		View q = push(m, new MamaAskFragment()).getView();
		waitToSee(q, "周末有试听课吗？");
		check(q, R.id.checkbox2);
		waitToSee(q, "美术课需要自带画具吗？");
		// order_info_detail on a question row opens the detail of the course it was asked about.
		click(row(q, "美术课需要自带画具吗？"), R.id.order_info_detail);
		idle();
		View d = ((GoodsDetailEduFragment) top(m)).getView();
		waitFor(() -> "少儿创意美术".equals(text(d, R.id.good_title)));
		// The number of layout listeners is recorded here; the same number is expected at the end,
		// so every screen opened after this point must remove the layout listeners it adds.
		int watchers = layoutListeners(m);
		click(d, R.id.ll_service_score);
		idle();
		View c = ((CustomerServiceFragment) top(m)).getView();
		waitToSee(c, "老师很耐心，孩子很喜欢");
		click(row(c, "老师很耐心，孩子很喜欢"), R.id.answer);
		View bar = c.findViewById(R.id.edittext_btn);
		assertTrue(bar.isShown());
		// The board's own bar, still in the back stack, stays GONE while the evaluation page's bar
		// is shown.
		assertEquals(View.GONE, q.findViewById(R.id.edittext_btn).getVisibility());
		// The first back only closes the open reply bar; the evaluation page stays on top.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(bar.isShown());
		assertTrue(top(m) instanceof CustomerServiceFragment);
		click(c, R.id.titleRight);
		waitToSee(c, "美术课需要自带画具吗？");
		click(row(c, "美术课需要自带画具吗？"), R.id.answer);
		reply(bar, "回复张妈妈", "不用带");
		waitToSee(c, "客服 回复 张妈妈 : 不用带");
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(top(m) instanceof GoodsDetailEduFragment);
		assertEquals(watchers, layoutListeners(m));
	}

	/** A parent's evaluation of course sku1, as the parent app leaves it. */
	private void evaluate(String id, String orderId, String userId, int stars, String text) {
		// An ordered fastjson object, so the fields keep the order in which they are put.
		JSONObject c = new JSONObject(true);
		c.put("commentId", id);
		c.put("bcId", "c1");
		c.put("orderId", orderId);
		c.put("serviceSKUId", "sku1");
		c.put("userId", userId);
		c.put("starCount", stars);
		c.put("content", text);
		c.put("replies", new JSONArray());
		c.put("commentTime", "2026-12-09 12:00:00");
		server.store.table("comments").add(c);
	}

	@Test
	public void evaluationsAreCountedAndListedByTheirStars() {
		// Three more evaluations: 4 stars counts as good, 2 and 1 as bad, so with the seeds the
		// groups read 2, 1 and 2, and the detail's count rises from 2 to 5.
		evaluate("cx4", "o2", "u2", 4, "进步很明显");
		evaluate("cx2", "o2", "u2", 2, "时间总是调整");
		evaluate("cx1", "o1", "u1", 1, "老师经常迟到");
		// a parent's note to no one, under an evaluation and under a question
		JSONObject note = new JSONObject();
		note.put("fromId", "u2");
		note.put("fromName", "刘爸爸");
		note.put("content", "补充一句");
		server.store.find("comments", "commentId", "cx4").getJSONArray("replies").add(note);
		server.store.find("questions", "questionId", "q1").getJSONArray("replies").add(note);
		MainActivity m = asEduMerchant();
		View d = push(m, GoodsDetailEduFragment.newInstance("s1", "sku1")).getView();
		waitFor(() -> "5".equals(text(d, R.id.common_count)));
		assertEquals("3", text(d, R.id.star_count));
		click(d, R.id.ll_service_score);
		idle();
		View c = ((CustomerServiceFragment) top(m)).getView();
		waitFor(() -> "好评(2)".equals(text(c, R.id.radio1)));
		assertEquals("中评(1)", text(c, R.id.radio2));
		assertEquals("差评(2)", text(c, R.id.radio3));
		ViewPager pager = (ViewPager) c.findViewById(R.id.pager);
		waitToSee(page(pager, 0), "进步很明显");
		assertNotNull(find(page(pager, 0), "老师很耐心，孩子很喜欢"));
		assertNotNull(find(page(pager, 0), "刘爸爸 : 补充一句"));
		check(c, R.id.radio3);
		waitToSee(page(pager, 2), "时间总是调整");
		assertNotNull(find(page(pager, 2), "老师经常迟到"));
		assertNull(find(page(pager, 2), "课程不错，教室有点小"));
		click(c, R.id.titleRight);
		waitToSee(c, "美术课需要自带画具吗？");
		assertNotNull(find(row(c, "美术课需要自带画具吗？"), "刘爸爸 : 补充一句"));
	}

	@Test
	public void refusalsAreShownAndChangeNothing() {
		MainActivity m = asEduMerchant();
		View q = push(m, new MamaAskFragment()).getView();
		waitToSee(q, "周末有试听课吗？");
		// The question is removed after the board has loaded, so its row is still shown but the
		// reply goes to a question the server no longer has.
		server.store.table("questions").remove(server.store.find("questions", "questionId", "q2"));
		click(row(q, "周末有试听课吗？"), R.id.answer);
		reply(q.findViewById(R.id.edittext_btn), "回复刘爸爸", "周六上午有");
		waitFor(() -> ShadowToast.showedToast("问题不存在"));
		// A refused reply must not be added to the list.
		assertNull(find(q, "客服 回复 刘爸爸 : 周六上午有"));

		OrderDetailEduFragment detail = OrderDetailEduFragment.newInstance();
		Bundle args = new Bundle();
		// No order with this id exists in the store, so the screen keeps its empty sign-in text
		// and shows the server's toast.
		args.putString("orderID", "po1");
		detail.setArguments(args);
		View v = push(m, detail).getView();
		waitFor(() -> ShadowToast.showedToast("订单不存在"));
		assertEquals("暂无签到记录", text(v, R.id.txt_dantiao));
	}
}
