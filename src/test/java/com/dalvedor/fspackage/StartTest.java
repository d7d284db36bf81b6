package com.dalvedor.fspackage;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.activity.NMainActivity;

import org.junit.Test;

public class StartTest extends JobTest {

	@Test
	public void firstRunLogsInAndReachesMainScreen() {
		NMainActivity main = host.login("t1001", "123456");
		assertNotNull(main);
	}
}
