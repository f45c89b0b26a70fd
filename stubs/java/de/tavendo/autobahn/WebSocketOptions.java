// Stand-in for the outside WebSocket client's options (times in ms; only the connect timeout is used).
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int socketConnectTimeout = 6000;

    public void setSocketConnectTimeout(int ms) { socketConnectTimeout = ms; }
    public int getSocketConnectTimeout() { return socketConnectTimeout; }
    public void setSocketReceiveTimeout(int ms) { }
    public void setReconnectInterval(int ms) { }
}
