// Stands in for the SmartFoxServer 2X game server with the game's zone (a plain stand-in, own code;
// the game's room extension and its game logic are not rebuilt). Plain Java, no Android classes.
// It speaks the format of sfs2x.client.util.Wire with the client stand-in (sfs2x.client.SmartFox).
//
// Zone "SwissJass" with the room groups "SwissJass", "Differenzler" and "Coiffeur"; the lobby room
// (a non-game room in the group "SwissJass", named by the setting, default "Lobby") is always there.
// Users: log in (an empty name gets a guest name; error 6 for a name in use), subscribe room groups,
// create rooms (and are joined to them), join rooms (error 21 for a wrong password, 20 for a full
// room, 19 for a missing one), are in one room at a time and get their seat (1..n) as player id in
// game rooms, set user variables, send public messages to their room. Emptied game rooms go away.
// Extension requests are accepted and recorded; GAME_START hides the room (a game in progress).
//
// Start:  java -cp <classes of stubs/> sfs2x.server.SfsServerStandIn [port [lobbyName]]
//         (defaults 9933 and "Lobby"; listens on 127.0.0.1)
// Tests:  new SfsServerStandIn("Lobby").start(9933) ... stop();
package sfs2x.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.util.Wire;

/**
 * Accepts loopback connections and reads Wire messages on one daemon thread per connection,
 * handing each message to handle. Every change to users, rooms, sessions and recorded extension
 * requests runs under this object's lock, so requests from all connections take effect one at a
 * time. When a connection's read fails, its session is dropped, its user leaves the room and the
 * name is freed, as with a logout but with no logout message sent.
 */
public class SfsServerStandIn {
    public static final String ZONE = "SwissJass";
    private static final String[] GROUPS = { "SwissJass", "Differenzler", "Coiffeur" };

    private final String lobbyName;
    private final Map<String, Session> users = new HashMap<String, Session>();
    private final Map<String, RoomState> rooms = new LinkedHashMap<String, RoomState>();
    private final List<Session> sessions = new ArrayList<Session>();
    private final List<String> extensionRequests = new ArrayList<String>();
    private ServerSocket serverSocket;
    private int guestCounter;

    public SfsServerStandIn() {
        this("Lobby");
    }

    public SfsServerStandIn(String lobbyName) {
        this.lobbyName = lobbyName;
        RoomState lobby = new RoomState(lobbyName, "SwissJass", 500, false, "");
        rooms.put(lobbyName, lobby);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9933;
        String lobby = args.length > 1 ? args[1] : "Lobby";
        new SfsServerStandIn(lobby).start(port);
        System.out.println("Game server stand-in: zone " + ZONE + ", lobby room '" + lobby + "', listening on 127.0.0.1:" + port);
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Listens on 127.0.0.1:port; connections are served on their own threads. */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final ServerSocket ss = serverSocket;
        Thread acceptor = new Thread("sfs-standin-accept") {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        Thread t = new Thread("sfs-standin-session") {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        };
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Closes the listening socket and drops every connection (the clients see the connection lost). */
    public void stop() throws IOException {
        List<Session> all;
        synchronized (this) {
            if (serverSocket != null) {
                serverSocket.close();
            }
            all = new ArrayList<Session>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
    }

    /** The extension requests received so far, as "cmd room user" (room "-" for zone requests). */
    public synchronized List<String> getExtensionRequests() {
        return new ArrayList<String>(extensionRequests);
    }

    /** Sends an object message (e.g. smileys) to everyone in the room. */
    public synchronized void sendObjectMessage(String roomName, ISFSObject message) {
        RoomState r = rooms.get(roomName);
        if (r == null) {
            return;
        }
        HashMap<String, Object> m = Wire.message("objectMessage");
        m.put("message", message);
        for (Session s : r.members) {
            s.send(m);
        }
    }

    /** Sends an extension response (the game extension's part) to everyone in the room. */
    public synchronized void sendExtensionResponse(String roomName, String cmd, ISFSObject params) {
        RoomState r = rooms.get(roomName);
        if (r == null) {
            return;
        }
        HashMap<String, Object> m = Wire.message("extensionResponse");
        m.put("cmd", cmd);
        m.put("params", params);
        m.put("room", roomName);
        for (Session s : r.members) {
            s.send(m);
        }
    }

    // ------------------------------------------------------------------ connections

    private void serve(Socket socket) {
        Session s;
        ObjectInputStream in;
        try {
            s = new Session(socket, Wire.output(socket.getOutputStream()));
            in = Wire.input(socket.getInputStream());
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        synchronized (this) {
            sessions.add(s);
        }
        try {
            while (true) {
                HashMap<String, Object> m = Wire.read(in);
                handle(s, m);
            }
        } catch (IOException e) {
            // connection ended
        }
        synchronized (this) {
            sessions.remove(s);
            s.open = false;
            if (s.name != null) {
                leaveRoom(s);
                users.remove(s.name);
                s.name = null;
            }
        }
        s.close();
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(Session s, HashMap<String, Object> m) {
        String t = (String) m.get("t");
        if ("login".equals(t)) {
            login(s, (String) m.get("name"), (String) m.get("zone"));
            return;
        }
        if (s.name == null) {
            return; // not logged in
        }
        if ("logout".equals(t)) {
            leaveRoom(s);
            users.remove(s.name);
            s.name = null;
            s.groups.clear();
            s.vars.clear();
            s.send(Wire.message("logout"));
        } else if ("subscribe".equals(t)) {
            String g = (String) m.get("group");
            if (!isGroup(g)) {
                s.send(error("roomGroupSubscribeError", 0, "Room group '" + g + "' does not exist"));
                return;
            }
            s.groups.add(g);
            HashMap<String, Object> r = Wire.message("roomGroupSubscribe");
            r.put("groupId", g);
            ArrayList<Object> list = new ArrayList<Object>();
            for (RoomState room : rooms.values()) {
                if (room.group.equals(g)) {
                    list.add(room.data());
                }
            }
            r.put("rooms", list);
            s.send(r);
        } else if ("unsubscribe".equals(t)) {
            String g = (String) m.get("group");
            if (s.groups.remove(g)) {
                HashMap<String, Object> r = Wire.message("roomGroupUnsubscribe");
                r.put("groupId", g);
                s.send(r);
            }
        } else if ("create".equals(t)) {
            createRoom(s, m);
        } else if ("join".equals(t)) {
            RoomState r = rooms.get((String) m.get("name"));
            if (r == null) {
                s.send(error("roomJoinError", 19, "Room '" + m.get("name") + "' does not exist"));
            } else if (r.password.length() > 0 && !r.password.equals(m.get("password"))) {
                s.send(error("roomJoinError", 21, "Wrong password for room '" + r.name + "'"));
            } else if (r.members.size() >= r.maxUsers && s.room != r) {
                s.send(error("roomJoinError", 20, "Room '" + r.name + "' is full"));
            } else {
                join(s, r);
            }
        } else if ("setUserVars".equals(t)) {
            List<Object> vars = (List<Object>) m.get("vars");
            ArrayList<String> changed = new ArrayList<String>();
            for (int i = 0; i < vars.size(); i += 2) {
                String name = (String) vars.get(i);
                Object value = vars.get(i + 1);
                if (value == null) {
                    s.vars.remove(name);
                } else {
                    s.vars.put(name, value);
                }
                changed.add(name);
            }
            HashMap<String, Object> r = Wire.message("userVariablesUpdate");
            r.put("user", s.data());
            r.put("changedVars", changed);
            if (s.room == null) {
                s.send(r);
            } else {
                for (Session o : s.room.members) {
                    o.send(r);
                }
            }
        } else if ("pubmsg".equals(t)) {
            if (s.room == null) {
                return;
            }
            HashMap<String, Object> r = Wire.message("publicMessage");
            r.put("room", s.room.name);
            r.put("sender", s.data());
            r.put("message", m.get("message"));
            for (Session o : s.room.members) {
                o.send(r);
            }
        } else if ("ext".equals(t)) {
            String cmd = (String) m.get("cmd");
            String roomName = (String) m.get("room");
            extensionRequests.add(cmd + " " + (roomName == null ? "-" : roomName) + " " + s.name);
            RoomState r = roomName == null ? null : rooms.get(roomName);
            if ("GAME_START".equals(cmd) && r != null && r.game) {
                r.hidden = true;
            }
        } else if ("addBuddy".equals(t)) {
            HashMap<String, Object> r = Wire.message("buddyAdd");
            r.put("name", m.get("name"));
            s.send(r);
        }
    }

    private void login(Session s, String name, String zone) {
        if (!ZONE.equals(zone)) {
            s.send(error("loginError", 2, "Zone '" + zone + "' does not exist"));
            return;
        }
        if (s.name != null) {
            s.send(error("loginError", 1, "Already logged in as " + s.name));
            return;
        }
        name = name == null ? "" : name.trim();
        if (name.length() == 0) {
            do {
                name = "Guest#" + (++guestCounter);
            } while (users.containsKey(name));
        } else if (users.containsKey(name)) {
            s.send(error("loginError", 6, "User name '" + name + "' is already logged in"));
            return;
        }
        s.name = name;
        users.put(name, s);
        HashMap<String, Object> r = Wire.message("login");
        r.put("user", s.data());
        r.put("zone", ZONE);
        s.send(r);
    }

    @SuppressWarnings("unchecked")
    private void createRoom(Session s, HashMap<String, Object> m) {
        String name = ((String) m.get("name")).trim();
        String group = (String) m.get("group");
        if (name.length() == 0) {
            s.send(error("roomCreationError", 12, "The room name is empty"));
            return;
        }
        if (rooms.containsKey(name)) {
            s.send(error("roomCreationError", 12, "A room named '" + name + "' already exists"));
            return;
        }
        if (!isGroup(group)) {
            s.send(error("roomCreationError", 12, "Room group '" + group + "' does not exist"));
            return;
        }
        RoomState r = new RoomState(name, group, (Integer) m.get("max"), (Boolean) m.get("game"), (String) m.get("password"));
        r.vars.putAll((Map<String, Object>) m.get("vars"));
        r.extension = (String) m.get("extId");
        rooms.put(name, r);
        HashMap<String, Object> add = Wire.message("roomAdd");
        add.put("room", r.data());
        for (Session o : users.values()) {
            if (o.groups.contains(group)) {
                o.send(add);
            }
        }
        if (Boolean.TRUE.equals(m.get("autoJoin"))) {
            join(s, r);
        }
    }

    private void join(Session s, RoomState r) {
        if (s.room == r) {
            return;
        }
        leaveRoom(s);
        int seat = 0;
        if (r.game) {
            Set<Integer> taken = new java.util.HashSet<Integer>();
            for (Session o : r.members) {
                taken.add(o.playerId);
            }
            seat = 1;
            while (taken.contains(seat)) {
                seat++;
            }
        }
        s.playerId = seat;
        s.room = r;
        r.members.add(s);
        HashMap<String, Object> j = Wire.message("roomJoin");
        j.put("room", r.data());
        s.send(j);
        HashMap<String, Object> enter = Wire.message("userEnterRoom");
        enter.put("room", r.name);
        enter.put("user", s.data());
        for (Session o : r.members) {
            if (o != s) {
                o.send(enter);
            }
        }
        countChanged(r);
    }

    private void leaveRoom(Session s) {
        RoomState r = s.room;
        if (r == null) {
            return;
        }
        HashMap<String, Object> exit = Wire.message("userExitRoom");
        exit.put("room", r.name);
        exit.put("user", s.name);
        for (Session o : r.members) {
            o.send(exit);
        }
        r.members.remove(s);
        s.room = null;
        s.playerId = 0;
        if (r.game && r.members.isEmpty() && !r.name.equals(lobbyName)) {
            rooms.remove(r.name);
            HashMap<String, Object> rm = Wire.message("roomRemove");
            rm.put("room", r.name);
            for (Session o : users.values()) {
                if (o.groups.contains(r.group)) {
                    o.send(rm);
                }
            }
        } else {
            countChanged(r);
        }
    }

    /** Tells the subscribers of the room's group that are not in the room who is in it now. */
    private void countChanged(RoomState r) {
        HashMap<String, Object> c = Wire.message("userCountChange");
        c.put("room", r.data());
        for (Session o : users.values()) {
            if (o.groups.contains(r.group) && !r.members.contains(o)) {
                o.send(c);
            }
        }
    }

    private static boolean isGroup(String g) {
        for (String x : GROUPS) {
            if (x.equals(g)) {
                return true;
            }
        }
        return false;
    }

    private static HashMap<String, Object> error(String type, int code, String message) {
        HashMap<String, Object> e = Wire.message(type);
        e.put("errorCode", code);
        e.put("errorMessage", message);
        return e;
    }

    // ------------------------------------------------------------------ state

    private static final class Session {
        final Socket socket;
        final ObjectOutputStream out;
        volatile boolean open = true;
        String name;
        int playerId;
        RoomState room;
        final Set<String> groups = new LinkedHashSet<String>();
        final LinkedHashMap<String, Object> vars = new LinkedHashMap<String, Object>();

        Session(Socket socket, ObjectOutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        HashMap<String, Object> data() {
            HashMap<String, Object> d = new HashMap<String, Object>();
            d.put("name", name);
            d.put("pid", playerId);
            d.put("vars", new HashMap<String, Object>(vars));
            return d;
        }

        void send(HashMap<String, Object> m) {
            if (!open) {
                return;
            }
            try {
                Wire.write(out, m);
            } catch (IOException e) {
                open = false;
            }
        }

        void close() {
            open = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class RoomState {
        final String name;
        final String group;
        final int maxUsers;
        final boolean game;
        final String password;
        boolean hidden;
        String extension;
        final LinkedHashMap<String, Object> vars = new LinkedHashMap<String, Object>();
        final List<Session> members = new ArrayList<Session>();

        RoomState(String name, String group, int maxUsers, boolean game, String password) {
            this.name = name;
            this.group = group;
            this.maxUsers = maxUsers;
            this.game = game;
            this.password = password == null ? "" : password;
        }

        HashMap<String, Object> data() {
            HashMap<String, Object> d = new HashMap<String, Object>();
            d.put("name", name);
            d.put("group", group);
            d.put("max", maxUsers);
            d.put("game", game);
            d.put("pwd", password.length() > 0);
            d.put("hidden", hidden);
            d.put("vars", new HashMap<String, Object>(vars));
            ArrayList<Object> us = new ArrayList<Object>();
            for (Session s : members) {
                us.add(s.data());
            }
            d.put("users", us);
            return d;
        }
    }
}
