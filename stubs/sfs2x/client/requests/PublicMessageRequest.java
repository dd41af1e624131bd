// Stands in for the SmartFoxServer 2X client API's PublicMessageRequest (written from the app's callers).
// The message goes to everyone in the sender's room, the sender included.
package sfs2x.client.requests;

public class PublicMessageRequest extends BaseRequest {
    public PublicMessageRequest(String text) {
        super("pubmsg");
        message.put("message", text);
    }
}
