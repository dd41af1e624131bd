// Stands in for the SmartFoxServer 2X client API's Buddy (written from the app's callers).
package sfs2x.client.entities;

public class Buddy {
    private final String name;

    Buddy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
