// Stands in for the SmartFoxServer 2X client API's UserVariable (written from the app's callers).
package sfs2x.client.entities.variables;

public interface UserVariable {
    String getName();

    Object getValue();

    String getStringValue();
}
