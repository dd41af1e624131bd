// Stands in for AndEngine's multiplayer extension: SocketServer (a TCP server on a port; its thread accepts
// clients, makes a client connector for each through newClientConnector and starts its connection).
// start() binds the port before it returns (a failure goes to the listener's onException); the listener's
// callbacks and the client connector listener's run on the server's and the connections' threads.
package org.andengine.extension.multiplayer.protocol.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public abstract class SocketServer<CC extends SocketConnectionClientConnector> extends Thread {
	public interface ISocketServerListener<CC extends SocketConnectionClientConnector> {
		void onStarted(SocketServer<CC> pSocketServer);

		void onTerminated(SocketServer<CC> pSocketServer);

		void onException(SocketServer<CC> pSocketServer, Throwable pThrowable);
	}

	private final int mPort;
	private final ISocketConnectionClientConnectorListener mClientConnectorListener;
	private final ISocketServerListener<CC> mSocketServerListener;
	private final List<CC> mClientConnectors = new CopyOnWriteArrayList<CC>();
	private ServerSocket mServerSocket;
	private volatile boolean mTerminated;

	public SocketServer(final int pPort, final ISocketConnectionClientConnectorListener pClientConnectorListener, final ISocketServerListener<CC> pSocketServerListener) {
		super("SocketServer " + pPort);
		this.setDaemon(true);
		this.mPort = pPort;
		this.mClientConnectorListener = pClientConnectorListener;
		this.mSocketServerListener = pSocketServerListener;
	}

	protected abstract CC newClientConnector(SocketConnection pSocketConnection) throws IOException;

	@Override
	public synchronized void start() {
		try {
			this.mServerSocket = new ServerSocket(this.mPort);
		} catch (final IOException e) {
			this.mSocketServerListener.onException(this, e);
			return;
		}
		super.start();
	}

	@Override
	public void run() {
		this.mSocketServerListener.onStarted(this);
		while (!this.mTerminated) {
			final Socket socket;
			try {
				socket = this.mServerSocket.accept();
			} catch (final IOException e) {
				if (!this.mTerminated) {
					this.mSocketServerListener.onException(this, e);
				}
				break;
			}
			try {
				final CC clientConnector = this.newClientConnector(new SocketConnection(socket));
				clientConnector.setClientConnectorListener(new ISocketConnectionClientConnectorListener() {
					@Override
					public void onStarted(final ClientConnector<SocketConnection> pConnector) {
						if (SocketServer.this.mClientConnectorListener != null) {
							SocketServer.this.mClientConnectorListener.onStarted(pConnector);
						}
					}

					@Override
					public void onTerminated(final ClientConnector<SocketConnection> pConnector) {
						SocketServer.this.mClientConnectors.remove(clientConnector);
						if (SocketServer.this.mClientConnectorListener != null) {
							SocketServer.this.mClientConnectorListener.onTerminated(pConnector);
						}
					}
				});
				this.mClientConnectors.add(clientConnector);
				clientConnector.getConnection().start();
			} catch (final IOException e) {
				this.mSocketServerListener.onException(this, e);
				try {
					socket.close();
				} catch (final IOException e2) {
					// Already closed.
				}
			}
		}
		this.terminate();
		this.mSocketServerListener.onTerminated(this);
	}

	/** Sends the message to every connected client. */
	public void sendBroadcastServerMessage(final IServerMessage pServerMessage) throws IOException {
		for (final CC clientConnector : this.mClientConnectors) {
			clientConnector.sendServerMessage(pServerMessage);
		}
	}

	/** Closes the port and the connections to all clients. */
	public void terminate() {
		this.mTerminated = true;
		try {
			if (this.mServerSocket != null) {
				this.mServerSocket.close();
			}
		} catch (final IOException e) {
			// Already closed.
		}
		for (final CC clientConnector : this.mClientConnectors) {
			clientConnector.terminate();
		}
	}
}
