// Stands in for the SmartFoxServer 2X client API's SmartFox class (written from the app's callers).
// It talks TCP to the server stand-in (sfs2x.server.SfsServerStandIn) in the format of
// sfs2x.client.util.Wire. connect() returns at once; the connection is made on the client's reader
// thread, and every event is dispatched to the listeners on that thread. Requests are written by a
// writer thread in the order they are sent. A disconnect() asked for by the app fires no event.
package sfs2x.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.BuddyManager;
import sfs2x.client.entities.EntityStore;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;
import sfs2x.client.util.Wire;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private final EntityStore store = new EntityStore();
    private final BuddyManager buddyManager = new BuddyManager();

    private volatile boolean connecting;
    private volatile Socket socket;
    private volatile LinkedBlockingQueue<Object> outbox;
    private volatile boolean closedByApp;
    private volatile User mySelf;
    private volatile Room lastJoinedRoom;

    private static final Object STOP = new Object();

    public void addEventListener(String type, IEventListener listener) {
        synchronized (listeners) {
            List<IEventListener> list = listeners.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<IEventListener>();
                listeners.put(type, list);
            }
            list.add(listener);
        }
    }

    public void removeAllEventListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect(final ConfigData cfg) {
        if (connecting || isConnected()) {
            return;
        }
        connecting = true;
        closedByApp = false;
        Thread reader = new Thread("sfs-client-reader") {
            @Override
            public void run() {
                readLoop(cfg.getHost(), cfg.getPort());
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * A disconnect asked for by the app fires no CONNECTION_LOST in this stub, unlike the real
     * client, which fires it with the reason manual.
     */
    public void disconnect() {
        closedByApp = true;
        close();
    }

    public void send(BaseRequest request) {
        LinkedBlockingQueue<Object> q = outbox;
        if (q != null) {
            q.add(request.getMessage());
        }
    }

    public User getMySelf() {
        return mySelf;
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    public List<Room> getRoomList() {
        return store.rooms();
    }

    public BuddyManager getBuddyManager() {
        return buddyManager;
    }

    // ------------------------------------------------------------------ connection

    private void readLoop(String host, int port) {
        Socket s = new Socket();
        ObjectInputStream in;
        final ObjectOutputStream out;
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            out = Wire.output(s.getOutputStream());
            in = Wire.input(s.getInputStream());
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            connecting = false;
            fire(SFSEvent.CONNECTION, args("success", false));
            return;
        }
        final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();
        Thread writer = new Thread("sfs-client-writer") {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    while (true) {
                        Object m = q.take();
                        if (m == STOP) {
                            return;
                        }
                        Wire.write(out, (HashMap<String, Object>) m);
                    }
                } catch (Exception e) {
                    // the reader notices the closed socket
                }
            }
        };
        writer.setDaemon(true);
        writer.start();
        outbox = q;
        socket = s;
        connecting = false;
        fire(SFSEvent.CONNECTION, args("success", true));
        try {
            while (true) {
                handle(Wire.read(in));
            }
        } catch (IOException e) {
            // closed
        }
        boolean lost = !closedByApp && socket == s;
        if (socket == s) {
            close();
        }
        if (lost) {
            // This stub passes the cause as errorMessage, while the real CONNECTION_LOST event
            // carries it as a reason argument.
            fire(SFSEvent.CONNECTION_LOST, args("errorMessage", "Connection to the server lost"));
        }
    }

    private synchronized void close() {
        Socket s = socket;
        socket = null;
        connecting = false;
        LinkedBlockingQueue<Object> q = outbox;
        outbox = null;
        if (q != null) {
            q.add(STOP);
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        mySelf = null;
        lastJoinedRoom = null;
        store.clear();
    }

    // ------------------------------------------------------------------ server messages

    @SuppressWarnings("unchecked")
    private void handle(HashMap<String, Object> m) {
        String type = (String) m.get("t");
        Map<String, Object> a = new HashMap<String, Object>();
        if ("login".equals(type)) {
            mySelf = store.user((Map<String, Object>) m.get("user"));
            a.put("user", mySelf);
            a.put("zone", m.get("zone"));
        } else if ("logout".equals(type)) {
            mySelf = null;
            lastJoinedRoom = null;
            store.clear();
        } else if ("roomGroupSubscribe".equals(type)) {
            List<Room> newRooms = new ArrayList<Room>();
            for (Object rd : (List<Object>) m.get("rooms")) {
                newRooms.add(store.room((Map<String, Object>) rd));
            }
            a.put("groupId", m.get("groupId"));
            a.put("newRooms", newRooms);
        } else if ("roomGroupUnsubscribe".equals(type)) {
            store.removeGroup((String) m.get("groupId"), lastJoinedRoom);
            a.put("groupId", m.get("groupId"));
        } else if ("roomAdd".equals(type)) {
            a.put("room", store.room((Map<String, Object>) m.get("room")));
        } else if ("roomRemove".equals(type)) {
            Room r = store.removeRoom((String) m.get("room"));
            if (r == null) {
                return;
            }
            a.put("room", r);
        } else if ("roomJoin".equals(type)) {
            Room r = store.room((Map<String, Object>) m.get("room"));
            lastJoinedRoom = r;
            a.put("room", r);
        } else if ("userEnterRoom".equals(type)) {
            Room r = store.findRoom((String) m.get("room"));
            User u = store.user((Map<String, Object>) m.get("user"));
            if (r != null) {
                store.addUser(r, u);
            }
            a.put("room", r);
            a.put("user", u);
        } else if ("userExitRoom".equals(type)) {
            Room r = store.findRoom((String) m.get("room"));
            User u = store.findUser((String) m.get("user"));
            if (r != null && u != null) {
                store.removeUser(r, u);
            }
            if (u != null && u == mySelf && r == lastJoinedRoom) {
                lastJoinedRoom = null;
            }
            a.put("room", r);
            a.put("user", u);
        } else if ("userCountChange".equals(type)) {
            Room r = store.room((Map<String, Object>) m.get("room"));
            a.put("room", r);
            a.put("uCount", r.getUserCount());
        } else if ("userVariablesUpdate".equals(type)) {
            a.put("user", store.user((Map<String, Object>) m.get("user")));
            a.put("changedVars", m.get("changedVars"));
        } else if ("publicMessage".equals(type)) {
            a.put("room", store.findRoom((String) m.get("room")));
            a.put("sender", store.user((Map<String, Object>) m.get("sender")));
            a.put("message", m.get("message"));
        } else if ("objectMessage".equals(type)) {
            Map<String, Object> sender = (Map<String, Object>) m.get("sender");
            a.put("sender", sender == null ? null : store.user(sender));
            a.put("message", m.get("message"));
        } else if ("extensionResponse".equals(type)) {
            a.put("cmd", m.get("cmd"));
            a.put("params", m.get("params"));
            if (m.get("room") != null) {
                a.put("sourceRoom", store.findRoom((String) m.get("room")));
            }
        } else if ("buddyAdd".equals(type)) {
            a.put("buddy", buddyManager.add((String) m.get("name")));
        } else {
            // loginError, roomJoinError, roomCreationError, roomGroupSubscribeError: errorCode, errorMessage
            a.putAll(m);
            a.remove("t");
        }
        fire(type, a);
    }

    private void fire(String type, Map<String, Object> arguments) {
        List<IEventListener> list;
        synchronized (listeners) {
            List<IEventListener> l = listeners.get(type);
            list = l == null ? new ArrayList<IEventListener>() : new ArrayList<IEventListener>(l);
        }
        SFSEvent event = new SFSEvent(type, arguments);
        for (IEventListener listener : list) {
            try {
                listener.dispatch(event);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
