// Stands in for AndEngine's multiplayer extension: the common base of ClientConnector and ServerConnector
// (one end of a SocketConnection: sends messages, reads and dispatches incoming ones by flag).
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public abstract class Connector<C extends SocketConnection> {
	protected final C mConnection;

	protected Connector(final C pConnection) {
		this.mConnection = pConnection;
		pConnection.setConnector(this);
	}

	public C getConnection() {
		return this.mConnection;
	}

	public void terminate() {
		this.mConnection.terminate();
	}

	/** Writes one message (flag + payload) and flushes; safe to call from several threads. */
	protected void send(final IMessage pMessage) throws IOException {
		final DataOutputStream out = this.mConnection.getDataOutputStream();
		synchronized (out) {
			pMessage.transmit(out);
			out.flush();
		}
	}

	/** Called on the connection's thread: reads one message (flag + payload) and hands it to its handler. */
	protected abstract void read(DataInputStream pDataInputStream) throws IOException;

	protected abstract void onStarted();

	protected abstract void onTerminated();
}
