/*
 * Walks a photo pick from the personal auth screen through the album list and the picture grid,
 * then checks that the upload reaching the stub server has the picked file's size. Robolectric
 * starts no activity by itself, so each screen is built from the intent the previous one started.
 * Each result is handed back with receiveResult, first from the grid to the album list and then
 * from the album list to the auth screen.
 */
package com.caltatia.mmsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.caltatia.mmsh.activity.PersonalAuthActivity;
import com.caltatia.pic.ImageGalleryActivity;
import com.caltatia.pic.PhotoManagerActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J31 picking a photo from the gallery (albums, pictures) with its preview; the camera path runs in CertificatesTest. */
public class PhotoPickTest extends AppTest {

	@Test
	public void picksFromAnAlbumAndPreviewsIt() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
		// Two pictures go into the same album, so that album's grid later shows two cells.
		MediaHost.add(picture(new File(dir, "a.jpg")), "shots", "Screenshots");
		MediaHost.add(picture(new File(dir, "b.jpg")), "shots", "Screenshots");
		loginAs("13800000001");
		PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
		waitForUploadToken(auth);
		click(auth, R.id.card1);
		// The photo choice lives in the dialog that tapping card1 opens.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fch_photo).performClick());
		Intent gallery = next(auth);
		PhotoManagerActivity albums = Robolectric.buildActivity(PhotoManagerActivity.class, gallery).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.lvAlbum);
		assertEquals(2, list.getAdapter().getCount());
		// Opens the album shown on the list's second row.
		list.performItemClick(null, 1, 1);
		Intent album = next(albums);
		assertEquals(ImageGalleryActivity.class.getName(), album.getComponent().getClassName());
		ImageGalleryActivity pictures = Robolectric.buildActivity(ImageGalleryActivity.class, album).setup().get();
		GridView grid = (GridView) pictures.findViewById(R.id.glLocalImage);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		// The grid's result goes to the album list, whose own result then carries the picked path
		// in the data extra.
		shadowOf(albums).receiveResult(album, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertEquals(600, shadowOf(albums).getResultCode());
		File picked = new File(shadowOf(albums).getResultIntent().getStringExtra("data"));
		// The path handed back points into the seeded screenshot folder.
		assertEquals(dir, picked.getParentFile());
		shadowOf(auth).receiveResult(gallery, 600, shadowOf(albums).getResultIntent());
		confirmPreview(auth);
		waitFor(() -> server.files.size() == 1);
		byte[] sent = server.files.values().iterator().next();
		// The upload's byte count must equal the picked file's length.
		assertEquals(picked.length(), sent.length);
	}
}
