// Stand-in for the outside WebSocket client's exception.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) { super(message); }
    public WebSocketException(String message, Throwable cause) { super(message, cause); }
}
