// Stands in for AndEngine's multiplayer extension: IDiscoveryData (the payload of a discovery reply) and
// DefaultDiscoveryData (server IP address bytes and server port).
package org.andengine.extension.multiplayer.protocol.shared;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IDiscoveryData {
	void read(DataInputStream pDataInputStream) throws IOException;

	void write(DataOutputStream pDataOutputStream) throws IOException;

	class DefaultDiscoveryData implements IDiscoveryData {
		private byte[] mServerIP;
		private int mServerPort;

		public DefaultDiscoveryData() {
		}

		public DefaultDiscoveryData(final byte[] pServerIP, final int pServerPort) {
			this.mServerIP = pServerIP;
			this.mServerPort = pServerPort;
		}

		public byte[] getServerIP() {
			return this.mServerIP;
		}

		public int getServerPort() {
			return this.mServerPort;
		}

		/** Wire format: address length (byte), address bytes, port (int). */
		@Override
		public void read(final DataInputStream pDataInputStream) throws IOException {
			this.mServerIP = new byte[pDataInputStream.readUnsignedByte()];
			pDataInputStream.readFully(this.mServerIP);
			this.mServerPort = pDataInputStream.readInt();
		}

		@Override
		public void write(final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeByte(this.mServerIP.length);
			pDataOutputStream.write(this.mServerIP);
			pDataOutputStream.writeInt(this.mServerPort);
		}
	}
}
