/*
 * Runs as a started service whose only job is to hold a connectivity receiver. The receiver is
 * registered when the service is created and unregistered when it is destroyed. On each
 * connectivity change it recomputes availability through NetworkUtils and rebroadcasts the result
 * to the app.
 */
package com.dalvedor.fspackage.network.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.utils.ZBLog;

/**
 * 后台监听网络变化：每次网络连接变化时发出 Constant.NETWORK_JUDGE_ACTION 广播，
 * 附加的 boolean "network" 为 true 表示当前没有网络（界面据此显示断网提示条）。
 */
public class NetworkStateService extends Service {
	private static final String TAG = "NetworkStateService";

	/**
	 * Each CONNECTIVITY_ACTION triggers a fresh availability check through NetworkUtils instead of
	 * reading the system intent's extras. Other actions are ignored.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				boolean isOff = !NetworkUtils.isNetworkAvailable(context);
				ZBLog.e(TAG, "网络变化，没有网络：" + isOff);
				Intent judgeIntent = new Intent(Constant.NETWORK_JUDGE_ACTION);
				judgeIntent.putExtra("network", isOff);
				sendBroadcast(judgeIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Must mirror the registration in onCreate, because unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
}
