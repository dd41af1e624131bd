// Stands in for the SmartFoxServer 2X client API's User (written from the app's callers).
// One object per user name per client (EntityStore), so the app may compare users with ==.
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.UserVariable;

public class User {
    final String name;
    volatile int playerId;
    final Map<String, UserVariable> variables = new ConcurrentHashMap<String, UserVariable>();

    User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The seat (1..n) in the game room the user is in; 0 outside game rooms. */
    public int getPlayerId() {
        return playerId;
    }

    public UserVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public String toString() {
        return "User(" + name + ", playerId " + playerId + ")";
    }
}
