/*
 * Sends four kinds of media from a teacher's chat window to a parent peer and back: an album
 * image, a recorded voice note, a video clip and a local file. The device is prepared first with
 * mounted external storage, a JPEG under DCIM, a text report, and a media provider that answers
 * any query with the picture's path. Each send is checked on the body the peer receives. The four
 * bodies are then returned with the sender name swapped, and tapping each row opens a viewer,
 * player or file opener. Row positions depend on earlier messages, so the steps must run in this
 * order.
 */
package com.dalvedor.fspackage.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.dalvedor.chat.activity.*;
import com.dalvedor.chat.utils.MediaManager;
import com.dalvedor.fspackage.*;
import com.dalvedor.fspackage.activity.*;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.fragment.LocalFileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * An image (picked in the album), a voice note (the recorder's file), a video (the QuPai recorder's file) and a
 * file go through the file server; sent back, the image viewer, the players and the file opener show them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaJobTest extends ChatJobTest {
	/**
	 * The teacher's JID, to which the parent peer writes and returns media.
	 */
	static final String TEACHER = "20160001@127.0.0.1";

	@Test
	public void mediaGoesThroughTheFileServerAndOpens() throws Exception {
		// the device: a storage card, a picture in the album (its media store knows it), a report
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/class.jpg"), report = new File(Environment.getExternalStorageDirectory(), "成绩单.txt");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 64x48 JPEG is written, since graphics run in native mode and the app works on
			// the actual file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Files.write(report.toPath(), "语文 95".getBytes("UTF-8"));
		// For any URI, including the content URI the album pick returns, the provider returns one
		// row whose _data column is the picture's path.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {"_data"});
				c.addRow(new Object[] {picture.getPath()});
				return c;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});

		NMainActivity main = chatLogin("t1001");
		try (Peer parent = new Peer("30160001", "刘洋")) {
			parent.say(TEACHER, "老师好", "刘洋");
			AppHost.waitFor("the conversation", () -> rows(sessions(main)).contains("老师好"));
			open(sessions(main), parent.jid);
			ChatWindowActivity chat = (ChatWindowActivity) host.follow();

			// Menu item 1 is the album; its pick intent is answered with a content URI that the
			// provider above resolves to the picture.
			menu(chat, 1); // the album: the picture, previewed and sent
			Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			Activity preview = host.follow();
			// The preview's imageName extra names its copy under Constant.Image_Path; the copy is
			// non-empty and the progress dialog gone before sending.
			File previewed = new File(Constant.Image_Path + preview.getIntent().getStringExtra("imageName"));
			until("the preview", () -> previewed.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
			preview.findViewById(R.id.sendBto).performClick();
			// result passes the preview's result back to the chat window, which then sends the
			// image.
			result(chat, preview);
			// The image body starts with its id before the first '#' and ends with the same id
			// after a final '&'.
			String image = parent.body(b -> b.contains("#Image&")), imageId = image.substring(0, image.indexOf('#'));
			assertTrue(image.startsWith(imageId + "#Image&王芳& &") && image.endsWith("&" + imageId));

			chat.findViewById(R.id.audioBtn).performClick(); // a voice note: held, released; it travels inline
			int[] at = new int[2];
			chat.findViewById(R.id.recordAudioBtn).getLocationInWindow(at);
			// The press and release land 5 px inside the record button's window position and go to
			// the activity's onTouchEvent; between them about 2.3 s pass in real and idle time.
			chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
			Thread.sleep(300);
			AppHost.idleFor(Duration.ofSeconds(2));
			chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
			// The fourth '&' field holds the voice inline after a '|'; that part is decoded with
			// the MIME Base64 decoder and its first byte is checked.
			String voice = parent.body(b -> b.contains("#Audio&")), inline = voice.split("&")[3];
			assertTrue(voice.startsWith("[语音]#Audio&王芳& &") && Base64.getMimeDecoder().decode(inline.substring(inline.indexOf('|') + 1))[0] == (byte) 0xFF);

			menu(chat, 2); // a video: the recorder hands its clip back at once
			host.follow();
			// The recorder's result is taken from the last started controller and handed to the
			// chat window.
			result(chat, host.started.get(host.started.size() - 1).get());
			String video = parent.body(b -> b.contains("#Video&")), videoId = video.substring(0, video.indexOf('#'));
			// The video body's content field is empty, so the whole body must equal id#Video&王芳&
			// &&id.
			assertEquals(videoId + "#Video&王芳& &&" + videoId, video);

			menu(chat, 3); // a file picked among the local files
			// Item 3 opens the file picker; its local tab is checked, its fragment found among the
			// manager's fragments, and the report picked by its path.
			PickerFileActivity picker = (PickerFileActivity) host.follow();
			((RadioButton) picker.getSupportActionBar().getCustomView().findViewById(R.id.localFileRadioBtn)).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			View local = null;
			for (Fragment f : picker.getSupportFragmentManager().getFragments()) if (f instanceof LocalFileFragment) local = f.getView();
			AppHost.clickItem((ListView) local.findViewById(R.id.fileListview), report.getPath()::equals);
			local.findViewById(R.id.sendBtn).performClick();
			result(chat, picker);
			String file = parent.body(b -> b.contains("#File&"));
			// The fourth field decodes to the file name followed by '|^|' and the rest.
			assertTrue(new String(Base64.getMimeDecoder().decode(file.split("&")[3]), "UTF-8").startsWith("成绩单.txt|^|"));

			// the parent's side sends the four back: the app shows and opens each
			for (String m : new String[] {image, voice, video, file}) parent.send(TEACHER, "chat", m.replace("&王芳&", "&刘洋&"));
			// Nine rows: the greeting, the four sent and the four returned, so rows 5 to 8 are the
			// returned image, voice, video and file.
			until("the four", () -> shown(chat).size() == 9);
			ListView list = (ListView) chat.findViewById(R.id.chatListview);
			tap(list, 5); // the image viewer fetches it
			assertTrue(host.follow() instanceof ImageShower);
			// The viewer downloads the image under Constant.File_Path, named by its id.
			until("the image", () -> new File(Constant.File_Path + imageId).length() > 0);
			tap(list, 6);
			// Tapping the voice row starts playback at once.
			assertTrue(MediaManager.getInstance().isPlay());
			until("the video fetched", () -> new File(Constant.Video_Path + videoId).exists() && !ShadowDialog.getLatestDialog().isShowing());
			// The video row is opened through its videoView, not its bubble.
			list.getAdapter().getView(7, null, list).findViewById(R.id.videoView).performClick();
			assertTrue(host.follow() instanceof PlayerChatVideoActivity);
			assertEquals(Constant.Video_Path + videoId, host.current().getIntent().getStringExtra("path"));
			tap(list, 8);
			// The file row offers a choice; 下载 downloads it under its own name until its length
			// equals the report's, and a second tap with 打开 fires ACTION_VIEW for that file's URI.
			choose("下载");
			File got = new File(Constant.File_Path + "成绩单.txt");
			until("the file fetched", () -> got.length() == report.length());
			tap(list, 8);
			choose("打开");
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(got), opened.getAction() + " " + opened.getData());
		}
	}

	/**
	 * Builds the row's view fresh from the adapter, clicks its bubble, then idles the main looper
	 * so the click's effects have run.
	 */
	private static void tap(ListView list, int row) {
		list.getAdapter().getView(row, null, list).findViewById(R.id.bubbleLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the more button only while the menu panel is hidden, asserts the panel is shown, then
	 * clicks the grid item at that position.
	 */
	private static void menu(ChatWindowActivity chat, int item) {
		View panel = chat.findViewById(R.id.meunLayout);
		if (panel.getVisibility() != View.VISIBLE) chat.findViewById(R.id.moreFounction).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		((GridView) chat.findViewById(R.id.chatMenugridview)).performItemClick(null, item, item);
	}
}
