// Stands in for the SmartFoxServer 2X client API's SFSObject (written from the app's callers):
// a key/value map that travels over the wire by Java serialization.
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SFSObject implements ISFSObject, Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();

    public void putInt(String key, int value) {
        data.put(key, Integer.valueOf(value));
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    @Override
    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) data.get(key);
    }

    @Override
    public String getUtfString(String key) {
        return (String) data.get(key);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
