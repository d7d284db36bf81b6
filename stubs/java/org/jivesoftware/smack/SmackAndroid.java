/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid of aSmack (Smack built for Android), which
 * Smack 3.2.1 from the registry does not have. Only SmackAndroid.init(Context) is called.
 */
package org.jivesoftware.smack;

import android.content.Context;

/**
 * aSmack's init prepares Smack on Android. Smack 3.2.1 reads its configuration and its providers
 * from the META-INF files in its own jars when first used, so on this host init only loads that
 * configuration.
 */
public class SmackAndroid {

	private static SmackAndroid sSmackAndroid;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (sSmackAndroid == null) {
			SmackConfiguration.getVersion();
			sSmackAndroid = new SmackAndroid();
		}
		return sSmackAndroid;
	}

}
