package com.dalvedor.fspackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.database.utils.DataBaseHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.SchoolServer;

/** Base of the job tests: a fresh school server stand-in (seeded from stubs/server) for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static SchoolServer server;

	protected final AppHost host = new AppHost();

	@BeforeClass
	public static void startServer() throws Exception {
		server = SchoolServer.start(System.getProperty("fspackage.host", "127.0.0.1"));
	}

	/**
	 * Starts the XMPP stand-in (Prosody, stubs/xmpp) on the host, unless it already answers there; it is left
	 * running for the other test classes and stopped when the JVM ends.
	 */
	public static void startXmpp() throws Exception {
		String address = System.getProperty("fspackage.host", "127.0.0.1");
		try (java.net.Socket probe = new java.net.Socket(address, 5222)) {
			return;
		} catch (java.io.IOException notRunning) {
			// start it below
		}
		String work = System.getProperty("build.dir", "target") + "/xmpp";
		Process p = new ProcessBuilder("bash", "stubs/xmpp/start.sh", work, address).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("the XMPP stand-in did not start");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				new ProcessBuilder("bash", "stubs/xmpp/start.sh", "stop", work).start().waitFor();
			} catch (Exception ignored) {
				// the JVM is ending
			}
		}));
	}

	/**
	 * Robolectric gives each test a new application and data folder, but the app's database singletons would
	 * outlive it in this JVM: they are dropped, and the application (created before this runs) is pointed at
	 * the database of its own data folder, so each test opens its own.
	 */
	@Before
	public void forgetDatabases() throws Exception {
		for (Class<?> c : new Class<?>[] {DataBaseHelper.class, DBManager.class}) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ZBApplication app = (ZBApplication) RuntimeEnvironment.getApplication();
		app.helper = DataBaseHelper.getInstance(app);
		// XMPPAPIManager is a process-wide singleton too: an earlier test's gives way to one for this application
		java.lang.reflect.Field single = XMPPAPIManager.class.getDeclaredField("apiManager");
		java.lang.reflect.Field own = ZBApplication.class.getDeclaredField("xaManager");
		single.setAccessible(true);
		own.setAccessible(true);
		if (single.get(null) != null) ((XMPPAPIManager) single.get(null)).logout();
		single.set(null, null);
		own.set(app, XMPPAPIManager.getInstance(app));
	}

	@After
	public void closeChat() {
		((ZBApplication) RuntimeEnvironment.getApplication()).xmppapiManager().logout();
	}

	/** A table of the school server stand-in's stored state. */
	@SuppressWarnings("unchecked")
	protected static List<Map<String, Object>> stored(String table) throws Exception {
		java.lang.reflect.Field f = SchoolServer.class.getDeclaredField("store");
		f.setAccessible(true);
		Object store = f.get(server);
		java.lang.reflect.Method t = store.getClass().getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		synchronized (store) {
			return new ArrayList<>((List<Map<String, Object>>) t.invoke(store, table));
		}
	}

	/** A JPEG on the device's storage, also put into the media store that the photo picker reads. */
	protected static File galleryPhoto(String name) throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
		c.addRow(new Object[] {1, photo.getPath()});
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return c; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		return photo;
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}
}
