// Stands in for the SmartFoxServer 2X client API's SFSEvent (written from the app's callers):
// the event names the app registers, as the values it registers them with.
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_ATTEMPT_HTTP = "connectionAttemptHttp"; // never fired: no HTTP fallback here
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String ROOM_JOIN_ERROR = "roomJoinError";
    public static final String ROOM_CREATION_ERROR = "roomCreationError";
    public static final String ROOM_GROUP_SUBSCRIBE = "roomGroupSubscribe";
    public static final String ROOM_GROUP_SUBSCRIBE_ERROR = "roomGroupSubscribeError";
    public static final String PUBLIC_MESSAGE = "publicMessage";
    public static final String OBJECT_MESSAGE = "objectMessage";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";
    public static final String USER_EXIT_ROOM = "userExitRoom";
    public static final String BUDDY_ADD = "buddyAdd";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
