// Stands in for AndEngine's multiplayer extension: SocketConnectionClientConnector (a ClientConnector over a
// SocketConnection; the SocketServer gives it the listener told when reading starts and when the client leaves).
package org.andengine.extension.multiplayer.protocol.server.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public class SocketConnectionClientConnector extends ClientConnector<SocketConnection> {
	public interface ISocketConnectionClientConnectorListener {
		void onStarted(ClientConnector<SocketConnection> pConnector);

		void onTerminated(ClientConnector<SocketConnection> pConnector);
	}

	private volatile ISocketConnectionClientConnectorListener mListener;

	public SocketConnectionClientConnector(final SocketConnection pSocketConnection) {
		super(pSocketConnection);
	}

	public void setClientConnectorListener(final ISocketConnectionClientConnectorListener pListener) {
		this.mListener = pListener;
	}

	@Override
	protected void onStarted() {
		final ISocketConnectionClientConnectorListener listener = this.mListener;
		if (listener != null) {
			listener.onStarted(this);
		}
	}

	@Override
	protected void onTerminated() {
		final ISocketConnectionClientConnectorListener listener = this.mListener;
		if (listener != null) {
			listener.onTerminated(this);
		}
	}
}
