// Stands in for the SmartFoxServer 2X client API's SFSUserVariable (written from the app's callers).
package sfs2x.client.entities.variables;

public class SFSUserVariable implements UserVariable {
    private final String name;
    private final Object value;

    /** value: String, Integer or Boolean. */
    public SFSUserVariable(String name, Object value) {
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
    public String getStringValue() {
        return (String) value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
