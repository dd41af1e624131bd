// Stands in for AndEngine's multiplayer extension: SocketConnectionServerConnector (a ServerConnector over a
// SocketConnection, with its listener told when reading starts and when the connection ends).
package org.andengine.extension.multiplayer.protocol.client.connector;

import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

public class SocketConnectionServerConnector extends ServerConnector<SocketConnection> {
	public interface ISocketConnectionServerConnectorListener {
		void onStarted(ServerConnector<SocketConnection> pConnector);

		void onTerminated(ServerConnector<SocketConnection> pConnector);
	}

	private final ISocketConnectionServerConnectorListener mListener;

	public SocketConnectionServerConnector(final SocketConnection pSocketConnection, final ISocketConnectionServerConnectorListener pListener) {
		super(pSocketConnection);
		this.mListener = pListener;
	}

	@Override
	protected void onStarted() {
		if (this.mListener != null) {
			this.mListener.onStarted(this);
		}
	}

	@Override
	protected void onTerminated() {
		if (this.mListener != null) {
			this.mListener.onTerminated(this);
		}
	}
}
