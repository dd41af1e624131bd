// Stands in for the SmartFoxServer 2X client API's buddy manager (written from the app's callers).
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuddyManager {
    private final List<Buddy> buddies = new CopyOnWriteArrayList<Buddy>();

    public List<Buddy> getBuddyList() {
        return new ArrayList<Buddy>(buddies);
    }

    /** Used by the client when the server confirms an added buddy. */
    public Buddy add(String name) {
        Buddy b = new Buddy(name);
        buddies.add(b);
        return b;
    }
}
