// Stands in for the SmartFoxServer 2X client API's Room (written from the app's callers).
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.RoomVariable;

public class Room {
    final String name;
    volatile String groupId;
    volatile int maxUsers;
    volatile boolean passwordProtected;
    volatile boolean hidden;
    final Map<String, RoomVariable> variables = new ConcurrentHashMap<String, RoomVariable>();
    final List<User> users = new CopyOnWriteArrayList<User>();

    Room(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    /**
     * Counts every user in the list, spectators included, whereas the real Room gives only the
     * number of players for a game room.
     */
    public int getUserCount() {
        return users.size();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    public List<User> getUserList() {
        return new ArrayList<User>(users);
    }

    /** Users holding a seat (player id above 0). */
    public List<User> getPlayerList() {
        List<User> players = new ArrayList<User>();
        for (User u : users) {
            if (u.playerId > 0) {
                players.add(u);
            }
        }
        return players;
    }

    @Override
    public String toString() {
        return "Room(" + name + ", group " + groupId + ", users " + users.size() + "/" + maxUsers + ")";
    }
}
