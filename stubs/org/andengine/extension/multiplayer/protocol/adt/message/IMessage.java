// Stands in for AndEngine's multiplayer extension: IMessage (a message known by its flag; written as flag + payload).
package org.andengine.extension.multiplayer.protocol.adt.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IMessage {
	short getFlag();

	/** Writes the flag (short) and then the payload. */
	void transmit(DataOutputStream pDataOutputStream) throws IOException;

	/** Reads the payload (the flag has already been read). */
	void read(DataInputStream pDataInputStream) throws IOException;
}
