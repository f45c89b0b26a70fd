// Stand-in for the outside WebSocket client's options (times in ms; only the connect timeout is used).
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int socketConnectTimeout = 6000;
    private int socketReceiveTimeout = 0;
    private int reconnectInterval = 0;

    public void setSocketConnectTimeout(int ms) { socketConnectTimeout = ms; }
    public int getSocketConnectTimeout() { return socketConnectTimeout; }
    public void setSocketReceiveTimeout(int ms) { socketReceiveTimeout = ms; }
    public int getSocketReceiveTimeout() { return socketReceiveTimeout; }
    public void setReconnectInterval(int ms) { reconnectInterval = ms; }
    public int getReconnectInterval() { return reconnectInterval; }
}
