package com.dalvedor.fspackage;

import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.database.utils.DataBaseHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	 * Robolectric gives each test a new application and data folder, but the app's database singletons would
	 * outlive it in this JVM: they are dropped so each test opens the database of its own application.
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
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}
}
