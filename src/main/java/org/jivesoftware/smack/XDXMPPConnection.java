package org.jivesoftware.smack;

/**
 * The app's connection: Smack's XMPPConnection plus a check on the socket, which XMPPConnection
 * keeps package-private. It lives in Smack's package for that reason.
 */
public class XDXMPPConnection extends XMPPConnection {

	public XDXMPPConnection(ConnectionConfiguration config) {
		super(config);
	}

	/**
	 * The app adds its connection listener before it connects (and again on each login); Smack 3.2.1 refuses
	 * that before the connection is up, so the listener is kept once, connected or not.
	 */
	@Override
	public void addConnectionListener(ConnectionListener connectionListener) {
		if (connectionListener != null && !connectionListeners.contains(connectionListener)) {
			connectionListeners.add(connectionListener);
		}
	}

	/**
	 * True when no socket was ever opened or the socket has been closed, e.g. after disconnect.
	 */
	public boolean isSocketClosed() {
		return socket == null || socket.isClosed();
	}

}
