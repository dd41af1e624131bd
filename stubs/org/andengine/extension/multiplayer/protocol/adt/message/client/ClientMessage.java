// Stands in for AndEngine's multiplayer extension: ClientMessage (base class of client-to-server messages).
package org.andengine.extension.multiplayer.protocol.adt.message.client;

import org.andengine.extension.multiplayer.protocol.adt.message.Message;

public abstract class ClientMessage extends Message implements IClientMessage {
}
