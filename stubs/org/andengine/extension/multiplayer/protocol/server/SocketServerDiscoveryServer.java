// Stands in for AndEngine's multiplayer extension: SocketServerDiscoveryServer (answers LAN discovery requests by
// UDP). Its thread listens on the discovery port (all addresses, so broadcasts arrive); to every datagram received
// it replies, to the sender's address and port, with the data from onCreateDiscoveryResponse(). The listener is
// called on that thread.
package org.andengine.extension.multiplayer.protocol.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;

public abstract class SocketServerDiscoveryServer<T extends IDiscoveryData> extends Thread {
	public interface ISocketServerDiscoveryServerListener<T extends IDiscoveryData> {
		void onStarted(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer);

		void onDiscovered(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer, InetAddress pInetAddress, int pPort);

		void onTerminated(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer);

		void onException(SocketServerDiscoveryServer<T> pSocketServerDiscoveryServer, Throwable pThrowable);
	}

	private final int mDiscoveryPort;
	private final ISocketServerDiscoveryServerListener<T> mListener;
	private DatagramSocket mDatagramSocket;
	private volatile boolean mTerminated;

	public SocketServerDiscoveryServer(final int pDiscoveryPort, final ISocketServerDiscoveryServerListener<T> pListener) {
		super("SocketServerDiscoveryServer " + pDiscoveryPort);
		this.setDaemon(true);
		this.mDiscoveryPort = pDiscoveryPort;
		this.mListener = pListener;
	}

	protected abstract T onCreateDiscoveryResponse();

	@Override
	public synchronized void start() {
		try {
			this.mDatagramSocket = new DatagramSocket(null);
			this.mDatagramSocket.setReuseAddress(true);
			this.mDatagramSocket.bind(new InetSocketAddress(this.mDiscoveryPort));
		} catch (final IOException e) {
			this.mListener.onException(this, e);
			return;
		}
		super.start();
	}

	@Override
	public void run() {
		this.mListener.onStarted(this);
		final byte[] buffer = new byte[1024];
		while (!this.mTerminated) {
			try {
				final DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				this.mDatagramSocket.receive(request);
				this.mListener.onDiscovered(this, request.getAddress(), request.getPort());

				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final DataOutputStream out = new DataOutputStream(bytes);
				this.onCreateDiscoveryResponse().write(out);
				out.flush();
				final byte[] reply = bytes.toByteArray();
				this.mDatagramSocket.send(new DatagramPacket(reply, reply.length, request.getAddress(), request.getPort()));
			} catch (final IOException e) {
				if (!this.mTerminated) {
					this.mListener.onException(this, e);
				}
				break;
			}
		}
		this.terminate();
		this.mListener.onTerminated(this);
	}

	public void terminate() {
		this.mTerminated = true;
		if (this.mDatagramSocket != null) {
			this.mDatagramSocket.close();
		}
	}
}
