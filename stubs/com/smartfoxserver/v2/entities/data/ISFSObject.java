// Stands in for the SmartFoxServer 2X client API's ISFSObject (written from the app's callers).
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
    /** The raw value under the key, or null. */
    Object get(String key);

    Integer getInt(String key);

    String getUtfString(String key);
}
