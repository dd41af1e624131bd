// Stands in for the SmartFoxServer 2X client API's JoinRoomRequest (written from the app's callers).
// The user leaves the room it is in when it joins another.
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {
    public JoinRoomRequest(String roomName) {
        this(roomName, "");
    }

    public JoinRoomRequest(String roomName, String password) {
        super("join");
        message.put("name", roomName);
        message.put("password", password == null ? "" : password);
    }
}
