// Stands in for AndEngine's multiplayer extension: SocketConnection (a TCP socket whose thread reads the incoming
// messages and hands them to its connector; start() starts reading, isAlive() tells whether it still runs).
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketConnection extends Thread {
	private final Socket mSocket;
	private final DataInputStream mDataInputStream;
	private final DataOutputStream mDataOutputStream;
	private Connector<?> mConnector;
	private volatile boolean mTerminated;

	public SocketConnection(final Socket pSocket) throws IOException {
		super("SocketConnection " + pSocket.getRemoteSocketAddress());
		this.setDaemon(true);
		this.mSocket = pSocket;
		this.mSocket.setTcpNoDelay(true);
		this.mDataInputStream = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
		this.mDataOutputStream = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
	}

	public Socket getSocket() {
		return this.mSocket;
	}

	DataOutputStream getDataOutputStream() {
		return this.mDataOutputStream;
	}

	void setConnector(final Connector<?> pConnector) {
		this.mConnector = pConnector;
	}

	@Override
	public void run() {
		this.mConnector.onStarted();
		try {
			while (!this.mTerminated) {
				this.mConnector.read(this.mDataInputStream);
			}
		} catch (final IOException e) {
			// The peer closed the connection or it was terminated.
		} finally {
			this.terminate();
			this.mConnector.onTerminated();
		}
	}

	public void terminate() {
		this.mTerminated = true;
		try {
			this.mSocket.close();
		} catch (final IOException e) {
			// Already closed.
		}
	}
}
