// Stands in for AndEngine's multiplayer extension: ServerMessage (base class of server-to-client messages).
package org.andengine.extension.multiplayer.protocol.adt.message.server;

import org.andengine.extension.multiplayer.protocol.adt.message.Message;

public abstract class ServerMessage extends Message implements IServerMessage {
}
