// Stands in for the SmartFoxServer 2X client API's SetUserVariablesRequest (written from the app's callers).
package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public class SetUserVariablesRequest extends BaseRequest {
    /** A variable with a null value is deleted. */
    public SetUserVariablesRequest(List<UserVariable> variables) {
        super("setUserVars");
        ArrayList<Object> vars = new ArrayList<Object>();
        for (UserVariable v : variables) {
            vars.add(v.getName());
            vars.add(v.getValue());
        }
        message.put("vars", vars);
    }
}
