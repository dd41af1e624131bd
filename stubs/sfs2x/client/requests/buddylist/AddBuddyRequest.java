// Stands in for the SmartFoxServer 2X client API's AddBuddyRequest (written from the app's callers).
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class AddBuddyRequest extends BaseRequest {
    public AddBuddyRequest(String buddyName) {
        super("addBuddy");
        message.put("name", buddyName);
    }
}
