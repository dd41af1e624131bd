// Stands in for the SmartFoxServer 2X client API's ConfigData (written from the app's callers).
// Only host and port are used; the zone comes with the LoginRequest, and the HTTP
// fallback (BlueBox) and debug switches are accepted and ignored.
package sfs2x.client.util;

public class ConfigData {
    private String host = "127.0.0.1";
    private int port = 9933;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setZone(String zone) {
    }

    public void setUseBBox(boolean useBBox) {
    }

    public void setHttpPort(int httpPort) {
    }

    public void setBboxHost(String bboxHost) {
    }

    public void setDebug(boolean debug) {
    }
}
