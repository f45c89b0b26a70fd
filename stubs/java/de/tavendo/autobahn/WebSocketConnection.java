// Stand-in for the outside WebSocket client's connection: a small working one on Java-WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;

/**
 * Connects in the background; the handler's callbacks are posted to the main looper. Each connect
 * makes a fresh client (a previous one still open or opening is closed silently), and each client
 * answers onClose at most once: NORMAL after disconnect() or a normal close from the server,
 * CANNOT_CONNECT if it never opened, PROTOCOL_ERROR on a protocol close, CONNECTION_LOST otherwise.
 * No automatic reconnection.
 */
public class WebSocketConnection implements WebSocket {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Client client;

    @Override
    public void connect(URI uri, WebSocketConnectionHandler handler, WebSocketOptions options)
            throws WebSocketException {
        if (isConnected()) throw new WebSocketException("already connected");
        if (uri == null || uri.getHost() == null) throw new WebSocketException("no server address: " + uri);
        String scheme = uri.getScheme();
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme))
            throw new WebSocketException("unsupported scheme: " + uri);
        Client old = client;
        if (old != null) old.stop(null);
        int timeout = options != null ? options.getSocketConnectTimeout() : 6000;
        Client c = new Client(uri, handler, timeout);
        client = c;
        try {
            c.connect();
        } catch (RuntimeException e) {
            client = null;
            throw new WebSocketException("cannot start connection: " + e, e);
        }
    }

    @Override
    public boolean isConnected() {
        Client c = client;
        return c != null && c.up && !c.done;
    }

    /** Sends when connected; otherwise the message is dropped. */
    @Override
    public void sendTextMessage(String payload) {
        Client c = client;
        if (c == null || !c.up || c.done) return;
        try {
            c.send(payload);
        } catch (RuntimeException e) {
            // closed meanwhile: the close callback reports it
        }
    }

    @Override
    public void disconnect() {
        Client c = client;
        if (c != null) c.stop("disconnected");
    }

    private class Client extends WebSocketClient {
        final WebSocketConnectionHandler handler;
        volatile boolean up, done;
        volatile String error;

        Client(URI uri, WebSocketConnectionHandler handler, int timeout) {
            super(uri, new Draft_6455(), new HashMap<String, String>(), Math.max(0, timeout));
            this.handler = handler;
        }

        /** Closes from our side; answers onClose(NORMAL, reason) unless already answered or reason is null. */
        void stop(String reason) {
            report(WebSocketCloseNotification.NORMAL, reason);
            try { close(); } catch (RuntimeException ignored) { }
        }

        synchronized void report(final WebSocketCloseNotification code, final String reason) {
            if (done) return;
            done = true;
            up = false;
            if (reason != null) post(new Runnable() { public void run() { handler.onClose(code, reason); } });
        }

        void post(Runnable r) {
            if (handler != null) mainHandler.post(r);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (done) { close(); return; }
            up = true;
            post(new Runnable() { public void run() { handler.onOpen(); } });
        }

        @Override
        public void onMessage(final String message) {
            if (done) return;
            post(new Runnable() { public void run() { handler.onTextMessage(message); } });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            String text = reason != null && !reason.isEmpty() ? reason : error != null ? error : "closed (" + code + ")";
            WebSocketCloseNotification n;
            if (!up) n = WebSocketCloseNotification.CANNOT_CONNECT;
            else if (code == CloseFrame.NORMAL) n = WebSocketCloseNotification.NORMAL;
            else if (code == CloseFrame.PROTOCOL_ERROR) n = WebSocketCloseNotification.PROTOCOL_ERROR;
            else n = WebSocketCloseNotification.CONNECTION_LOST;
            report(n, text);
        }

        @Override
        public void onError(Exception ex) {
            if (error == null) error = String.valueOf(ex);
        }
    }
}
