// Stands in for the SmartFoxServer 2X client API's RoomExtension (written from the app's callers).
package sfs2x.client.requests;

public class RoomExtension {
    final String id;
    final String className;

    public RoomExtension(String id, String className) {
        this.id = id;
        this.className = className;
    }
}
