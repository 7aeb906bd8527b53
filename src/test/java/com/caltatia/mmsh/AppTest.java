package com.caltatia.mmsh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.caltatia.mmsh.activity.MainActivity;
import com.caltatia.mmsh.data.UserManager;
import com.caltatia.mmsh.view.fragment.BaseFragment;
import com.caltatia.mmsh.volley.IRequest;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AuthApi;
import server.StubServer;

/** Starts the API server stand-in for each test and drives the app as a person does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	/**
	 * The same fixed directory under the temp dir is used by every test.
	 */
	private static final File SDCARD = new File(System.getProperty("java.io.tmpdir"), "mmsh-sdcard");

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// one device: its external storage stays where the app's static paths first found it
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// MediaHost answers for MediaStore, so queries and EXTRA_OUTPUT URIs resolve to its files.
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		// Queued requests are dropped before the server stops, so a late answer cannot reach the
		// next test.
		IRequest.getQueue().cancelAll(request -> true);
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds and every request the app sent has been answered (answers arrive
	 * there from Volley's threads, and a late one may change the screen again).
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// The loop runs at most 1000 rounds of about 20 ms, roughly 20 s, before the final check
		// fails with "timed out".
		for (int i = 0; i < 1000 && !(inFlight() == 0 && condition.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// It sleeps only while unfinished, to give Volley's threads time to answer.
			if (!(inFlight() == 0 && condition.getAsBoolean())) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// The final check asserts only the condition, so requests may still be pending when it
		// passes on the last round.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The app's requests not yet answered. */
	private static int inFlight() {
		int[] n = {0};
		// cancelAll is used only to visit every queued request. The filter counts the ones not
		// cancelled and returns false, so nothing is cancelled.
		IRequest.getQueue().cancelAll(request -> {
			n[0] += request.isCanceled() ? 0 : 1;
			return false;
		});
		return n[0];
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with that text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Logs the seeded account with this phone in, as LoginActivity stores it. */
	protected void loginAs(String phone) {
		// The stored JSON is built by AuthApi.user from the seeded record.
		UserManager.setUser(AuthApi.user(server.store.find("accounts", "phone", phone)).toJSONString());
	}

	protected static void click(View root, int id) {
		// performClick returns false when the view has no click listener, so this also fails on a
		// view nobody listens to.
		assertTrue(root.findViewById(id).performClick());
	}

	protected static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static Intent next(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the next started screen,
		// or null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens MainActivity for the logged-in merchant. */
	protected static MainActivity main() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return m;
	}

	/** Pushes a screen as the app's screens do, and returns it once it shows. */
	protected static <T extends Fragment> T push(FragmentActivity a, T f) {
		BaseFragment.addToBackStack(a, f);
		idle();
		return f;
	}

	/** Writes a small JPEG picture, as a camera or the gallery would hold it. */
	protected static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3fa9f5);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** In the photo dialog, takes the camera, and the camera writes its picture to EXTRA_OUTPUT. */
	protected static void takePhoto(Activity host) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.fch_camera).performClick());
		Intent capture = next(host);
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file is written where MediaHost maps the output URI. The result is OK with no data,
		// as from a camera that used EXTRA_OUTPUT.
		picture(new File(MediaHost.path(out)));
		shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Confirms the picture shown by DisplayImageActivity, which the host started for its preview. */
	protected static void confirmPreview(Activity host) {
		Intent preview = next(host);
		Activity display = Robolectric.buildActivity(com.caltatia.mmsh.activity.DisplayImageActivity.class, preview)
				.setup().get();
		click(display, R.id.confirm);
		shadowOf(host).receiveResult(preview, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
	}

	/** Waits until the screen holds its upload token (the answer may still be on its way when the server issued it). */
	protected static void waitForUploadToken(Object screen) {
		waitFor(() -> {
			try {
				// A missing tokenStr field fails the test at once instead of waiting out the
				// timeout.
				java.lang.reflect.Field f = screen.getClass().getDeclaredField("tokenStr");
				f.setAccessible(true);
				Object token = f.get(screen);
				// Null or an empty token counts as not yet issued.
				return token != null && !"".equals(token);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The screen on top of the activity's container, once pending transactions have run. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T top(FragmentActivity a) {
		idle();
		return (T) BaseFragment.getTopFragment(a);
	}

	/** Once the looper has laid the view out, drags a finger over it from one height to another and lets go. */
	protected static void drag(View v, int fromY, int toY) {
		// 100 ms of looper time first, so the view has a size before its width is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Moves are 40 px apart, with timestamps 1 ms per pixel. Dragging from 500 to 0 moves at
		// 460 down to 20, then lifts at 0.
		int step = fromY < toY ? 40 : -40;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - fromY), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(toY - fromY) + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** How many global layout listeners the activity's window holds (the screens' keyboard watchers among them). */
	protected static int layoutListeners(Activity a) throws ReflectiveOperationException {
		// This reads ViewTreeObserver's private listener list. Null means no listener was ever
		// added.
		Field f = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
		f.setAccessible(true);
		Object listeners = f.get(a.getWindow().getDecorView().getViewTreeObserver());
		if (listeners == null) {
			return 0;
		}
		Method size = listeners.getClass().getDeclaredMethod("size");
		size.setAccessible(true);
		return (Integer) size.invoke(listeners);
	}

	/** Opens a drop-down filter and picks the entry with that name. */
	protected static void pick(View root, int opener, int menuList, String name) {
		click(root, opener);
		android.widget.ListView menu = (android.widget.ListView) root.findViewById(menuList);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each row is built afresh from the adapter, so the click goes to the listener the
			// adapter put on the row's text view.
			View item = menu.getAdapter().getView(i, null, menu);
			if (name.equals(text(item, R.id.tv_menu_item))) {
				click(item, R.id.tv_menu_item);
				return;
			}
		}
		throw new AssertionError("no menu entry " + name);
	}
}
