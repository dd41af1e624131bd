// Stands in for the AndEngine examples' ServerMessageFlags (flags of the server messages). Only the flag of
// ConnectionCloseServerMessage is used (the activities register it as Short.MIN_VALUE, i.e. (short) -32768).
package org.andengine.examples.adt.messages.server;

public interface ServerMessageFlags {
	short FLAG_MESSAGE_SERVER_CONNECTION_CLOSE = Short.MIN_VALUE;
}
