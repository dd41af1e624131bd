// Stands in for AndEngine's multiplayer extension: ClientConnector (the server's end of the connection to one
// client: client messages registered by flag, server messages sent).
package org.andengine.extension.multiplayer.protocol.server.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.shared.Connector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;

public abstract class ClientConnector<C extends SocketConnection> extends Connector<C> {
	private final MessagePool<IClientMessage> mMessagePool = new MessagePool<IClientMessage>();
	private final Map<Short, IClientMessageHandler<C>> mHandlers = new HashMap<Short, IClientMessageHandler<C>>();

	protected ClientConnector(final C pConnection) {
		super(pConnection);
	}

	public synchronized void registerClientMessage(final short pFlag, final Class<? extends IClientMessage> pMessageClass, final IClientMessageHandler<C> pHandler) {
		this.mMessagePool.registerMessage(pFlag, pMessageClass);
		this.mHandlers.put(pFlag, pHandler);
	}

	public void sendServerMessage(final IServerMessage pServerMessage) throws IOException {
		this.send(pServerMessage);
	}

	@Override
	protected void read(final DataInputStream pDataInputStream) throws IOException {
		final short flag = pDataInputStream.readShort();
		final IClientMessageHandler<C> handler;
		synchronized (this) {
			handler = this.mHandlers.get(flag);
		}
		if (handler == null) {
			throw new IOException("No client message registered for flag " + flag);
		}
		final IClientMessage message = this.mMessagePool.obtainMessage(flag);
		message.read(pDataInputStream);
		handler.onHandleMessage(this, message);
		this.mMessagePool.recycleMessage(message);
	}
}
