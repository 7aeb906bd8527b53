/*
 * Drives the merchant certification screens and the shop profile screen under Robolectric, then
 * checks what the server stored in its account rows and files. Each test logs in as one of two
 * seeded phone numbers, builds a screen, and fills and taps its views. Uploads answer
 * asynchronously, so the tests wait on two things: the photo map the screen holds, read by
 * reflection, and the server's file table. The scope and location screens are run on their own by
 * helpers, and their result intents are handed back to the profile screen with the request intents
 * it started.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.activity.AidutActivity;
import com.caltatia.mmsh.activity.ComplteUserActivity;
import com.caltatia.mmsh.activity.CursorAuthActivity;
import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.activity.PersonalAuthActivity;
import com.caltatia.mmsh.activity.ScopeBusinessActivity;
import com.caltatia.mmsh.activity.ServiceLocationActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.widget.MyGridView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J5 organisation certificates, J6 personal certificates, J7 complete the shop profile. */
public class CertificatesTest extends AppTest {

	/**
	 * An ID number the screens accept; the organisation test first types one that differs only in
	 * its last character, and that one is refused with a toast.
	 */
	private static final String ID_NO = "11010519491231002X";

	private JSONObject account(String phone) {
		// The tests change this row in the store before a screen loads, to set a starting status,
		// and read it back afterwards to see what the screen sent.
		return server.store.find("accounts", "phone", phone);
	}

	/** The uploaded photos the screen holds (their answers reach it after the server has stored them). */
	private static int photos(Object auth) {
		try {
			// The screen exposes no photo count, so the private map is read directly; a renamed or
			// retyped field ends the test through the AssertionError below.
			java.lang.reflect.Field f = auth.getClass().getDeclaredField("files");
			f.setAccessible(true);
			return ((java.util.Map<?, ?>) f.get(auth)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private boolean uploaded(String url) {
		// True only for a URL under the server's /files/ root whose remainder is a key in
		// server.files; for example, root + "/files/abc" passes only if "abc" was stored, and null
		// or a foreign URL gives false.
		return url != null && url.startsWith(server.root() + "/files/")
				&& server.files.containsKey(url.substring((server.root() + "/files/").length()));
	}

	@Test
	public void organisationSendsThreePhotosForReview() throws Exception {
		loginAs("13800000002");
		// Resets the contract status before the screen is built; the last assertion expects 1,
		// which shows that the submission changed it.
		account("13800000002").put("contractStatus", -1);
		CursorAuthActivity auth = Robolectric.buildActivity(CursorAuthActivity.class).setup().get();
		// Photos are taken only once the screen holds an upload token; the failed-upload test
		// shows that without a token an upload fails.
		waitForUploadToken(auth);
		for (int card : new int[]{R.id.card1, R.id.card2, R.id.card3}) {
			click(auth, card);
			takePhoto(auth);
		}
		// Three files on the server are not enough on their own; the screen's map is filled only
		// after each answer arrives, so both counts must reach 3.
		waitFor(() -> server.files.size() == 3 && photos(auth) == 3);
		// A fourth photo from card4 is expected to add exactly one child to otherLin, so the child
		// count is recorded before that photo.
		int slots = ((android.view.ViewGroup) auth.findViewById(R.id.otherLin)).getChildCount();
		click(auth, R.id.card4);
		takePhoto(auth);
		click(auth, R.id.card1);
		waitFor(() -> ((android.view.ViewGroup) auth.findViewById(R.id.otherLin)).getChildCount() == slots + 1);
		type(auth, R.id.etRealName, "李经理");
		type(auth, R.id.etCardId, "110105194912310021");
		// The first ID number must be refused before anything is sent.
		click(auth, R.id.btnConfirmForOrg);
		waitForToast("请填写正确的身份证号");
		type(auth, R.id.etCardId, ID_NO);
		click(auth, R.id.btnConfirmForOrg);
		// Submitting ends by starting the next screen; waiting for it keeps the assertions below
		// from running before the server has answered.
		waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
		assertEquals(ComplteUserActivity.class.getName(), next(auth).getComponent().getClassName());
		JSONObject cert = account("13800000002").getJSONObject("certificate");
		assertEquals("李经理", cert.getString("realName"));
		// Each stored certificate URL must name a file the server really holds, not just any
		// string.
		assertTrue(uploaded(cert.getString("identifurlz")));
		assertTrue(uploaded(cert.getString("identifurlf")));
		assertTrue(uploaded(cert.getString("license")));
		assertEquals(1, account("13800000002").getIntValue("contractStatus"));
	}

	@Test
	public void personalSendsPreviewedIdPhotos() throws Exception {
		loginAs("13800000001");
		PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
		waitForUploadToken(auth);
		// With nothing filled in, confirming stops at the real-name check first.
		click(auth, R.id.btnConfirm);
		waitForToast("请填写真实姓名");
		for (int card : new int[]{R.id.card1, R.id.card2}) {
			click(auth, card);
			takePhoto(auth);
			// The personal screen shows a preview for each photo, which has to be confirmed before
			// the photo goes up.
			confirmPreview(auth);
		}
		waitFor(() -> server.files.size() == 2 && photos(auth) == 2);
		type(auth, R.id.etRealName, "王老师");
		type(auth, R.id.etCardId, ID_NO);
		type(auth, R.id.personalPhone, "13800000001");
		type(auth, R.id.personalAddress, "北京市海淀区");
		click(auth, R.id.btnConfirm);
		waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
		assertEquals(ComplteUserActivity.class.getName(), next(auth).getComponent().getClassName());
		JSONObject cert = account("13800000001").getJSONObject("certificate");
		assertEquals("北京市海淀区", cert.getString("address"));
		assertTrue(uploaded(cert.getString("identifurlz")));
		assertTrue(uploaded(cert.getString("identifurlf")));
	}

	@Test
	public void aFailedOrLostPhotoIsAskedForAgain() throws Exception {
		loginAs("13800000001");
		PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
		waitForUploadToken(auth);
		click(auth, R.id.card1);
		takePhoto(auth);
		confirmPreview(auth);
		waitFor(() -> photos(auth) == 1);
		server.store.uploadTokens.clear(); // the token has expired
		click(auth, R.id.card1);
		takePhoto(auth);
		confirmPreview(auth);
		// With the token gone, the second upload for card1 fails, and the screen also drops the
		// photo it held for that card, so the count falls from 1 to 0.
		waitForToast("图片上传失败");
		assertEquals(0, photos(auth));
		// For both certificate screens: a camera result delivered after the activity has been
		// recreated must not leave a photo behind.
		for (Class<? extends android.app.Activity> screen : Arrays.asList(PersonalAuthActivity.class, CursorAuthActivity.class)) {
			ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen).setup();
			click(c.get(), R.id.card1);
			// The card opens a dialog, and its camera entry must take the click; that click starts
			// the capture intent read next.
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fch_camera).performClick());
			// The capture intent is taken before recreate(), so its result can be delivered to the
			// new instance.
			Intent capture = next(c.get());
			c.recreate();
			shadowOf(c.get()).receiveResult(capture, android.app.Activity.RESULT_OK, null);
			assertEquals(0, photos(c.get()));
		}
	}

	/** Picks two categories on the scope screen and returns its answer. */
	private Intent pickScope() {
		ScopeBusinessActivity scope = Robolectric.buildActivity(ScopeBusinessActivity.class).setup().get();
		waitFor(() -> scope.findViewById(R.id.gridview) != null);
		GridView first = (MyGridView) scope.findViewById(R.id.gridview);
		// Items 0 and 2 of the first grid are tapped through their gridItemParent view; the
		// profile test reads them back as two names joined in this order, with id k111 first.
		first.getAdapter().getView(0, null, first).findViewById(R.id.gridItemParent).performClick();
		first.getAdapter().getView(2, null, first).findViewById(R.id.gridItemParent).performClick();
		click(scope, R.id.btnConfirmID);
		// 100 is the result code the profile test passes back together with the scope request.
		assertEquals(100, shadowOf(scope).getResultCode());
		return shadowOf(scope).getResultIntent();
	}

	/** Locates the device, as its GPS would, and confirms the located point. */
	private Intent pickLocation() {
		LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The shadow LocationManager gets GPS enabled and a last known fix at 39.98, 116.31 before
		// the screen is built; the profile test later finds these same numbers stored as strings.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ServiceLocationActivity loc = Robolectric.buildActivity(ServiceLocationActivity.class).setup().get();
		// The hint under the map appears once the screen has located; only then is the address
		// typed and confirmed.
		waitFor(() -> text(loc.getWindow().getDecorView(), R.id.tv_undermap).contains("同意请点击"));
		((com.caltatia.mmsh.widget.MyEditText) loc.findViewById(R.id.service_location_myet)).setText("海淀区中关村大街1号");
		click(loc, R.id.confirm);
		// 200 pairs with the location request in the profile test.
		assertEquals(200, shadowOf(loc).getResultCode());
		return shadowOf(loc).getResultIntent();
	}

	@Test
	public void completesTheShopProfileWithScopeAndLocation() {
		loginAs("13800000001");
		// Resets the profile status; after the commit it is expected to be 0.
		account("13800000001").put("accountInfoStatus", -1);
		ComplteUserActivity c = Robolectric.buildActivity(ComplteUserActivity.class).setup().get();
		type(c, R.id.et_shop_name, "小树苗美术");
		type(c, R.id.et_shop_phone, "010-88880001");
		type(c, R.id.et_open_time, "09:00-18:00");
		click(c, R.id.btnCommit);
		// A commit without a scope is refused before anything is sent.
		waitForToast("请选择经营范围");
		click(c, R.id.tv_scope);
		Intent scopeRequest = next(c);
		// Feeding the result back with the intent the profile screen itself started keeps its
		// request code matched.
		shadowOf(c).receiveResult(scopeRequest, 100, pickScope());
		// The two picked categories show in pick order, joined by an enumeration comma.
		assertEquals("美术、舞蹈", text(c.getWindow().getDecorView(), R.id.tv_scope));
		click(c, R.id.tv_location);
		Intent locationRequest = next(c);
		shadowOf(c).receiveResult(locationRequest, 200, pickLocation());
		click(c, R.id.btnCommit);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(c).getComponent().getClassName());
		JSONObject a = account("13800000001");
		assertEquals(0, a.getIntValue("accountInfoStatus"));
		assertEquals("海淀区中关村大街1号", a.getString("address"));
		assertEquals("010-88880001", a.getString("shopPhone"));
		// Longitude in the account and latitude in UserManager both carry the fix from
		// pickLocation, so the values passed through both screens.
		assertEquals("116.31", a.getString("longitude"));
		JSONArray scope = a.getJSONArray("scope");
		assertEquals("k111", scope.getJSONObject(0).getString("id"));
		assertEquals("39.98", UserManager.getLocationLat());
	}

	@Test
	public void aProfileUnderReviewGoesToTheAuditPage() {
		loginAs("13800000002");
		// With contract status 1, the commit leads to the audit page instead of MainActivity.
		account("13800000002").put("contractStatus", 1);
		ComplteUserActivity c = Robolectric.buildActivity(ComplteUserActivity.class).setup().get();
		// Both results are built by hand: the scope as a JSON array under "array", the location as
		// an address plus Longitude and Latitude double extras.
		Intent done = new Intent().putExtra("array", "[{\"id\":\"k211\",\"name\":\"室内乐园\",\"parent\":\"乐园\"}]");
		click(c, R.id.tv_scope);
		shadowOf(c).receiveResult(next(c), 100, done);
		click(c, R.id.tv_location);
		shadowOf(c).receiveResult(next(c), 200,
				new Intent().putExtra("address", "朝阳区").putExtra("Longitude", 116.4).putExtra("Latitude", 39.9));
		type(c, R.id.et_shop_name, "欢乐童年乐园");
		// A phone made of a single space counts as missing, and the commit stops with the phone
		// toast.
		type(c, R.id.et_shop_phone, " ");
		type(c, R.id.et_open_time, "09:00-18:00");
		click(c, R.id.btnCommit);
		waitForToast("请填写联系电话");
		type(c, R.id.et_shop_phone, "13800000002");
		click(c, R.id.btnCommit);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(AidutActivity.class.getName(), next(c).getComponent().getClassName());
		assertNotNull(account("13800000002").get("scope"));
		// The commit starts exactly one screen.
		assertNull(shadowOf(c).peekNextStartedActivity());
	}
}
