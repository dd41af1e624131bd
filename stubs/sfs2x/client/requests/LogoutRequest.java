// Stands in for the SmartFoxServer 2X client API's LogoutRequest (written from the app's callers).
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        super("logout");
    }
}
