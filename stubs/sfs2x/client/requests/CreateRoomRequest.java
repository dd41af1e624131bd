// Stands in for the SmartFoxServer 2X client API's CreateRoomRequest (written from the app's callers).
package sfs2x.client.requests;

import java.util.HashMap;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;

public class CreateRoomRequest extends BaseRequest {
    /**
     * This stub ignores roomToLeave, unlike the real request, where it names the room to leave
     * once the new room is auto-joined.
     */
    public CreateRoomRequest(RoomSettings settings, boolean autoJoin, Room roomToLeave) {
        super("create");
        message.put("name", settings.name);
        message.put("max", settings.maxUsers);
        message.put("game", settings.game);
        message.put("password", settings.password);
        message.put("group", settings.groupId);
        HashMap<String, Object> vars = new HashMap<String, Object>();
        for (RoomVariable v : settings.variables) {
            vars.put(v.getName(), v.getValue());
        }
        message.put("vars", vars);
        if (settings.extension != null) {
            message.put("extId", settings.extension.id);
            message.put("extClass", settings.extension.className);
        }
        message.put("autoJoin", autoJoin);
    }
}
