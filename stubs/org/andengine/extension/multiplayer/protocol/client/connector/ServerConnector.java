// Stands in for AndEngine's multiplayer extension: ServerConnector (the client's end of the connection to the
// server: server messages registered by flag, client messages sent).
package org.andengine.extension.multiplayer.protocol.client.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;

public abstract class ServerConnector<C extends SocketConnection> extends Connector<C> {
	private final MessagePool<IServerMessage> mMessagePool = new MessagePool<IServerMessage>();
	private final Map<Short, IServerMessageHandler<C>> mHandlers = new HashMap<Short, IServerMessageHandler<C>>();

	protected ServerConnector(final C pConnection) {
		super(pConnection);
	}

	public synchronized void registerServerMessage(final short pFlag, final Class<? extends IServerMessage> pMessageClass, final IServerMessageHandler<C> pHandler) {
		this.mMessagePool.registerMessage(pFlag, pMessageClass);
		this.mHandlers.put(pFlag, pHandler);
	}

	public void sendClientMessage(final IClientMessage pClientMessage) throws IOException {
		this.send(pClientMessage);
	}

	@Override
	protected void read(final DataInputStream pDataInputStream) throws IOException {
		final short flag = pDataInputStream.readShort();
		final IServerMessageHandler<C> handler;
		synchronized (this) {
			handler = this.mHandlers.get(flag);
		}
		if (handler == null) {
			throw new IOException("No server message registered for flag " + flag);
		}
		final IServerMessage message = this.mMessagePool.obtainMessage(flag);
		message.read(pDataInputStream);
		handler.onHandleMessage(this, message);
		this.mMessagePool.recycleMessage(message);
	}
}
