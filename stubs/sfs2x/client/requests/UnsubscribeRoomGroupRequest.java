// Stands in for the SmartFoxServer 2X client API's UnsubscribeRoomGroupRequest (written from the app's callers).
package sfs2x.client.requests;

public class UnsubscribeRoomGroupRequest extends BaseRequest {
    public UnsubscribeRoomGroupRequest(String groupId) {
        super("unsubscribe");
        message.put("group", groupId);
    }
}
