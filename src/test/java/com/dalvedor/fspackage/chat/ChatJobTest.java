package com.dalvedor.fspackage.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.network.utils.XMPPAPIManager;
import com.dalvedor.fspackage.*;
import com.dalvedor.fspackage.activity.NMainActivity;
import com.dalvedor.fspackage.app.ZBApplication;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Chat job tests: the school server, the XMPP stand-in, and steps on the chat screens. */
public abstract class ChatJobTest extends JobTest {

	@BeforeClass
	public static void startChatServer() throws Exception {
		startXmpp();
	}

	@Before
	public void chatDevice() {
		// the device plays any sound it is given (the new-message beep, voice notes)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Logs in through the app's start; returns once its chat login is done (its presence sent). */
	protected NMainActivity chatLogin(String account) {
		BooleanSupplier done = chatLoggedIn();
		NMainActivity main = host.login(account, "123456");
		AppHost.waitFor("chat login", done);
		return main;
	}

	/** The app's process ends and starts again with the saved user: it logs in to chat with its tabs listening. */
	protected NMainActivity restart() {
		for (ActivityController<? extends Activity> c : host.started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
		host.started.clear();
		((ZBApplication) RuntimeEnvironment.getApplication()).xmppapiManager().logout();
		BooleanSupplier done = chatLoggedIn();
		host.launch();
		NMainActivity main = (NMainActivity) host.follow();
		AppHost.waitFor("chat login again", done);
		return main;
	}

	private static BooleanSupplier chatLoggedIn() {
		boolean[] done = {false};
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, new IntentFilter("com.dalvedor.fspackage.LOGIN_SUCCESS"));
		return () -> done[0];
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	protected static void result(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like AppHost.waitFor, with the app's clock running too (its delayed posts). */
	protected static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(25)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The screen is on top again (the one above finished): Android pauses and resumes it. */
	protected void back(Activity screen) {
		for (ActivityController<? extends Activity> c : host.started) if (c.get() == screen) c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static ListView sessions(NMainActivity main) {
		return (ListView) main.findViewById(R.id.messageList);
	}

	/** The chat tab's contacts page. */
	protected static ListView contacts(NMainActivity main) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.dxContactListview);
	}

	protected static void open(ListView sessions, String jid) {
		AppHost.clickItem(sessions, o -> jid.equals(((MsgEntity) o).getUserID()));
	}

	/** Picks an item of the app's list dialog. */
	protected static void choose(String item) {
		AppHost.clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), item::equals);
	}

	protected static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.enterEditText)).setText(text);
		chat.findViewById(R.id.sendBtn).performClick();
	}

	/** The messages a chat window shows. */
	protected static List<ChatEntity> shown(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatListview);
		List<ChatEntity> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((ChatEntity) list.getAdapter().getItem(i));
		return out;
	}

	/** The texts of every row of a list as its adapter draws them. */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		return out;
	}
}
