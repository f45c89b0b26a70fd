package com.dalnovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.fragment.HelpDetialFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.fragment.TicketFragment;
import com.dalnovo.fragment.TicketLevelFragment;
import com.dalnovo.inf.QACallback;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.SocketConnect;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.MsgHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Shared plumbing of the Robolectric tests: the stub server on this machine, a fresh library
 * state per test, and waiting for background answers.
 */
public final class TestSupport {

    private static StubServer server;
    private static ServiceController<WebSocketService> service;

    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        // Each Robolectric sandbox has its own server, and the properties are the JVM's.
        System.setProperty("cs.api.url", server.apiUrl());
        System.setProperty("cs.im.url", server.imUrl());
        return server;
    }

    /**
     * Call in @Before: the library's singletons and static state start anew, pointed at the stub.
     */
    public static void reset() throws Exception {
        server();
        // The previous test's service went with its application; only its socket is left.
        service = null;
        Field connect = WebSocketService.class.getDeclaredField("connect");
        connect.setAccessible(true);
        if (connect.get(null) != null) {
            ((SocketConnect) connect.get(null)).disConnect();
        }
        set(CSSDK.class, null, "instance", null);
        set(LyDBManager.class, null, "db", null);
        set(WebSocketService.class, null, "connect", null);
        set(LoadingDialogHelper.class, null, "dialog", null);
        // The screens' own statics, so that a wait for a new screen does not read the last test's.
        MainFragment.instance = null;
        HelpDetialFragment.instance = null;
        TicketFragment.instance = null;
        TicketLevelFragment.instance = null;
        TicketDetialFragment.instance = null;
        MsgHelper.msgNumb = 0;
        MsgHelper.getInstance().listenerMap.clear();
        ChatHelper.getInstance().listenerMap.clear();
    }

    /**
     * Registers a player with the demo's app id through CSSDK and returns the token it keeps.
     */
    public static String token(String player) {
        final String[] result = new String[1];
        CSSDK.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_APP_ID", "YOUR_GAME_ID", player, "ly",
                "YOUR_APP_KEY", "100", player, "123", "98574", "en", new QACallback() {
                    @Override
                    public void onSuccess(Object token) {
                        result[0] = (String) token;
                    }

                    @Override
                    public void onFail(Object msg) {
                        result[0] = "";
                    }
                });
        waitFor(() -> result[0] != null);
        assertTrue("register failed", !result[0].isEmpty());
        return result[0];
    }

    /**
     * Runs the main looper until cond holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause(20);
        }
    }

    /**
     * Lets background work (requests, sockets) answer for a while, running the main looper.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands every started service intent to one WebSocketService, as a device would, and ends it
     * once it stops itself.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(WebSocketService.class).create();
            }
            service.get().onStartCommand(intent, 0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
