// Stands in for the SmartFoxServer 2X client API's LoginRequest (written from the app's callers).
package sfs2x.client.requests;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName) {
        super("login");
        message.put("name", userName == null ? "" : userName);
        message.put("zone", zoneName);
    }
}
