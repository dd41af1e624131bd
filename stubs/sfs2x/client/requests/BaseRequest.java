// Part of the stand-in for the SmartFoxServer 2X client API (own code): the common base of the
// requests; each request is one wire message (see sfs2x.client.util.Wire).
package sfs2x.client.requests;

import java.util.HashMap;

import sfs2x.client.util.Wire;

public abstract class BaseRequest {
    protected final HashMap<String, Object> message;

    protected BaseRequest(String type) {
        message = Wire.message(type);
    }

    public HashMap<String, Object> getMessage() {
        return message;
    }
}
