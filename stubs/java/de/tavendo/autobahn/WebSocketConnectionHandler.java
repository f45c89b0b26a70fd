// Stand-in for the outside WebSocket client's handler: no-op callbacks to override.
package de.tavendo.autobahn;

public class WebSocketConnectionHandler implements WebSocket.WebSocketConnectionObserver {
    @Override
    public void onOpen() {}

    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {}

    @Override
    public void onTextMessage(String payload) {}
}
