// Stands in for the SmartFoxServer 2X client API's ExtensionRequest (written from the app's callers).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {
    /** A zone-level request. */
    public ExtensionRequest(String cmd, ISFSObject params) {
        this(cmd, params, null);
    }

    public ExtensionRequest(String cmd, ISFSObject params, Room room) {
        super("ext");
        message.put("cmd", cmd);
        message.put("params", params);
        if (room != null) {
            message.put("room", room.getName());
        }
    }
}
