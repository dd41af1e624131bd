// Stands in for the SmartFoxServer 2X client API's RoomVariable (written from the app's callers).
package sfs2x.client.entities.variables;

public interface RoomVariable {
    String getName();

    Object getValue();

    Integer getIntValue();

    String getStringValue();
}
