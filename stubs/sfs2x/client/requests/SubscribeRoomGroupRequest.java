// Stands in for the SmartFoxServer 2X client API's SubscribeRoomGroupRequest (written from the app's callers).
package sfs2x.client.requests;

public class SubscribeRoomGroupRequest extends BaseRequest {
    public SubscribeRoomGroupRequest(String groupId) {
        super("subscribe");
        message.put("group", groupId);
    }
}
