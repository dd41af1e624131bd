// Stands in for AndEngine's multiplayer extension: IClientMessage (a message sent by a client to the server).
package org.andengine.extension.multiplayer.protocol.adt.message.client;

import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;

public interface IClientMessage extends IMessage {
}
