// Part of the stand-in for the SmartFoxServer 2X client API (own code): the client's view of the
// rooms and users the server has told it about, built from the wire data (see sfs2x.client.util.Wire).
// User data: {name, pid, vars}; room data: {name, group, max, game, pwd, hidden, vars, users}.
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;

public class EntityStore {
    private final Map<String, User> users = new java.util.concurrent.ConcurrentHashMap<String, User>();
    private final Map<String, Room> rooms = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, Room>());

    /** Creates or updates the user from its data; the same object for the same name. */
    @SuppressWarnings("unchecked")
    public User user(Map<String, Object> data) {
        String name = (String) data.get("name");
        User u = users.get(name);
        if (u == null) {
            u = new User(name);
            users.put(name, u);
        }
        u.playerId = (Integer) data.get("pid");
        Map<String, Object> vars = (Map<String, Object>) data.get("vars");
        u.variables.keySet().retainAll(vars.keySet());
        for (Map.Entry<String, Object> e : vars.entrySet()) {
            u.variables.put(e.getKey(), new SFSUserVariable(e.getKey(), e.getValue()));
        }
        return u;
    }

    public User findUser(String name) {
        return users.get(name);
    }

    /** Creates or updates the room (and its users) from its data; the same object for the same name. */
    @SuppressWarnings("unchecked")
    public Room room(Map<String, Object> data) {
        String name = (String) data.get("name");
        Room r;
        synchronized (rooms) {
            r = rooms.get(name);
            if (r == null) {
                r = new Room(name);
                rooms.put(name, r);
            }
        }
        r.groupId = (String) data.get("group");
        r.maxUsers = (Integer) data.get("max");
        r.passwordProtected = (Boolean) data.get("pwd");
        r.hidden = (Boolean) data.get("hidden");
        Map<String, Object> vars = (Map<String, Object>) data.get("vars");
        r.variables.keySet().retainAll(vars.keySet());
        for (Map.Entry<String, Object> e : vars.entrySet()) {
            r.variables.put(e.getKey(), new SFSRoomVariable(e.getKey(), e.getValue()));
        }
        List<User> list = new ArrayList<User>();
        for (Object ud : (List<Object>) data.get("users")) {
            list.add(user((Map<String, Object>) ud));
        }
        r.users.retainAll(list);
        for (User u : list) {
            if (!r.users.contains(u)) {
                r.users.add(u);
            }
        }
        return r;
    }

    public Room findRoom(String name) {
        return rooms.get(name);
    }

    public Room removeRoom(String name) {
        return rooms.remove(name);
    }

    public void addUser(Room room, User user) {
        if (!room.users.contains(user)) {
            room.users.add(user);
        }
    }

    public void removeUser(Room room, User user) {
        room.users.remove(user);
    }

    /** Forgets the rooms of a group, except the one given (the room the client is in). */
    public void removeGroup(String groupId, Room keep) {
        synchronized (rooms) {
            rooms.values().removeIf(r -> r != keep && groupId.equals(r.groupId));
        }
    }

    public List<Room> rooms() {
        synchronized (rooms) {
            return new ArrayList<Room>(rooms.values());
        }
    }

    public void clear() {
        rooms.clear();
        users.clear();
    }
}
