/*
 * Wraps one Smack XMPP connection for the app. It connects, creates or logs into an account, keeps
 * chat, group-chat, roster and ping listeners on the connection, and turns incoming stanzas into
 * ChatEntity objects that are saved and broadcast as Intents. Outgoing text and file messages are
 * packed into one body string, "content#type&nickname&room&base64&fileId", which handleMessage
 * splits again on receipt. The usual order is getInstance, then createAcount (connect, register,
 * login, listeners, offline messages), then joinRoom and the send methods. logout removes
 * listeners and drops the connection, so the next connect builds a new one. Results reach callers
 * mostly as broadcasts rather than return values.
 */
package com.dalvedor.chat.network.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvedor.chat.asmack.extensions.LoadRoomMemberIQ;
import com.dalvedor.chat.asmack.extensions.MessageExtension;
import com.dalvedor.chat.asmack.extensions.ReplyMessageExtension;
import com.dalvedor.chat.asmack.extensions.SubPresenceExtension;
import com.dalvedor.chat.entity.ChatEntity;
import com.dalvedor.chat.entity.MsgEntity;
import com.dalvedor.chat.utils.Base64Utils;
import com.dalvedor.chat.utils.MsgPresistener;
import com.dalvedor.fspackage.app.Constant;
import com.dalvedor.fspackage.app.ZBApplication;
import com.dalvedor.fspackage.database.utils.DBManager;
import com.dalvedor.fspackage.utils.DateUtils;
import com.dalvedor.fspackage.utils.ZBLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XDXMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * Process-wide singleton. The connection, roster cache and room maps live on the one instance and
 * are shared by the public methods and every listener callback.
 */
public class XMPPAPIManager {
	/**
	 * Result codes for ConnectionCompleteListener.complete; only connectToServer produces them.
	 */
	private static final int CONNECT_SUCCESS = 1;
	private static final int CONNECT_FAIL = 0;
	/**
	 * Built on the first connect and reused for every later connection, including those made after
	 * logout.
	 */
	private ConnectionConfiguration configure;
	private DWConnectionListener connectionListener;
	/**
	 * Null until the first connect and again after logout. Most public methods dereference it
	 * without a check, so they need a prior successful createAcount.
	 */
	private XDXMPPConnection connection;
	/**
	 * Shared by every Chat: setChatListener assigns it, chatCreated attaches it, sendMessageToOF
	 * passes it to createChat, and removeAllListenerWithConnection nulls it.
	 */
	private MessageListener messageListener;
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile XMPPAPIManager apiManager;
	private Context context;
	private ZBApplication app;
	/**
	 * Joined rooms keyed by room JID. Cleared whenever the connection closes or reconnects, so
	 * joinRoom then builds fresh MultiUserChat objects.
	 */
	private HashMap<String, MultiUserChat> mucHashMap;
	/**
	 * One message listener per room JID, so adding a listener for a room again replaces the old
	 * one instead of stacking.
	 */
	private HashMap<String, PacketListener> mucPacketListeners;
	private static String TAG = XMPPAPIManager.class.getName();
	/**
	 * Fetched lazily from the connection by each roster method; logout nulls it so the next
	 * session reads its own roster.
	 */
	private Roster roster;
	/**
	 * Set by reconnectingIn and cleared only by reconnectionSuccessful.
	 */
	public boolean isReconnecting = false;
	static {
		try {
			ZBLog.e(TAG, "加载重连类");
			// Loading the class runs its static initializer, which in Smack 3 registers itself so
			// every new connection gets automatic reconnection. A failure here is only logged.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception ex) {
			ZBLog.e(TAG, "加载重连类失败:" + ex.toString());
		}
	}

	/**
	 * The context is cast to ZBApplication, so callers must pass the application object; any other
	 * Context throws ClassCastException.
	 */
	private XMPPAPIManager(Context context) {
		this.context = context;
		app = (ZBApplication) context;
		// SmackAndroid.init prepares Smack's Android support and has to run before the first
		// connection is built.
		SmackAndroid.init(context);
		mucHashMap = new HashMap<String, MultiUserChat>();
		mucPacketListeners = new HashMap<String, PacketListener>();
		// Manual mode stops Smack from answering subscription requests itself, so
		// addRosterListener sees each subscribe presence and decides what to do.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
	}

	/**
	 * The first caller's context is kept. Later calls ignore their argument and return the same
	 * instance.
	 */
	public static XMPPAPIManager getInstance(Context context) {
		if (apiManager == null) {
			synchronized (XMPPAPIManager.class) {
				if (apiManager == null) {
					apiManager = new XMPPAPIManager(context);
				}
			}
		}
		return apiManager;
	}

	/**
	 * Ensures the connection is up and returns true only when this call opened the socket. If it
	 * was already connected, it returns false and never calls the listener, so createAcount only
	 * calls it after isConnected() was false. On any exception the listener gets CONNECT_FAIL, the
	 * app is flagged to reconnect and a RECONNECT_RESULT failure is broadcast.
	 */
	private boolean connectToServer(ConnectionCompleteListener listener) {
		boolean isConnect = false;
		if (configure == null) {
			configure = new ConnectionConfiguration(Constant.SERVER_ADDRESS);
			configure.setDebuggerEnabled(false);
			// With SASL off, login uses the older non-SASL authentication.
			configure.setSASLAuthenticationEnabled(false);
			configure.setReconnectionAllowed(true);
			configure.setRosterLoadedAtLogin(true);
			// The initial presence is withheld so offline messages can be fetched first;
			// getOfflineMessage sends the available presence afterwards.
			configure.setSendPresence(false);
		}
		if (connection == null) {
			connection = new XDXMPPConnection(configure);
		}
		// Clears chat-manager listeners left from an earlier session before login adds new ones.
		// Needs a non-null connection, which the lines above guarantee.
		removeAllListenerWithConnection();
		try {
			if (connectionListener == null) {
				connectionListener = new DWConnectionListener();
			}
			connection.addConnectionListener(connectionListener);

			if (!connection.isConnected()) {
				connection.connect();
				ZBLog.e(TAG, "ConnectSuccess:" + connection.toString());
				isConnect = true;
				ZBLog.e("ServerAPIManager:", "连接服务器成功");
				if (listener != null) {
					listener.complete(CONNECT_SUCCESS);
				}
			}
			// The ping responder is added whenever the connection is up, also when it was already
			// connected before this call.
			if (connection.isConnected()) {
				addPingIQListener();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.complete(CONNECT_FAIL);
			}
			app.isNeedToReconnectOF = true;
			Intent intent = new Intent("com.dalvedor.fspackage.RECONNECT_RESULT");
			intent.putExtra("status", Constant.RESPONSE_STATUS_FAIL);
			context.sendBroadcast(intent);
			ZBLog.e("ServerAPIManager:", "连接服务器失败" + e.toString());
		}
		return isConnect;
	}

	public void connectionConfigureNetwork(boolean isAvailable) {
		// Smack 3.2.1 has no setNetworkAvailable; its ReconnectionManager keeps retrying by itself.
	}

	/**
	 * 创建账号，如果账号存在执行登录操作
	 * 
	 * @param username
	 * @param password
	 * @param listener
	 */
	public void createAcount(final String username, final String password,
			final String realname, final ResponseListener listener) {
		ZBLog.e(TAG, "我要登录了 ，快让开");
		// Reuses a live connection. Otherwise it connects first and continues in the completion
		// callback, which connectToServer calls before returning. On connect failure the listener
		// must be non-null: it gets RESPONSE_STATUS_FAIL, and a second RECONNECT_RESULT broadcast
		// follows the one connectToServer already sent.
		if (connection != null && connection.isConnected()) {
			createOrLoginOpenfire(username, password, realname, listener);
		} else {
			ZBLog.e(TAG, "未连接到服务器");
			connectToServer(new ConnectionCompleteListener() {
				@Override
				public void complete(int resultCode) {
					if (resultCode == CONNECT_SUCCESS) {
						ZBLog.e(TAG, "连接服务器成功，开始登录 ");
						createOrLoginOpenfire(username, password, realname,
								listener);
					} else {
						ZBLog.e(TAG, "连接服务器失败");
						listener.response(Constant.RESPONSE_STATUS_FAIL, null);
						Intent intent = new Intent(
								"com.dalvedor.fspackage.RECONNECT_RESULT");
						intent.putExtra("status",
								Constant.RESPONSE_STATUS_FAIL);
						context.sendBroadcast(intent);
					}
				}
			});
		}
	}

	private void createOrLoginOpenfire(final String username,
			final String password, final String realname,
			final ResponseListener listener) {
		// Registration is tried on every call, with realname sent as the "name" attribute. A 409
		// conflict means the account exists, so the code goes on to login. Any other XMPP error
		// ends with a failure response, a RECONNECT_RESULT broadcast and an analytics error
		// report.
		AccountManager aManager = connection.getAccountManager();
		try {
			HashMap<String, String> attri = new HashMap<>();
			attri.put("name", realname);
			aManager.createAccount(username, password, attri);
			ZBLog.e(TAG, "创建账号成功，开始登录");
			login(username, password, listener);
		} catch (XMPPException e) {
			ZBLog.e(TAG, "创建账号失败" + e.toString());
			if (e.getXMPPError() != null && e.getXMPPError().getCode() == 409) {
				ZBLog.e(TAG, "创建账号失败:账号已经存在");
				login(username, password, listener);
			} else {
				listener.response(Constant.RESPONSE_STATUS_FAIL, null);
				Intent intent = new Intent(
						"com.dalvedor.fspackage.RECONNECT_RESULT");
				intent.putExtra("status", Constant.RESPONSE_STATUS_FAIL);
				context.sendBroadcast(intent);
				MobclickAgent.reportError(context,"创建账号失败:" + e.toString());
			}
		}
	}

	/**
	 * When the session is already authenticated and a listener is given, it skips login and only
	 * installs the listeners, fetches offline messages and reports success. Otherwise it logs in
	 * and then does the same setup; in that path the listener hears success before the listeners
	 * are installed. With a null connection it does nothing and calls nothing back.
	 */
	private void login(String username, String password,
			ResponseListener listener) {

		if (connection != null) {
			if (connection.isAuthenticated() && listener != null) {
				addRosterListener();
				setChatListener();
				getOfflineMessage();
				addRosterPresenceListener();
				listener.response(Constant.RESPONSE_STATUS_SUCESS, null);
				Intent intent = new Intent("com.dalvedor.fspackage.LOGIN_SUCCESS");
				context.sendBroadcast(intent);
			} else {
				try {
					ZBLog.e(TAG, "用户:" + connection.getUser());
					connection.login(username, password);
					ZBLog.e("ServerAPIManager:", "登录服务器成功"
							+ connection.getUser());
					if (listener != null) {
						ZBLog.e("ServerAPIManager:", "到这里没有问题"
								+ connection.getUser());
						listener.response(Constant.RESPONSE_STATUS_SUCESS, null);
					}
					// getOfflineMessage runs after the roster and chat listeners are added because
					// it sends the available presence, after which presences and messages start
					// arriving.
					addRosterListener();
					setChatListener();
					getOfflineMessage();
					addRosterPresenceListener();
					Intent intent = new Intent("com.dalvedor.fspackage.LOGIN_SUCCESS");
					context.sendBroadcast(intent);
				} catch (XMPPException e) {
					ZBLog.e("ServerAPIManager:", "1,登录服务器失败" + e.toString());
					if (listener != null) {
						listener.response(Constant.RESPONSE_STATUS_FAIL, null);
					}
					MobclickAgent.reportError(context,"1,登录服务器失败:" + e.toString());
					Intent intent = new Intent("com.dalvedor.fspackage.RECONNECT_RESULT");
					intent.putExtra("status", Constant.RESPONSE_STATUS_FAIL);
					context.sendBroadcast(intent);
				} catch (Exception e) {
					// Non-XMPP exceptions are reported only when the connection is gone. If it is
					// still connected, the failure is swallowed and the listener is not called.
					if (connection == null || !connection.isConnected()) {
						ZBLog.e("ServerAPIManager:", "2,登录服务器失败"
								+ e.toString());
						if (listener != null) {
							listener.response(Constant.RESPONSE_STATUS_FAIL,
									null);
						}
						Intent intent = new Intent(
								"com.dalvedor.fspackage.RECONNECT_RESULT");
						intent.putExtra("status",
								Constant.RESPONSE_STATUS_FAIL);
						context.sendBroadcast(intent);
						MobclickAgent.reportError(context,"2,登录服务器失败:" + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Ends the session: chat listeners, cached roster, socket, connection listener and stored room
	 * listeners. It then nulls the connection so connectToServer builds a new one. With no
	 * connection it only clears the room maps.
	 */
	public void logout() {
		if (connection != null) {
			removeAllListenerWithConnection();
			roster = null;
			connection.disconnect();
			if (connection.isSocketClosed()) {
				ZBLog.e(TAG, "Socket 已经被关掉了");
			} else {
				ZBLog.e(TAG, "Socket 还没有被关掉");
			}
			connection.removeConnectionListener(connectionListener);
			// Each stored room listener is removed from the connection's packet listeners.
			Iterator<Map.Entry<String, PacketListener>> iter = mucPacketListeners
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, PacketListener> entry = iter.next();
				PacketListener plistener = entry.getValue();
				connection.removePacketListener(plistener);
			}
		}
		mucPacketListeners.clear();
		mucHashMap.clear();
		connection = null;
	}

	/**
	 * Needs a non-null connection. Removes every ChatManagerListener so the next setChatListener
	 * does not deliver messages twice, and drops the shared message listener.
	 */
	private void removeAllListenerWithConnection() {
		Collection<ChatManagerListener> cmListeners = connection
				.getChatManager().getChatListeners();
		for (ChatManagerListener chatManagerListener : cmListeners) {
			connection.getChatManager().removeChatListener(chatManagerListener);
		}
		messageListener = null;
	}

	/**
	 * While logged in this returns the full JID from the server (for example "bob@host/phone"),
	 * otherwise the application's stored user id. handleMessage and joinRoom both use this value,
	 * so which form it takes changes their behaviour.
	 */
	public String getUser() {
		if (connection==null) {
			return app.getUser_2().getUserid();
		}
		return connection.isConnected() && connection.isAuthenticated() ? connection
				.getUser() : app.getUser_2().getUserid();
	}

	/**
	 * Drops the packet silently when not connected.
	 */
	public void sendIQPacket(Packet packet) {
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(packet);
		}
	}

	/**
	 * True only when connected and logged in; joinRoom does nothing unless this holds.
	 */
	public boolean isConnect() {
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	/**
	 * 获取离线消息
	 */
	public void getOfflineMessage() {

		// Needs a logged-in connection. Offline messages are read, then deleted on the server. The
		// available presence is sent afterwards even if retrieval failed, because the connection
		// was set up not to send it at login.
		OfflineMessageManager offManager = new OfflineMessageManager(connection);
		try {
			Iterator<Message> it = offManager.getMessages();
			while (it.hasNext()) {
				Message message = it.next();
				String userString = message.getFrom();
				// Strips the resource, so "bob@host/phone" becomes "bob@host".
				if (userString.contains("/")) {
					userString = userString.substring(0,
							userString.indexOf("/"));
				}
				String memberid = userString;
				// For group chat the member is the second slash-separated part, used only when the
				// sender has at least two slashes; otherwise memberid stays the bare sender.
				if (message.getType() == Message.Type.groupchat) {
					String[] jids = message.getFrom().split("/");
					if (jids.length >= 3) {
						memberid = jids[1];
					}
				}
				ChatEntity messages = new ChatEntity(userString, "", memberid,
						message.getBody(), DateUtils.dateToString(new Date()),
						"IN");
				messages.setContentType(0);
				messages.setMsgType(MsgEntity.MsgType.valueOf(String.valueOf(message
						.getType())));
			}
			// Reached only if reading raised no XMPPException, so messages are deleted only after
			// a clean read.
			offManager.deleteMessages();
		} catch (XMPPException e) {
			ZBLog.e(TAG, e.toString());
		}
		connection.sendPacket(new Presence(Presence.Type.available));
	}

	/**
	 * 获取用户列表
	 * 
	 */
	public void group(List<RosterEntry> listEntry) {
		if (listEntry == null) {
			listEntry = new ArrayList<>();
		}
		ZBLog.e(TAG, "有没有到这里了啊");
		if (connection == null) {

			ZBLog.e(TAG, "connection为null");
		} else {
			if (roster == null) {
				roster = connection.getRoster();
			}
			Collection<RosterEntry> collection = roster.getEntries();
			Iterator<RosterEntry> i = collection.iterator();
			while (i.hasNext()) {
				listEntry.add(i.next());
			}
		}
	}

	/**
	 * A failed load is swallowed, so callers get an empty VCard instead of an exception. The
	 * connection must be non-null.
	 */
	public VCard getUserVCard(String user) {
		VCard vCard = new VCard();
		try {
			vCard.load(connection, user);
		} catch (XMPPException e) {
		}
		return vCard;
	}

	/**
	 * Without a connection it returns an unavailable presence built here with priority 1 and away
	 * mode, never null.
	 */
	public Presence getUserPresence(String user) {
		Presence presence;
		if (connection != null) {
			if (roster == null) {
				roster = connection.getRoster();
			}
			presence = roster.getPresence(user);
		} else {
			presence = new Presence(Presence.Type.unavailable, "", 1, Presence.Mode.away);
		}
		return presence;
	}

	/**
	 * Reacts to Smack's connection lifecycle events. It keeps the room maps and the reconnect flag
	 * in step and broadcasts each event.
	 */
	private class DWConnectionListener implements ConnectionListener {
		public DWConnectionListener() {
		}

		@Override
		public void reconnectionSuccessful() {
			// Rooms joined before the drop are forgotten, so the next joinRoom creates and joins
			// them afresh.
			mucHashMap.clear();
			isReconnecting = false;
			connectionConfigureNetwork(false);
			ZBLog.e(TAG, "reconnectionSuccessful:" + connection.toString());
			ZBLog.e(TAG, "是否已经连接 reconnectionSuccessful:" + connection.isConnected());
			ZBLog.e(TAG, "是否已经登录 reconnectionSuccessful:" + connection.isAuthenticated());
			// Reinstalls the chat listener and fetches offline messages, which also sends the
			// available presence again.
			setChatListener();
			getOfflineMessage();
			Intent intent = new Intent("com.dalvedor.fspackage.AUTO_RECONNECT_RESULT");
			context.sendBroadcast(intent);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			ZBLog.e(TAG, "reconnectionFailed");
			connectionConfigureNetwork(false);
			Intent intent = new Intent("com.dalvedor.fspackage.AUTO_RECONNECT_FAIL");
			context.sendBroadcast(intent);
		}

		@Override
		public void reconnectingIn(int remain) {
			isReconnecting = true;
			ZBLog.e(TAG, "reconnectingIn:" + remain);
			ZBLog.e(TAG, "是否已经连接 reconnectingIn:" + connection.isConnected());
			ZBLog.e(TAG, "是否已经登录 reconnectingIn:" + connection.isAuthenticated());
			// remain counts down to the next attempt. The broadcast goes out only at zero, when
			// the attempt starts.
			if (remain == 0) {
				Intent intent = new Intent("com.dalvedor.fspackage.AUTO_RECONNECTING");
				context.sendBroadcast(intent);
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			ZBLog.e(TAG, "connectionClosedOnError" + e.toString());

			// A stream conflict error means another login has taken over this account's session.
			// The session is then shut down and CRUSH_DOWN_LINE broadcast instead of waiting for
			// reconnection.
			boolean error = ("stream:error (conflict)".equals(e.getMessage())) ? true : false;

			if (error) {
				ZBLog.e(TAG, "connection.getUser() = " + connection.getUser());
				logout();
				Intent intent = new Intent("com.dalvedor.fspackage.CRUSH_DOWN_LINE");
				context.sendBroadcast(intent);
			} else {
				Intent intent = new Intent("com.dalvedor.fspackage.AUTO_RECONNECT_FAIL");
				context.sendBroadcast(intent);
				// Any other error leaves reconnection to Smack and only forgets the room objects.
				mucHashMap.clear();
			}
		}

		@Override
		public void connectionClosed() {
			ZBLog.e(TAG, "connectionClosed");
			// A normal close also clears the room listener map, which the error path keeps.
			mucHashMap.clear();
			mucPacketListeners.clear();
			Intent intent = new Intent("com.dalvedor.fspackage.AUTO_RECONNECT_FAIL");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Answers server pings with a result IQ that has the same packet ID and goes back to the
	 * sender, so the server sees the session as alive. The filter matches every packet and the
	 * instanceof check picks out pings. Each call adds another listener.
	 */
	public void addPingIQListener() {
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Ping) {
					Ping ping = new Ping();
					ping.setPacketID(packet.getPacketID());
					ping.setTo(packet.getFrom());
					ping.setType(IQ.Type.RESULT);
					connection.sendPacket(ping);
				}
			}
		}, new PacketTypeFilter(Packet.class));
	}

	/**
	 * Builds the shared message listener and a ChatManagerListener that attaches it to every new
	 * chat, whether this side or the peer opened it.
	 */
	public void setChatListener() {
		messageListener = new MessageListener() {
			@Override
			public void processMessage(Chat chat, final Message message) {
				// Messages with packet ID "reply" are acknowledgements and are never acknowledged
				// again; without this check, two clients would answer each other's
				// acknowledgements endlessly.
				if (!message.getPacketID().equals("reply")) {
					DelayInformation delayInfo = (DelayInformation) message
							.getExtension("x", "jabber:x:delay");
					// Only live messages, without a jabber:x:delay stamp, are acknowledged.
					// Delayed ones only set the app's offline flag.
					if (delayInfo == null) {
						app.setOffline(false);
						// The acknowledgement carries the original packet ID inside a reply
						// extension. The sender's handleMessage reads that ID to report the
						// message as delivered.
						Message replyMessage = new Message();
						replyMessage.setPacketID("reply");
						replyMessage.setFrom(message.getTo());
						replyMessage.setTo(message.getFrom());
						replyMessage.setType(message.getType());
						replyMessage.addExtension(new PacketExtension() {
							@Override
							public String toXML() {
								return "<reply xmlns=\"douwong:xmpp:reply\" id=\""
										+ StringUtils.escapeForXML(message.getPacketID()) + "\"/>";
							}

							@Override
							public String getNamespace() {
								return "douwong:xmpp:reply";
							}

							@Override
							public String getElementName() {
								return null;
							}
						});
						connection.sendPacket(replyMessage);
					} else {
						ZBLog.e(TAG, "离线消息");
						app.setOffline(true);
					}
				}
				// Every message, acknowledgement or not, goes on to handleMessage.
				handleMessage(message);
			}
		};
		connection.getChatManager().addChatListener(
				new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						chat.addMessageListener(messageListener);
					}
				});
	}

	/**
	 * Logs presence changes only; roster entry changes are ignored.
	 */
	public void addRosterPresenceListener() {
		if (roster == null) {
			roster = connection.getRoster();
		}
		roster.addRosterListener(new RosterListener() {
			@Override
			public void presenceChanged(Presence presence) {
				ZBLog.e(TAG, "presenceChanged:" + presence.getFrom() + " "
						+ presence.toString());
			}

			@Override
			public void entriesUpdated(Collection<String> address) {
			}

			@Override
			public void entriesDeleted(Collection<String> address) {
			}

			@Override
			public void entriesAdded(Collection<String> address) {
			}
		});
	}

	/**
	 * Callback for createAcount. status is a Constant.RESPONSE_STATUS_* value, and data is passed
	 * as null by every call here.
	 */
	public interface ResponseListener {
		public void response(int status, Object data);
	}

	/**
	 * Receives CONNECT_SUCCESS or CONNECT_FAIL from connectToServer.
	 */
	public interface ConnectionCompleteListener {
		public void complete(int resultCode);
	}

	public void sendMessage(String user, String nickname, String content,
			ChatEntity cEntity) {
		// Single spaces fill the base64 and file ID fields so the receiver's split("&") still
		// yields five fields.
		sendMessageToOF(user, nickname, content, "Text", " ", " ", cEntity);
	}

	public void setFileMessage(String target, String nickname, String message,
			String fileType, String fileId, String base64Str,
			ChatEntity cEntity) {
		sendMessageToOF(target, nickname, message, fileType, fileId, base64Str,
				cEntity);
	}

	/**
	 * Builds the body "content#type&nickname& &base64&fileID", where the single space fills the
	 * room slot. For example "hi", "Text", "Tom", " ", " " gives "hi#Text&Tom& & & ", which
	 * handleMessage splits into type "Text" and nickname "Tom". The packet ID is stored on cEntity
	 * before sending so the acknowledgement or the failure broadcast can be matched to it. Needs a
	 * logged-in connection.
	 */
	private void sendMessageToOF(String target, String nickname,
			String message, String fileType, String fileID, String base64Str,
			ChatEntity cEntity) {
		ChatManager cManager = connection.getChatManager();
		Chat chat = cManager.createChat(target, messageListener);
		try {
			String body = message + "#" + fileType + "&" + nickname + "& "
					+ "&" + base64Str + "&" + fileID;
			Message msg = new Message();
			msg.setBody(body);
			msg.setTo(target);
			msg.setType(Message.Type.chat);
			cEntity.setOfMsgID(msg.getPacketID());
			chat.sendMessage(msg);
		} catch (XMPPException e) {
			Intent intent = new Intent("com.dalvedor.fspackage.MSG_SEND_STATUS");
			intent.putExtra("MsgID", cEntity.getOfMsgID());
			intent.putExtra("time", "");
			intent.putExtra("status", Constant.RESPONSE_STATUS_FAIL);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Keeps at most one listener per room: the stored one is removed from this MultiUserChat
	 * before the new one is added and recorded. Each group message sets the app's offline flag
	 * from its delay stamp and then goes to handleMessage.
	 */
	public void addMultiUserChatMessageListener(MultiUserChat muc) {
		PacketListener oldListener = mucPacketListeners.get(muc.getRoom());
		if (oldListener != null) {
			muc.removeMessageListener(oldListener);
		}
		PacketListener packetListener = new PacketListener() {
			public void processPacket(Packet packet) {
				// The cast holds because a MultiUserChat message listener is only given Message
				// packets.
				Message message = (Message) packet;
				ZBLog.e(TAG, "接收到群聊消息");
				DelayInformation delayInfo = (DelayInformation) message
						.getExtension("x", "jabber:x:delay");
				if (delayInfo == null) {
					app.setOffline(false);
				} else {
					app.setOffline(true);
					ZBLog.e(TAG, "离线消息----------------------------------");
				}
				XMPPAPIManager.this.handleMessage(message);
			}
		};
		mucPacketListeners.put(muc.getRoom(), packetListener);
		muc.addMessageListener(packetListener);
	}

	/**
	 * Drops messages whose sender ends with this user's JID. joinRoom uses that JID as the room
	 * nickname, so the room's echo "room@conf/bob@host/phone" of our own message is skipped.
	 */
	private void handleMessage(Message message) {

		if (!message.getFrom().endsWith(getUser())) {
			// Acknowledgement path. Both the server-time and reply extensions are required,
			// otherwise the message is dropped. Success is broadcast with the original message ID
			// and the server time.
			if (message.getPacketID().equalsIgnoreCase("reply")) {
				MessageExtension extension = (MessageExtension) message
						.getExtension("chat:server:time");
				ReplyMessageExtension replyMessageExtension = (ReplyMessageExtension) message
						.getExtension("douwong:xmpp:reply");
				if (extension == null || replyMessageExtension == null) {
					return;
				}
				String longtime = extension.getTime();
				String msgid = replyMessageExtension.getId();
				Intent intent = new Intent("com.dalvedor.fspackage.MSG_SEND_STATUS");
				intent.putExtra("MsgID", msgid);
				intent.putExtra("time", longtime);
				intent.putExtra("status", Constant.RESPONSE_STATUS_SUCESS);
				context.sendBroadcast(intent);
			} else {
				Intent intent = new Intent("com.dalvedor.fspackage.RECIVER_MESSAGE");
				String from = message.getFrom();
				String userString = message.getFrom();
				if (from.contains("/")) {
					userString = message.getFrom().substring(0,
							message.getFrom().indexOf("/"));
				}
				MessageExtension timeExtension = (MessageExtension) message
						.getExtension("chat:server:time");
				String msgBogy = message.getBody();
				// Messages without server time, a body or a '#' are dropped. The last '#'
				// separates content from attributes, so the content may contain '#', but the
				// attribute fields must not contain '#' or '&'.
				if (timeExtension == null || msgBogy == null
						|| msgBogy.lastIndexOf("#") < 0) {
					return;
				}
				String longtime = timeExtension.getTime();
				String msgContent = msgBogy.substring(0,
						msgBogy.lastIndexOf("#"));
				String msgAttribute = msgBogy.substring(msgBogy
						.lastIndexOf("#") + 1);
				String[] attribute = msgAttribute.split("&");
				// split drops trailing empty strings, so an empty fileId leaves four fields and
				// the content is used as fileId. For example "pic#Image&Tom& &data&" splits into
				// four fields and fileId becomes "pic".
				if (attribute.length < 4) {
					return;
				}
				String fileId = null;
				if (attribute.length < 5) {
					fileId = msgContent;
				} else {
					fileId = attribute[4];
				}
				String type = attribute[0];
				String nickname = attribute[1];
				String roomname = attribute[2];
				String base64 = attribute[3];
				// A message already stored for this user, sender, server time and content is
				// skipped, so one arriving again, such as room history replayed on rejoin, is
				// stored once.
				if (DBManager.getInstance(context).isMsgAleadlyInDB(
						app.getUser_2().getUserid(), userString, longtime,
						msgContent)) {
					return;
				}
				ChatEntity chatEntity = new ChatEntity();
				String memberid = userString;
				if (message.getType() == Message.Type.groupchat) {
					String fullFrom = message.getFrom();
					String[] jids = fullFrom.split("/");
					if (jids.length >= 3) {
						memberid = jids[1];
					}
				}
				chatEntity.setMemberId(memberid);
				// Chat and group chat differ only in the display name: the nickname field for
				// chat, the room-name field for group chat.
				if (message.getType() == Message.Type.chat) {
					chatEntity.setUser(userString);
					chatEntity.setUserName(nickname);
					chatEntity.setMessage(msgContent);
					chatEntity.setDate(longtime);
					chatEntity.setType("IN");
				} else if (message.getType() == Message.Type.groupchat) {
					chatEntity.setUser(userString);
					chatEntity.setUserName(roomname);
					chatEntity.setMessage(msgContent);
					chatEntity.setDate(longtime);
					chatEntity.setType("IN");
				}

				// contentType codes: Text 0, Image 1, Audio 2, Video 3, File 4. Any other type
				// leaves contentType unset.
				if (type.equals("Text")) {
					chatEntity.setContentType(0);
				} else if (type.equals("Image")) {
					chatEntity.setPreview(base64);
					chatEntity.setMessage("[图片]");
					chatEntity.setContentType(1);
					chatEntity.setFileName(fileId.replace("\"", ""));
				} else if (type.equals("File")) {
					// The decoded File field is "name|^|size", and without the separator the
					// message is dropped. For example "a.txt|^|1024" gives name "a.txt" and size
					// "1024".
					String orgStr = Base64Utils.base64Decode(base64);
					ZBLog.e(TAG, "文件名称及大小为:" + orgStr);
					if (orgStr == null || orgStr.indexOf("|^|") < 0) {
						return;
					}
					String filename = orgStr.substring(0, orgStr.indexOf("|^|"));
					String filesize = orgStr.substring(orgStr.indexOf("|^|") + 3);
					chatEntity.setFileName(filename);
					chatEntity.setFileSize(filesize);
					chatEntity.setMessage("[文件]");
					chatEntity.setStatus(ChatEntity.SEND_STATUS.undownload);
					chatEntity.setContentType(4);
					chatEntity.setFilePath(fileId.replace("\"", ""));
				} else if (type.equals("Audio")) {
					ZBLog.e(TAG, "收到的Base64:" + base64);
					// The Audio field is "duration|preview". For example "12|abc" gives file size
					// "12" and preview "abc"; without '|' the message is dropped.
					if (base64.indexOf("|") < 0) {
						return;
					}
					chatEntity.setMessage("[语音]");
					String audiotime = base64.substring(0,
							base64.indexOf("|"));
					chatEntity.setPreview(base64.substring(base64
							.indexOf("|") + 1));
					chatEntity.setContentType(2);
					chatEntity.setFileName(fileId.replace("\"", ""));
					chatEntity.setFileSize(audiotime);
				} else if (type.equals("Video")) {
					chatEntity.setMessage("[视频]");
					chatEntity.setFilePath("");
					chatEntity.setContentType(3);
					// For Video the file ID, with quotes removed, is stored as the file size.
					chatEntity.setFileSize(fileId.replace("\"", ""));
				}
				// The MsgType constant is looked up by the Smack type's name, so valueOf throws
				// IllegalArgumentException for a type the enum does not define.
				chatEntity
						.setMsgType(MsgEntity.MsgType.valueOf(String.valueOf(message
								.getType())));
				chatEntity.setUnReadCount(1);
				chatEntity.setNickname(nickname);
				// The entity is broadcast first and then saved with flag "1".
				Bundle bundle = new Bundle();
				bundle.putParcelable("Msg", chatEntity);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
				MsgPresistener.savedMessageToDB(context, app.getUser_2()
						.getUserid(), chatEntity, "1");
			}
		}
	}

	public void sendMultiChatMessage(String roomJid, String roomname,
			String nickname, String message, ChatEntity cEntity) {
		sendMucMessageToOF(roomJid, roomname, nickname, message, "Text", " ",
				" ", cEntity);
	}

	public void sendMultiImageChatMessage(String roomJid, String roomname,
			String nickname, String message, String fileType, String fileId,
			String base64Str, ChatEntity cEntity) {
		sendMucMessageToOF(roomJid, roomname, nickname, message, fileType,
				fileId, base64Str, cEntity);
	}

	/**
	 * The group body is "content#type&nickname&roomname&base64&fileId", which handleMessage
	 * parses. A new MultiUserChat is built for each send instead of the one in mucHashMap, since
	 * sending needs only the room JID. The packet ID goes on cEntity first so the acknowledgement
	 * or the failure broadcast can be matched.
	 */
	private void sendMucMessageToOF(String roomJid, String roomname,
			String nickname, String message, String fileType, String fileId,
			String base64Str, ChatEntity cEntity) {
		MultiUserChat mChat = new MultiUserChat(connection, roomJid);
		try {
			String body = message + "#" + fileType + "&" + nickname + "&"
					+ roomname + "&" + base64Str + "&" + fileId;
			Message msg = new Message();
			msg.setBody(body);
			msg.setTo(roomJid);
			msg.setType(Message.Type.groupchat);
			msg.setFrom(getUser());
			cEntity.setOfMsgID(msg.getPacketID());
			mChat.sendMessage(msg);
		} catch (XMPPException e) {
			Intent intent = new Intent("com.dalvedor.fspackage.MSG_SEND_STATUS");
			intent.putExtra("MsgID", cEntity.getOfMsgID());
			intent.putExtra("time", "");
			intent.putExtra("status", Constant.RESPONSE_STATUS_FAIL);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Does nothing unless logged in, and XMPP errors while joining are swallowed. A room already
	 * joined is left and then rejoined with getUser() as nickname and a 10000 ms timeout. After
	 * joining, the room's listener is replaced and the room cached.
	 */
	public void joinRoom(String room, String logoutDate) {
		if (isConnect()) {
			MultiUserChat mChat = null;
			if (mucHashMap.containsKey(room)) {
				mChat = mucHashMap.get(room);
			} else {
				mChat = new MultiUserChat(connection, room);
			}
			try {
				if (mChat.isJoined()) {
					mChat.leave();
				}
				if (!mChat.isJoined()) {
					DiscussionHistory history = new DiscussionHistory();
					// A non-empty logoutDate only selects this branch. The history start comes
					// from the app's stored logout value parsed as epoch milliseconds; a
					// non-numeric value throws NumberFormatException, which the XMPPException
					// catch does not handle. Otherwise the last 10 stanzas are requested.
					if (logoutDate != null && logoutDate.length() > 0) {
						history.setSince(new Date(Long.parseLong(app.getOfLogoutDate().trim())));
						mChat.join(getUser(), null, history, 10000);
					} else {
						history.setMaxStanzas(10);
						mChat.join(getUser(), null, history, 10000);
					}
					addMultiUserChatMessageListener(mChat);
					mucHashMap.put(room, mChat);
					ZBLog.e(TAG, "join success");
				} else {
					addMultiUserChatMessageListener(mChat);
				}
			} catch (XMPPException e) {
			}
		}
	}

	/**
	 * Sends the member-list IQ for the room and returns nothing; nothing is sent when
	 * disconnected.
	 */
	public void getRoomMember(String room) {
		LoadRoomMemberIQ lrmIq = new LoadRoomMemberIQ();
		lrmIq.setRoom(room);
		sendIQPacket(lrmIq);
	}

	/**
	 * Adds the user to the roster and the local friend table, then broadcasts
	 * HAD_DEAL_ROSTER_REQUEST. An empty name is read from the existing roster entry, which must
	 * exist. A user already in the roster goes into a fixed group and groupName is ignored;
	 * otherwise groupName is used. Failures are only logged.
	 */
	public void addUser(String frienduser, String name, String groupName, int contact) {
		if (roster == null) {
			roster = connection.getRoster();
		}
		if (name==null||name.length()==0) {
			name=roster.getEntry(frienduser).getName();
		}
		
		if (isExistInRoster(frienduser)) {
			try {
				roster.createEntry(frienduser, name, new String[] { "我的好友" });
				DBManager.getInstance(context).addFriend(getUser(), frienduser, name,contact);
				Intent intent = new Intent("com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				ZBLog.e(TAG, "添加好友失败");
			}
		} else {
			try {
				roster.createEntry(frienduser, name, new String[] { groupName });
				DBManager.getInstance(context).addFriend(getUser(), frienduser, name,contact);
				Intent intent = new Intent("com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				ZBLog.e(TAG, "添加好友失败");
			}
		}

	}
	

	private boolean isExistInRoster(String userjid) {
		if (roster == null) {
			roster = connection.getRoster();
		}
		return (roster.getEntry(userjid) != null);
	}

	/**
	 * Handles subscription presences. A subscribe from a user already in the roster is accepted at
	 * once. From anyone else it is stored as a check message with contentType -1 and broadcast,
	 * unless one is already recorded. subscribed marks the friend as contact 1, and unsubscribed
	 * removes the roster entry.
	 */
	private void addRosterListener() {
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof Presence) {
					Presence pr = (Presence) packet;
					final String user = pr.getFrom();
					if (pr.getType() == Presence.Type.subscribe) {
						if (isExistInRoster(pr.getFrom())) {
							acceptRosterRequest(pr.getFrom(), "", "");
						} else {
							ZBLog.e(TAG, "收到好友申请" + user);
							SubPresenceExtension extension = (SubPresenceExtension) pr
									.getExtension("user:nickname:name");
							// The display name comes from the nickname extension, or else from the
							// local part of the JID.
							String name = extension != null ? extension.getName() : StringUtils.parseName(user);
							int count = DBManager
									.getInstance(context)
									.queryCheckMsgByUser(getUser(), user);
							ZBLog.e(TAG, "已经在好友申请列表中：" + count);
							if (count <= 0) {
								ChatEntity cEntity = new ChatEntity();
								cEntity.setContentType(-1);
								cEntity.setDate(DateUtils
										.detaildateToLong(new Date()));
								cEntity.setFileName("");
								cEntity.setFilePath("");
								cEntity.setFileSize("");
								cEntity.setNickname("");
								cEntity.setMessage(name
										+ "申请加你为好友");
								cEntity.setMsgType(MsgEntity.MsgType.check);
								cEntity.setType("IN");
								cEntity.setUnReadCount(1);
								cEntity.setUser(user);
								cEntity.setNickname("");
								cEntity.setUserName(name);
								MsgPresistener
										.savedMessageToDB(context, app
												.getUser_2().getUserid(),
												cEntity, "0");
								Intent intent = new Intent(
										"com.dalvedor.fspackage.RECIVER_MESSAGE");
								intent.putExtra("Msg", cEntity);
								context.sendBroadcast(intent);
							}
						}
					} else if (pr.getType() == Presence.Type.subscribed) {
						DBManager.getInstance(context).updataFriendContact(
								getUser(), user, 1);
						Intent intent = new Intent(
								"com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
						intent.putExtra("RosterJid", user);
						context.sendBroadcast(intent);
					} else if (pr.getType() == Presence.Type.unsubscribed) {
						ZBLog.e(TAG, user + "拒绝了我的请求：unsubscribed");
						removeRosterItem(user);
					} else if (pr.getType() == Presence.Type.unsubscribe) {

					}
				}
			}
		}, new PacketTypeFilter(Presence.class));
	}

	/**
	 * newName must be non-null. An empty name or an unknown user only logs and changes nothing.
	 */
	public void renameRosterItem(String user, String newName) {
		if (roster == null) {
			roster = connection.getRoster();
		}
		RosterEntry rosterEntry = roster.getEntry(user);
		if (newName.length() <= 0 || rosterEntry == null) {
			ZBLog.e(TAG, "重命名出错");
			return;
		}
		rosterEntry.setName(newName);
		DBManager.getInstance(context).updataFriendName(getUser(), user,
				newName);
	}

	/**
	 * Sends an unsubscribed presence, then a roster-remove IQ with the JID escaped for XML. The
	 * local friend is deleted without waiting for the server's answer.
	 */
	public void rejectRosterRequest(final String user) {
		ZBLog.e(TAG, "拒绝好友请求方法");
		Presence presence = new Presence(Presence.Type.unsubscribed);
		presence.setTo(user);
		connection.sendPacket(presence);
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns='jabber:iq:roster'>"
						+ "<item jid='"
						+ StringUtils.escapeForXML(user)
						+ "' subscription='remove'/>"
						+ "</query>";
			}
		};
		iq.setType(IQ.Type.SET);
		connection.sendPacket(iq);
		DBManager.getInstance(context).deleteFriendByUser(getUser(), user);
	}

	public void removeRosterItem(String user) {
		ZBLog.e(TAG, "删除联系人方法");
		if (roster == null) {
			roster = connection.getRoster();
		}
		try {
			RosterEntry rosterEntry = roster.getEntry(user);
			if (rosterEntry != null) {
				roster.removeEntry(rosterEntry);
				DBManager.getInstance(context).deleteFriendByUser(getUser(),
						user);
				Intent broadcastIntent = new Intent(
						"com.dalvedor.fspackage.HAD_DEAL_ROSTER_REQUEST");
				context.sendBroadcast(broadcastIntent);
			}
		} catch (XMPPException e) {
			ZBLog.e(TAG, "删除联系人失败:" + e.getLocalizedMessage());
		}

	}

	/**
	 * Returns -1 when the user is not in the roster, 0 when a subscription is pending, and 2 when
	 * the entry has no status and subscription none (the local friend is also deleted). It returns
	 * 1 otherwise, and stores contact 1. Without a connection it returns 0.
	 */
	public int getWaitVerifyState(String user) {
		int contact = 0;
		if (connection != null) {
			if (roster == null) {
				roster = connection.getRoster();
			}
			RosterEntry entry = roster.getEntry(user);
			if (entry == null) {
				contact = -1;
			} else if (entry.getStatus() == null
					&& entry.getType() == RosterPacket.ItemType.none) {
				DBManager.getInstance(context).deleteFriendByUser(getUser(),
						user);
				contact = 2;
			} else if (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) {
				contact = 0;
			} else {
				contact = 1;
				DBManager.getInstance(context).updataFriendContact(getUser(),
						user, contact);
			}
		}
		return contact;
	}

	/**
	 * Confirms the subscription, then calls addUser with an empty name and group. The name is
	 * therefore read from the roster entry, so the user must already be in the roster; the friend
	 * is stored with contact 1.
	 */
	public void acceptRosterRequest(String user, String username, String groupName) {
		Presence presence = new Presence(Presence.Type.subscribed);
		presence.setTo(user);
		connection.sendPacket(presence);
		addUser(user,username,groupName,1);
	}

}
