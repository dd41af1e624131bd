// Stands in for the SmartFoxServer 2X client API's SFSRoomVariable (written from the app's callers).
package sfs2x.client.entities.variables;

public class SFSRoomVariable implements RoomVariable {
    private final String name;
    private final Object value;

    /** value: String, Integer or Boolean. */
    public SFSRoomVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Integer getIntValue() {
        return (Integer) value;
    }

    @Override
    public String getStringValue() {
        return (String) value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
