/*
 * Robolectric tests that drive teacher t7's profile, real-name and certification screens through
 * MainActivity, against the in-process server from AppTest. Helpers open each screen and wait
 * until it has loaded (shown, openProfile), then wait for uploads and toasts, since network
 * answers come in on other threads. Each test fills the screens, then checks both what the device
 * shows and what server.store holds for the teacher. Between steps the tests write status fields
 * straight into the stored teacher record to play the reviewer's decision. The last test posts raw
 * forms to the API to check the server's own refusals.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.view.fragment.CenterFragment;
import com.caltatia.mmsh.view.fragment.EduApproveAuthFragment;
import com.caltatia.mmsh.view.fragment.EduApproveProfessionalFragment;
import com.caltatia.mmsh.view.fragment.EduShopManagerFragment;
import com.caltatia.mmsh.view.fragment.EduTeacherIntroduceFragment;
import com.caltatia.mmsh.view.fragment.PrevieweShopManagerFragment;
import com.caltatia.mmsh.widget.MyEditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24 the teacher profile, J25 its real-name check, J26 its professional certification (merchant c7, new teacher t7). */
@Config(shadows = {DetailTest.DeviceTabHost.class, DetailTest.DeviceTabSpec.class})
public class TeacherTest extends AppTest {

	// The ID card number the app and server accept; the tests also use "110105194912310021", which
	// differs only in its last character, to get the format refusal.
	private static final String ID_NO = "11010519491231002X";

	// The tests call put on this record to change what the server holds, and read it back to check
	// what the app submitted.
	private JSONObject teacher() {
		return server.store.find("teachers", "teacherId", "t7");
	}

	/** The screen on top once its loading dialog has gone. */
	private static View shown(MainActivity m, Class<?> screen) {
		// Runs pending main-looper work first, so a fragment transaction started by the last click
		// has finished before the class check.
		idle();
		assertEquals(screen, top(m).getClass());
		// ShadowDialog keeps the latest dialog after it is dismissed, so the screen counts as
		// loaded both when there is no dialog and when the last one is no longer showing.
		waitFor(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return top(m).getView();
	}

	/** Manager tab → shop row → edu shop dashboard → teacher profile. */
	private View openProfile(MainActivity m) {
		click(m, R.id.main_tab_manager);
		idle();
		click(top(m).getView(), R.id.rl_shop_manager);
		View shop = shown(m, EduShopManagerFragment.class);
		// The percentage ends in "%" only after the dashboard has loaded its own data; tapping on
		// before that would act on a screen still loading.
		waitFor(() -> text(shop, R.id.completion_precent).endsWith("%"));
		click(shop, R.id.teacher_info_manage);
		return shown(m, EduTeacherIntroduceFragment.class);
	}

	/** Waits until the server holds n uploaded files, then a moment more for the app to take their answers. */
	private void uploaded(int n) throws InterruptedException {
		waitFor(() -> server.files.size() == n);
		// A matching file count only means the server has the files; the app still handles each
		// answer on the main looper, so this idles it ten times, 20 ms apart, about 200 ms in all.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits until a toast with that text has shown (other tabs may toast after it). */
	private static void shows(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	private static void back(MainActivity m) {
		// Goes through MainActivity.onKeyDown rather than the fragment stack, so the activity
		// itself decides whether back closes a popup or leaves a screen.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static PopupWindow popup() {
		// The application's most recent popup; callers take it to be the one their last click
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// Depth-first search for the first view of the type, also matching its text when text is not
	// null; the cast to TextView means a text may only be given with TextView types, e.g. the
	// confirm Button found by its label.
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps a date field and picks year and month in the picker. */
	private static void pickMonth(View field, int year, int month) {
		assertTrue(field.performClick());
		View picker = popup().getContentView();
		// DatePicker months count from 0, so month 9 is passed as 8; the day is fixed at 1 because
		// the field shows only year and month, e.g. 2016, 9 shows "2016-09".
		find(picker, DatePicker.class, null).updateDate(year, month - 1, 1);
		assertTrue(find(picker, TextView.class, "确定").performClick());
		idle();
	}

	/** Takes a picture with the camera for the photo dialog just opened and confirms its preview. */
	private static void photo(MainActivity m) throws Exception {
		takePhoto(m);
		confirmPreview(m);
		// the camera names its pictures by the clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
	}

	/**
	 * Taps "upload" for the n-th certificate picture. As on a real network, the upload's answer comes only after the
	 * device has drawn the new tile (whose progress bar the answer hides): the stand-in server checks the upload
	 * token under the token set's lock, which is held here until the tile is laid out.
	 */
	private void upload(View c, int n) throws InterruptedException {
		// Counts the tokens issued so far; the loop below waits up to 5 s for a new one, which
		// shows the app has started this upload.
		int tokens = server.store.uploadTokens.size();
		click(c, R.id.upload);
		for (int i = 0; i < 500 && server.store.uploadTokens.size() == tokens; i++) {
			Thread.sleep(10);
		}
		GridView grid = (GridView) c.findViewById(R.id.eduApproveGridView);
		// With this lock held the server cannot answer, so each pass moves the main looper on by
		// one 16 ms frame until the grid has n tiles, giving up after 500 passes.
		synchronized (server.store.uploadTokens) {
			for (int i = 0; i < 500 && grid.getChildCount() < n; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				Thread.sleep(2);
			}
		}
		// Fails here if the n-th tile was not drawn within those 500 frames.
		assertEquals(n, grid.getChildCount());
		// With the lock released the upload finishes; the button label going back to "上传" shows
		// the app has handled the answer.
		waitFor(() -> server.files.size() == n && text(c, R.id.upload).equals("上传"));
	}

	// Sets the text directly, with no tap or focus, for caption fields inside repeated rows.
	private static void caption(View row, int id, String text) {
		((MyEditText) row.findViewById(id)).setText(text);
	}

	@Test
	public void fillsTheProfileKeepsADraftAndSubmitsOnceTheRealNameHasPassed() throws Exception {
		// Teacher t7 has not passed the real-name check at first, so the submits in the first half
		// of this test must be refused.
		loginAs("13800000007");
		MainActivity m = main();
		View p = openProfile(m);
		click(p, R.id.teacher_pic);
		photo(m);
		type(p, R.id.etNickName, "王丽");
		type(p, R.id.complteUserAddress, "北京师范大学");
		type(p, R.id.complteUserSign, "用心陪伴每个孩子");
		p.findViewById(R.id.famale).performClick();
		((Spinner) p.findViewById(R.id.field_item_spinner)).setSelection(1);
		click(p, R.id.teacher_age);
		ListView years = (ListView) popup().getContentView().findViewById(R.id.teacher_age_lv);
		// Position 4 gives "5": the age list counts from 1.
		years.performItemClick(null, 4, 4);
		assertEquals("5", text(p, R.id.teacher_age));
		type(p, R.id.teacher_rank_et, "美术高级教师");
		caption(p, R.id.personal_intruduce, "十年少儿美术教学");
		// The profile opens with one empty experience row and one empty extra-picture row; child 0
		// of each container is that row.
		View exp = ((ViewGroup) p.findViewById(R.id.ll_experience)).getChildAt(0);
		pickMonth(exp.findViewById(R.id.starttime), 2016, 9);
		pickMonth(exp.findViewById(R.id.endtime), 2022, 6);
		assertEquals("2016-09", text(exp, R.id.starttime));
		assertEquals("2022-06", text(exp, R.id.endtime));
		caption(exp, R.id.calender_myet, "少年宫美术老师");
		View more = ((ViewGroup) p.findViewById(R.id.ll_add_other_img)).getChildAt(0);
		click(more, R.id.iv_add_other_img);
		photo(m);
		caption(more, R.id.pic_myet, "学生画展合影");
		// a second thought on the avatar, after the extra picture
		click(p, R.id.teacher_pic);
		photo(m);
		// Three files reach the server, the replaced avatar among them: the first avatar, the
		// extra picture and the second avatar.
		uploaded(3);
		click(p, R.id.actionbar_finish);
		shows("老师实名认证还没有通过，不能提交！");
		// The submit is refused, but saving the draft succeeds all the same; the reopened screen
		// below must restore every field from it.
		click(p, R.id.save);
		shows("保存成功");

		back(m);
		View shop = shown(m, EduShopManagerFragment.class);
		click(shop, R.id.teacher_info_manage);
		View again = shown(m, EduTeacherIntroduceFragment.class);
		assertEquals("王丽", text(again, R.id.etNickName));
		assertEquals("北京师范大学", text(again, R.id.complteUserAddress));
		assertEquals(R.id.famale, ((RadioGroup) again.findViewById(R.id.radiogroup_sex)).getCheckedRadioButtonId());
		assertEquals(1, ((Spinner) again.findViewById(R.id.field_item_spinner)).getSelectedItemPosition());
		assertEquals("5", text(again, R.id.teacher_age));
		assertEquals("美术高级教师", text(again, R.id.teacher_rank_et));
		assertEquals("2016-09", text(again, R.id.starttime));
		assertEquals("学生画展合影", ((MyEditText) again.findViewById(R.id.pic_myet)).getText().toString());
		// Cleared so that shows must see a new refusal toast, not the one from before the save.
		ShadowToast.reset();
		click(again, R.id.actionbar_finish);
		shows("老师实名认证还没有通过，不能提交！");
		// The refused submit leaves a dialog as the latest; this waits for it to close before the
		// next tap.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// a restored draft carries no check states (S17): they come back when the screen shows again; meanwhile
		// the teacher's real-name check passes
		click(again, R.id.edu_teacher_check_name);
		shown(m, EduApproveAuthFragment.class);
		teacher().put("realNameStatus", 2);
		back(m);
		// Waits on the label because the new status arrives from the server, not from the back
		// press alone.
		waitFor(() -> text(again, R.id.realname_auth).equals("已完成"));
		// Opening the preview and coming back must return to a profile that still holds the draft,
		// since the submit below sends it.
		click(again, R.id.pre_view);
		idle();
		assertEquals(PrevieweShopManagerFragment.class, top(m).getClass());
		back(m);
		View last = shown(m, EduTeacherIntroduceFragment.class);
		// the avatar picker opened and cancelled keeps the avatar
		click(last, R.id.teacher_pic);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fch_cacle_rl).performClick());
		click(last, R.id.actionbar_finish);
		shows("提交成功！");
		shown(m, EduShopManagerFragment.class);
		// Gender "2" comes from the female button and ofSchoolAge 5 from the age list; the extra
		// picture's URL must differ from the avatar's, so the two uploads were not mixed up.
		JSONObject t = teacher();
		assertEquals("王丽", t.getString("name"));
		assertEquals("2", t.getString("gender"));
		assertEquals(2, t.getIntValue("type"));
		assertEquals(5, t.getIntValue("ofSchoolAge"));
		assertEquals("0", t.getString("canSubmit"));
		assertTrue(t.getJSONObject("teacherPic").getString("url").startsWith(server.root() + "/files/"));
		JSONObject e = t.getJSONArray("experience").getJSONObject(0);
		assertEquals("2016-09 2022-06 少年宫美术老师", e.getString("expStart") + " " + e.getString("expEnd") + " " + e.getString("info"));
		JSONObject pic = t.getJSONArray("introduce").getJSONObject(0);
		assertEquals("学生画展合影", pic.getString("info"));
		assertTrue(pic.getString("picUrl").startsWith(server.root() + "/files/"));
		assertFalse(pic.getString("picUrl").equals(t.getJSONObject("teacherPic").getString("url")));

		// Opened again after the submit, the profile shows the stored name read-only, and its
		// finish button leads back to CenterFragment.
		click(top(m).getView(), R.id.teacher_info_manage);
		View locked = shown(m, EduTeacherIntroduceFragment.class);
		assertEquals("王丽", text(locked, R.id.etNickName));
		assertFalse(locked.findViewById(R.id.etNickName).isEnabled());
		click(locked, R.id.com_info_finish);
		idle();
		assertEquals(CenterFragment.class, top(m).getClass());
	}

	@Test
	public void backAfterADatePickLeavesTheProfile() {
		loginAs("13800000007");
		MainActivity m = main();
		View p = openProfile(m);
		// With the end-date popup showing, the first back only closes the popup; the second leaves
		// the profile.
		pickMonth(p.findViewById(R.id.starttime), 2016, 9);
		assertTrue(p.findViewById(R.id.endtime).performClick());
		assertTrue(popup().isShowing());
		back(m);
		assertFalse(popup().isShowing());
		assertEquals(EduTeacherIntroduceFragment.class, top(m).getClass());
		back(m);
		assertEquals(EduShopManagerFragment.class, top(m).getClass());
	}

	/** Deletes experience row i through its confirm dialog. */
	private static void deleteRow(ViewGroup rows, int i) {
		click(rows.getChildAt(i), R.id.del_exp);
		// performClick returns true only if a click listener ran, so this also asserts that the
		// confirm button is wired up.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.comform).performClick());
		idle();
	}

	@Test
	public void deletingAMiddleRowThenTheLastLeavesTheFirst() {
		loginAs("13800000007");
		View p = openProfile(main());
		ViewGroup rows = (ViewGroup) p.findViewById(R.id.ll_experience);
		// Each pass captions the last row and then adds a new one, giving three rows: two
		// captioned, the third empty.
		for (String s : new String[]{"少年宫美术老师", "画室助教"}) {
			caption(rows.getChildAt(rows.getChildCount() - 1), R.id.calender_myet, s);
			click(p, R.id.btn_add_experience);
		}
		assertEquals(3, rows.getChildCount());
		// Index 1 twice: first the middle row, then the empty row that has moved into its place;
		// the first row must keep its caption.
		deleteRow(rows, 1);
		deleteRow(rows, 1);
		assertEquals(1, rows.getChildCount());
		assertEquals("少年宫美术老师", ((MyEditText) rows.getChildAt(0).findViewById(R.id.calender_myet)).getText().toString());
	}

	@Test
	public void realNameFillsFromTheMerchantAndSendsTheTeachersOwnIdCard() throws Exception {
		loginAs("13800000007");
		JSONObject cert = new JSONObject();
		cert.put("realName", "赵老师");
		cert.put("identifno", ID_NO);
		cert.put("mobile", "13800000007");
		cert.put("address", "北京市海淀区");
		// A certificate on merchant c7's account makes the real-name form fill itself from it.
		server.store.find("accounts", "bcId", "c7").put("certificate", cert);
		MainActivity m = main();
		View p = openProfile(m);
		click(p, R.id.edu_teacher_check_name);
		View a = shown(m, EduApproveAuthFragment.class);
		waitFor(() -> text(a, R.id.etRealName).equals("赵老师"));
		assertEquals(ID_NO, text(a, R.id.etCardId));
		assertEquals("北京市海淀区", text(a, R.id.personalAddress));
		// Fields filled from the merchant are locked; unticking checkbox_button unlocks the name
		// and empties it.
		assertFalse(a.findViewById(R.id.etRealName).isEnabled());
		click(a, R.id.checkbox_button);
		assertFalse(((CheckBox) a.findViewById(R.id.checkbox_button)).isChecked());
		assertTrue(a.findViewById(R.id.etRealName).isEnabled());
		assertEquals("", text(a, R.id.etRealName));
		type(a, R.id.etRealName, "王丽");
		type(a, R.id.personalPhone, "13900000009");
		type(a, R.id.personalAddress, "北京市朝阳区");
		// A number differing from ID_NO only in its last character is refused before anything is
		// sent.
		type(a, R.id.etCardId, "110105194912310021");
		click(a, R.id.actionbar_finish);
		shows("老师身份证号格式不正确！");
		type(a, R.id.etCardId, ID_NO);
		click(a, R.id.card1);
		photo(m);
		click(a, R.id.card2);
		photo(m);
		// Two files: the front and back card photos.
		uploaded(2);
		click(a, R.id.actionbar_finish);
		shows("提交成功");
		View back = shown(m, EduTeacherIntroduceFragment.class);
		waitFor(() -> text(back, R.id.realname_auth).equals("审核中"));
		JSONObject auth = teacher().getJSONObject("realNameAuth");
		assertEquals("王丽", auth.getString("realName"));
		assertEquals(ID_NO, auth.getString("identifno"));
		// isSame is sent as "0" once the checkbox has been unticked.
		assertEquals("0", auth.getString("isSame"));
		assertTrue(auth.getString("identifurlz").startsWith(server.root() + "/files/"));
		assertTrue(auth.getString("identifurlf").startsWith(server.root() + "/files/"));
		// Status 3 is what the server stores for a check awaiting review, shown on the profile as
		// "审核中".
		assertEquals(3, teacher().getIntValue("realNameStatus"));
	}

	@Test
	public void certificationSendsTitleAndTwoCaptionedPictures() throws Exception {
		loginAs("13800000007");
		MainActivity m = main();
		View p = openProfile(m);
		click(p, R.id.edu_teacher_check_professional);
		View c = shown(m, EduApproveProfessionalFragment.class);
		type(c, R.id.profassional_title, "美术教师资格证");
		String[] captions = {"教师资格证正本", "美术等级证书"};
		// Each picture is taken, captioned and uploaded before the next; upload(c, i + 1) waits
		// for tile i + 1, so the grid count is the number of pictures sent.
		for (int i = 0; i < captions.length; i++) {
			click(c, R.id.card1);
			photo(m);
			type(c, R.id.zhengshu_shuoming, captions[i]);
			upload(c, i + 1);
		}
		assertEquals("美术教师资格证", text(c, R.id.already_upload));
		click(c, R.id.commit);
		shows("提交成功！");
		View back = shown(m, EduTeacherIntroduceFragment.class);
		waitFor(() -> text(back, R.id.professional_auth).equals("审核中"));
		JSONArray certs = teacher().getJSONArray("professionalAuth");
		// The server keeps one entry per picture: the title on each, the caption as desc.
		assertEquals(2, certs.size());
		assertEquals("美术教师资格证", certs.getJSONObject(0).getString("certificateTitle"));
		assertEquals("美术等级证书", certs.getJSONObject(1).getString("desc"));
		assertTrue(certs.getJSONObject(1).getString("path").startsWith(server.root() + "/files/"));
		assertEquals(3, teacher().getIntValue("certificationStatus"));
	}

	/** The certification screen of teacher t7 with a title, and a picture taken and captioned. */
	private View certificatePicked() throws Exception {
		loginAs("13800000007");
		MainActivity m = main();
		click(openProfile(m), R.id.edu_teacher_check_professional);
		View c = shown(m, EduApproveProfessionalFragment.class);
		type(c, R.id.profassional_title, "美术教师资格证");
		click(c, R.id.card1);
		photo(m);
		type(c, R.id.zhengshu_shuoming, "教师资格证正本");
		return c;
	}

	@Test
	public void certificationUploadsAgainAfterAFailureAndSubmitsAgainAfterARefusal() throws Exception {
		View c = certificatePicked();
		// the upload token has expired by the time the picture is sent
		int tokens = server.store.uploadTokens.size();
		click(c, R.id.upload);
		for (int i = 0; i < 500 && server.store.uploadTokens.size() == tokens; i++) {
			Thread.sleep(10);
		}
		server.store.uploadTokens.clear();
		shows("图片上传失败，请重试！");
		assertEquals("上传", text(c, R.id.upload));
		// After a failure the picker card stays visible, so the same picture can be sent again.
		assertEquals(View.VISIBLE, c.findViewById(R.id.card1).getVisibility());
		// again, on a fast network: the answer comes in with the progress, before the new tile is drawn
		click(c, R.id.upload);
		// The set was emptied, so a size of one means the retry has fetched a fresh token.
		waitFor(() -> server.store.uploadTokens.size() == 1);
		// No lock is held this time, so the answer can arrive before the tile is drawn; the 100 ms
		// pause lets the app handle it in that order.
		for (int i = 0; i < 500 && server.files.isEmpty(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		waitFor(() -> server.files.size() == 1 && text(c, R.id.upload).equals("上传"));
		// a review started meanwhile refuses the first submit; the second goes through once it is withdrawn
		teacher().put("certificationStatus", 3);
		click(c, R.id.commit);
		shows("专业认证审核中，请勿重复提交");
		teacher().put("certificationStatus", 1);
		click(c, R.id.commit);
		shows("提交成功！");
		assertTrue(teacher().getJSONArray("professionalAuth").getJSONObject(0).getString("path").startsWith(server.root()));
	}

	@Test
	public void certificationUploadWithTheNetworkDownIsToldOf() throws Exception {
		View c = certificatePicked();
		// With the server stopped, the upload fails at the connection and gives the same toast as
		// a rejected token.
		server.stop();
		click(c, R.id.upload);
		shows("图片上传失败，请重试！");
		assertEquals("上传", text(c, R.id.upload));
		assertEquals(View.VISIBLE, c.findViewById(R.id.card1).getVisibility());
	}

	/** Posts a form to the API stand-in as the app does, and returns its answer. */
	private JSONObject post(String path, String... kv) throws Exception {
		// Joins key/value pairs into a URL-encoded form, so kv must have an even length; e.g.
		// ("a", "1", "b", "x y") gives a=1&b=x+y.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// setDoOutput turns the request into a POST carrying the form as its body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "/api/mmdzg/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws from getInputStream on an HTTP error status, so this returns
		// only answers sent with a success status.
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static void refused(JSONObject answer, String msg) {
		// "20000" is the server's refusal status; the last test shows "10000" for an accepted
		// form.
		assertEquals("20000", answer.getString("status"));
		assertEquals(msg, answer.getString("msg"));
	}

	@Test
	public void checksAndProfileAreRefusedOutOfTurn() throws Exception {
		loginAs("13800000007");
		MainActivity m = main();
		View p = openProfile(m);
		click(p, R.id.edu_teacher_check_professional);
		View c = shown(m, EduApproveProfessionalFragment.class);
		type(c, R.id.profassional_title, "书法教师资格证");
		// A title with no picture is refused on the device: the screen stays, and the server never
		// gets a certificationStatus.
		click(c, R.id.commit);
		shows("请上传1到10张专业证书图片");
		assertEquals(EduApproveProfessionalFragment.class, top(m).getClass());
		assertNull(teacher().get("certificationStatus"));

		String[] profile = {"storeId", "st7", "teacherId", "t7", "teacherPic", server.root() + "/files/x", "name", "赵敏",
				"school", "新苗书法", "gender", "2", "type", "1", "ofSchoolAge", "3", "firstTitle", "书法老师"};
		// The profile is refused while the teacher has no passed real-name check.
		refused(post("service/addTeacher", profile), "老师实名认证还没有通过，不能提交！");
		String[] realName = {"bcId", "c7", "teacherId", "t7", "name", "赵敏", "phone", "13900000007", "address", "东城区",
				"identifno", "110105194912310021", "identifurlz", server.root() + "/files/z", "identifurlf",
				server.root() + "/files/f"};
		refused(post("service/addTeacherRealName", realName), "老师身份证号格式不正确！");
		// Index 11 holds the identifno value and index 1 the bcId value.
		realName[11] = ID_NO;
		realName[1] = "c1";
		// With merchant c1 the server reports that the teacher does not exist.
		refused(post("service/addTeacherRealName", realName), "老师不存在");
		realName[1] = "c7";
		// The first valid real-name form is accepted; the same form sent again is refused as
		// already under review.
		assertEquals("10000", post("service/addTeacherRealName", realName).getString("status"));
		refused(post("service/addTeacherRealName", realName), "实名认证审核中，请勿重复提交");
		// Once status 2 is set the profile goes through; a second copy is refused, and infoStatus
		// is left at 3.
		teacher().put("realNameStatus", 2);
		assertEquals("t7", post("service/addTeacher", profile).getJSONObject("result").getString("teacherId"));
		refused(post("service/addTeacher", profile), "老师信息审核中，不能重复提交");
		assertEquals(3, teacher().getIntValue("infoStatus"));
	}
}
