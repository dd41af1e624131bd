// Stands in for the SmartFoxServer 2X client API's RoomSettings (written from the app's callers).
package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * This stub keeps only these settings and no getters, unlike SmartFoxServer's RoomSettings, which
 * also has getters and further options.
 */
public class RoomSettings {
    final String name;
    int maxUsers = 10;
    boolean game;
    String password = "";
    List<RoomVariable> variables = new ArrayList<RoomVariable>();
    String groupId = "default";
    RoomExtension extension;

    public RoomSettings(String name) {
        this.name = name;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setExtension(RoomExtension extension) {
        this.extension = extension;
    }
}
