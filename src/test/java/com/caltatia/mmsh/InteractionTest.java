/*
 * Drives the Interaction tab under Robolectric. Each test logs in as the edu merchant, opens the
 * main screen and taps the tab, then pushes a screen from the hub and checks it by its fragment
 * class and its views. Toasts mark when the app has finished a request, so said() waits for one
 * and then clears the record of toasts. The class-photo tests check what the test server stored
 * after a commit or a delete, and compare its albums table before and after refused commits.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.view.fragment.EducationRecordFragment;
import com.caltatia.mmsh.view.fragment.IntercommunionFragment;
import com.caltatia.mmsh.view.fragment.MamaAskFragment;


import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J27 the Interaction hub opens the Q&A board; J28 class photos. */
public class InteractionTest extends AppTest {

	/**
	 * Set by hub() and read by top(), so it only holds the activity once hub() or photos() has run
	 * in the test.
	 */
	private MainActivity m;

	private static void said(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
		// Clearing the recorded toasts lets a later said() with the same text match only a newly
		// shown toast, not this one.
		ShadowToast.reset();
	}

	/** As said(), while the device's clock runs on with the real one (the screen waits for an upload). */
	private static void saidLater(String text) throws InterruptedException {
		// Up to 250 rounds of 20 ms on both the looper and the wall clock, about five seconds. The
		// upload runs in real time, while main-looper tasks run only when idled. After the loop,
		// said() waits once more and clears the toasts.
		for (int i = 0; i < 250 && !ShadowToast.showedToast(text); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		said(text);
	}

	/**
	 * Asserts the exact class of the top fragment, not a subclass, so a test fails where the wrong
	 * screen opened rather than later on a missing view.
	 */
	private View top(Class<? extends Fragment> type) {
		Fragment f = BaseFragment.getTopFragment(m);
		assertEquals(type, f.getClass());
		return f.getView();
	}

	/** Logs the edu merchant in and taps the Interaction tab. */
	private View hub() throws Exception {
		loginAs("13800000001");
		m = main();
		click(m, R.id.main_tab_interaction);
		idle();
		return top(IntercommunionFragment.class);
	}

	/** Lets answers that change nothing a test can see (the hub's teacher, an upload's key) reach the app. */
	private static void settle() throws InterruptedException {
		// 25 rounds of idling and sleeping 20 ms, about half a second of real time, so background
		// replies can post their results. It checks nothing itself.
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** Opens class photos from the hub once the shop's teacher is known, and waits for the stored photos. */
	private View photos() throws Exception {
		View hub = hub();
		// Settling first makes the shop's teacher known, which a later commit records as
		// teacherId.
		settle();
		click(hub, R.id.ll_class_photos);
		idle();
		View v = top(EducationRecordFragment.class);
		// The stored albums arrive after the screen is shown, so wait for a non-empty list.
		waitFor(() -> list(v).getAdapter().getCount() > 0);
		// Drops toasts raised while loading, so each said() in the tests sees only toasts its own
		// step caused.
		ShadowToast.reset();
		return v;
	}

	private static ListView list(View v) {
		return (ListView) v.findViewById(R.id.educationRecordListView);
	}

	private static View row(View v, int i) {
		ListView l = list(v);
		// Builds a fresh row from the adapter instead of finding a child of the ListView, so a row
		// can be read whether or not the list has laid out its children.
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void hubOpensTheQuestionBoard() throws Exception {
		click(hub(), R.id.ll_intercommunition);
		idle();
		View board = top(MamaAskFragment.class);
		assertEquals("妈妈问", text(board, R.id.actionbar_title));
		assertEquals(View.GONE, m.findViewById(R.id.main_tab_bar).getVisibility());
	}

	@Test
	public void classPhotosListUploadCaptionCommitAndDelete() throws Exception {
		View v = photos();
		ListAdapter a = list(v).getAdapter();
		// The store starts with two albums for this shop, listed in this order.
		assertEquals(2, a.getCount());
		assertEquals("钢琴课：小小演奏会", text(row(v, 0), R.id.tv_title));
		assertEquals("上传时间:2026-12-01 16:00", text(row(v, 0), R.id.tv_upload_time));
		assertEquals("美术课：春天的花园", text(row(v, 1), R.id.tv_title));

		click(v, R.id.btn_upload_img);
		takePhoto(m);
		confirmPreview(m);
		// The picture is sent once the preview is confirmed, and the server's files map then holds
		// the one upload.
		waitFor(() -> server.files.size() == 1);
		settle();
		// While a picture is attached, the upload button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.btn_upload_img).getVisibility());
		type(v, R.id.img_text, "手工课：做灯笼");
		// The counter shows the caption length over the 100 limit: the caption has 7 characters,
		// so it reads 7/100.
		assertEquals("7/100", text(v, R.id.tv_num));
		click(v, R.id.tv_commit);
		said("提交审核成功！");
		// The single upload's key, joined as root + /files/ + key, is the new album's picUrl,
		// which is how its row is found.
		String key = server.files.keySet().iterator().next();
		JSONObject added = server.store.find("albums", "picUrl", server.root() + "/files/" + key);
		assertNotNull(added);
		assertEquals("手工课：做灯笼", added.getString("pInfo"));
		assertEquals("t1", added.getString("teacherId"));
		assertEquals("c1", added.getString("bcId"));
		assertEquals(0, added.getIntValue("status"));
		assertEquals("", text(v, R.id.img_text));
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_upload_img).getVisibility());

		click(row(v, 0), R.id.del);
		said("删除成功！");
		// The same adapter object now counts one, so the list was updated in place.
		assertEquals(1, a.getCount());
		assertEquals("美术课：春天的花园", text(row(v, 0), R.id.tv_title));
		assertNull(server.store.find("albums", "albumId", "al2"));

		// submitted while the picture is still on its way: the screen waits for it
		click(v, R.id.btn_upload_img);
		takePhoto(m);
		confirmPreview(m);
		type(v, R.id.img_text, "体育课：跳绳");
		click(v, R.id.tv_commit);
		// The commit waits for the picture, so the device clock must keep running until the toast
		// appears.
		saidLater("提交审核成功！");
		assertNotNull(server.store.find("albums", "pInfo", "体育课：跳绳"));
	}

	@Test
	public void anEmptyCaptionOrNoPhotoIsRefused() throws Exception {
		View v = photos();
		// Counts the albums now, so the end can prove that neither refused commit added a row.
		int albums = server.store.table("albums").size();
		click(v, R.id.tv_commit);
		said("照片描述不能为空！");
		type(v, R.id.img_text, "没有照片的说明");
		click(v, R.id.tv_commit);
		// With a caption but no photo, the commit goes ahead and reports the failed upload after a
		// delay, which is why saidLater is used.
		saidLater("上传图片失败，提交不成功！");
		click(v, R.id.tv_clean);
		assertEquals("", text(v, R.id.img_text));
		assertEquals("0/100", text(v, R.id.tv_num));
		idle();
		// No success toast may follow the refused commits.
		assertFalse(ShadowToast.showedToast("提交审核成功！"));
		assertEquals(albums, server.store.table("albums").size());
	}
}
