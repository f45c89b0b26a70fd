// Stand-in for the outside WebSocket client's interface (see WebSocketConnection).
package de.tavendo.autobahn;

import java.net.URI;

public interface WebSocket {
    void connect(URI uri, WebSocketConnectionHandler handler, WebSocketOptions options) throws WebSocketException;
    boolean isConnected();
    void sendTextMessage(String payload);
    void disconnect();

    interface WebSocketConnectionObserver {
        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR
        }

        void onOpen();
        void onClose(WebSocketCloseNotification code, String reason);
        void onTextMessage(String payload);
    }
}
