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
	 * True when no socket was ever opened or the socket has been closed, e.g. after disconnect.
	 */
	public boolean isSocketClosed() {
		return socket == null || socket.isClosed();
	}

}
