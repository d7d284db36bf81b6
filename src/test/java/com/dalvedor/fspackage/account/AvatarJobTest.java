/*
 * Drives an avatar change from start to finish. It logs in, opens the info screen from the
 * personal-centre tab, and supplies a picture twice: first as an album pick, then as a camera
 * capture. ExcessiveActivity crops and uploads each one, and cropAndUpload links each pick to the
 * server: it follows into the crop screen, waits for loading, sends, returns the crop result to
 * UserInfoActivity and fetches the stored avatar over HTTP. The pictures are solid colours, so
 * each check compares one centre pixel across the server copy and the head images.
 */
package com.dalvedor.fspackage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalvedor.fspackage.AppHost;
import com.dalvedor.fspackage.JobTest;
import com.dalvedor.fspackage.R;
import com.dalvedor.fspackage.activity.ExcessiveActivity;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** A picture from the album or the camera, cropped, uploaded to account/upload, shown in the personal centre. */
public class AvatarJobTest extends JobTest {

	/**
	 * Writes a 320 by 240 PNG filled with one colour, so any crop or scale leaves the centre pixel
	 * that colour. Parent folders are created because the album and camera paths are new.
	 */
	private static void picture(File file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Crops and uploads in ExcessiveActivity, hands its result back; returns the avatar the server keeps. */
	private Bitmap cropAndUpload(UserInfoActivity info, String uid) throws Exception {
		// Peeks rather than takes the crop request, so follow() can still start it; its intent is
		// kept to deliver the result back under the same request.
		ShadowActivity.IntentForResult crop = shadowOf(info).peekNextStartedActivityForResult();
		ExcessiveActivity excessive = (ExcessiveActivity) host.follow();
		// The crop screen shows a dialog while it loads the picture; sending is only tried once
		// that dialog is gone.
		AppHost.waitFor("the picture to crop", () -> !ShadowDialog.getLatestDialog().isShowing());
		excessive.findViewById(R.id.sendBto).performClick();
		// Finishing the crop screen marks the end of the upload.
		AppHost.waitFor("the upload", excessive::isFinishing);
		// The crop screen was built apart from the info screen, so its result code and intent are
		// passed over by hand, which lets the info screen refresh the head images.
		shadowOf(info).receiveResult(crop.intent, shadowOf(excessive).getResultCode(), shadowOf(excessive).getResultIntent());
		// Reads the stored avatar back from account/photo on port 81 of the fspackage.host host,
		// for the given uid.
		try (InputStream in = new URL("http://" + System.getProperty("fspackage.host") + ":81/account/photo?uid=" + uid).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The device's media scanner: Android passes an older app's file:// camera output through it (kept a file here). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The other provider methods give empty answers; query returns no cursor.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Samples the middle pixel; with solid-colour pictures this one pixel carries the colour
	 * through crop and scale.
	 */
	private static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Throws ClassCastException unless the view holds a BitmapDrawable, as the head images do
	 * after an upload.
	 */
	private static int centre(ImageView v) {
		return centre(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	@Test
	public void albumThenCameraPictureBecomesTheAvatar() throws Exception {
		// The test expects p2003 to be stored under uid 30160003, the uid the photo is fetched by
		// below.
		NMainActivity main = host.login("p2003", "123456");
		host.tab(main, R.id.userInfo);
		main.findViewById(R.id.head_relative).performClick();
		UserInfoActivity info = (UserInfoActivity) host.follow();

		// album
		File picked = new File(info.getCacheDir(), "album/blue.png");
		picture(picked, Color.BLUE);
		info.findViewById(R.id.head_layout).performClick();
		// The head dialog's second button picks from the album, as the GET_CONTENT check confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.bto2).performClick();
		ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// Delivering the picked file as the album result makes UserInfoActivity start the crop
		// screen.
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Color.BLUE, centre(cropAndUpload(info, "30160003")));
		// The main screen's head image is kept so the camera step can check that it changes again.
		ImageView head = (ImageView) main.findViewById(R.id.head_img);
		assertEquals(Color.BLUE, centre(head));
		assertEquals(Color.BLUE, centre((ImageView) info.findViewById(R.id.head_img)));

		// camera: it writes where the app asked (the file Android hands the media scanner on the way)
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		info.findViewById(R.id.head_layout).performClick();
		// The first button takes a photo; the app names the output file in EXTRA_OUTPUT.
		ShadowDialog.getLatestDialog().findViewById(R.id.bto1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Acts as the camera: it writes a red picture where asked and returns no data, so the app
		// has to read the file it named.
		picture(new File(out.getPath()), Color.RED);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The second upload must replace the first, so the server copy and the main head image
		// both turn red.
		assertEquals(Color.RED, centre(cropAndUpload(info, "30160003")));
		assertEquals(Color.RED, centre(head));
	}
}
