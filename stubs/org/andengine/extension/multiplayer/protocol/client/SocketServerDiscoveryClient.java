// Stands in for AndEngine's multiplayer extension: SocketServerDiscoveryClient (finds a server on the LAN by UDP).
// discoverAsync() binds a UDP socket to the local port, sends one request datagram (payload: the short 0) to the
// given (broadcast) address and discovery port, and waits for the reply, which the discovery server sends back to
// the request's source address and port; the reply's payload is read into a new instance of the data class.
// The listener is called on the discovery thread.
package org.andengine.extension.multiplayer.protocol.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;

public class SocketServerDiscoveryClient<T extends IDiscoveryData> {
	public interface ISocketServerDiscoveryClientListener<T extends IDiscoveryData> {
		void onDiscovery(SocketServerDiscoveryClient<T> pClient, T pDiscoveryData);

		void onTimeout(SocketServerDiscoveryClient<T> pClient, SocketTimeoutException pSocketTimeoutException);

		void onException(SocketServerDiscoveryClient<T> pClient, Throwable pThrowable);
	}

	private static final int TIMEOUT_MILLISECONDS = 5000;

	private final byte[] mDiscoveryIPAddress;
	private final int mDiscoveryPort;
	private final int mLocalPort;
	private final Class<? extends T> mDiscoveryDataClass;
	private final ISocketServerDiscoveryClientListener<T> mListener;
	private volatile DatagramSocket mDatagramSocket;
	private volatile boolean mTerminated;

	public SocketServerDiscoveryClient(final byte[] pDiscoveryIPAddress, final int pDiscoveryPort, final int pLocalPort, final Class<? extends T> pDiscoveryDataClass, final ISocketServerDiscoveryClientListener<T> pListener) {
		this.mDiscoveryIPAddress = pDiscoveryIPAddress;
		this.mDiscoveryPort = pDiscoveryPort;
		this.mLocalPort = pLocalPort;
		this.mDiscoveryDataClass = pDiscoveryDataClass;
		this.mListener = pListener;
	}

	public void discoverAsync() {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SocketServerDiscoveryClient.this.discover();
			}
		}, "SocketServerDiscoveryClient");
		thread.setDaemon(true);
		thread.start();
	}

	private void discover() {
		try {
			final DatagramSocket socket = new DatagramSocket(null);
			this.mDatagramSocket = socket;
			try {
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(this.mLocalPort));
				socket.setBroadcast(true);
				socket.setSoTimeout(TIMEOUT_MILLISECONDS);

				final byte[] request = new byte[] { 0, 0 };
				socket.send(new DatagramPacket(request, request.length, InetAddress.getByAddress(this.mDiscoveryIPAddress), this.mDiscoveryPort));

				final byte[] buffer = new byte[1024];
				final DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				socket.receive(reply);

				final T discoveryData = this.mDiscoveryDataClass.getDeclaredConstructor().newInstance();
				discoveryData.read(new DataInputStream(new ByteArrayInputStream(reply.getData(), reply.getOffset(), reply.getLength())));
				this.mListener.onDiscovery(this, discoveryData);
			} finally {
				socket.close();
			}
		} catch (final SocketTimeoutException e) {
			this.mListener.onTimeout(this, e);
		} catch (final Throwable t) {
			if (!this.mTerminated) {
				this.mListener.onException(this, t);
			}
		}
	}

	/** Stops waiting for a reply; the listener is not called after this. */
	public void terminate() {
		this.mTerminated = true;
		final DatagramSocket socket = this.mDatagramSocket;
		if (socket != null) {
			socket.close();
		}
	}
}
