// Stands in for the SmartFoxServer 2X client API's SFSException (written from the app's callers).
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
