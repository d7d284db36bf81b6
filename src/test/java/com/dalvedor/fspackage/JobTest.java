package com.dalvedor.fspackage;

import org.junit.AfterClass;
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

	@AfterClass
	public static void stopServer() {
		server.close();
	}
}
