/*
 * Robolectric tests that drive the chat screen end to end against the stub server: FAQ suggestions
 * and answers, search, hand-off to a human agent, messages both ways, unread counts, failed sends
 * kept in the database and sent again, and leaving the chat. setUp registers a new player, opens
 * CustomerActivity through CSSDK.showCustomer and enters the chat until its first row is shown.
 * Agent is a second WebSocket client that plays the human side. Service Intents the app starts are
 * run by hand through TestSupport.runServices, since Robolectric only records them.
 */
package com.dalnovo.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.TestSupport;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.adapter.holder.NoteHolder;
import com.dalnovo.config.Constant;
import com.dalnovo.db.dao.ChatMessageDao;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageType;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.SocketConnect;
import com.dalnovo.utils.MsgHelper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * The one Application, used for services, broadcasts, popups and the connectivity manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String token;
    private CustomerActivity customer;
    /**
     * Set only by toAgent; tearDown closes it when present.
     */
    private Agent agent;

    /** A chat agent: binds as "agent" and answers the user it is given. */
    static class Agent extends WebSocketClient {
        /**
         * Every message the agent receives, in arrival order; next reads from it.
         */
        final LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
        /**
         * volatile because onMessage sets it on the socket's thread while the test thread reads it
         * in say.
         */
        volatile String user;

        Agent(String url) throws Exception {
            super(new URI(url));
            // connectBlocking waits for the handshake, so the bind below is not sent on a socket
            // that is not yet open.
            connectBlocking();
            say("bind", "agent");
        }

        void say(String type, String data) {
            JSONObject m = new JSONObject();
            m.put("type", type);
            m.put("data", data);
            m.put("to", user);
            send(m.toJSONString());
        }

        /**
         * Skips messages of other types until one of the wanted type arrives; after 10 s with
         * nothing, poll gives null and the NullPointerException on m fails the test.
         */
        String next(String type) throws Exception {
            JSONObject m;
            do {
                m = got.poll(10, TimeUnit.SECONDS);
            } while (!type.equals(m.getString("type")));
            return m.getString("data");
        }

        public void onMessage(String s) {
            JSONObject m = JSON.parseObject(s);
            // A connect message names the user in its to field; later say calls address that user.
            if ("connect".equals(m.getString("type"))) {
                user = m.getString("to");
            }
            got.add(m);
        }

        public void onOpen(ServerHandshake h) { }

        public void onClose(int c, String r, boolean remote) { }

        public void onError(Exception e) { }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        // nanoTime makes each player name new, so each test registers a player the stub has not
        // seen.
        token = TestSupport.token("chat" + System.nanoTime());
        Activity game = Robolectric.setupActivity(Activity.class);
        // showCustomer only starts an Intent from game; CustomerActivity is then built from that
        // Intent by hand.
        CSSDK.showCustomer(game, token, LanguageTypes.English, server.apiUrl(), server.imUrl());
        customer = Robolectric.buildActivity(CustomerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        openChat();
        // One row means the status request has answered and its first row is shown.
        TestSupport.waitFor(() -> count() == 1);
    }

    @After
    public void tearDown() throws Exception {
        if (agent != null) {
            agent.say("close", "close");
            agent.closeBlocking();
        }
    }

    private void openChat() {
        // The message icon in the action bar opens the chat fragment.
        customer.findViewById(id("actionBar_iv_message")).performClick();
        TestSupport.waitFor(() -> chat() != null && chat().isVisible());
        // Entering the chat may start the socket service; runServices hands its Intent to a
        // WebSocketService.
        TestSupport.runServices();
    }

    private int id(String name) {
        return ResUtil.getId(customer, name);
    }

    private ChatFragment chat() {
        return (ChatFragment) customer.getFragmentManager().findFragmentByTag(ChatFragment.class.getName());
    }

    private RecyclerView list() {
        // Measuring and laying out at 1080 by 30000 px binds the rows, so
        // findViewHolderForAdapterPosition finds rows far down the list.
        RecyclerView rv = (RecyclerView) chat().getView().findViewById(id("ilong_ac_message_list"));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 30000);
        return rv;
    }

    private int count() {
        return list().getAdapter().getItemCount();
    }

    private MessageFromType kind(int pos) {
        // The adapter's view type is read back as a MessageFromType ordinal.
        return MessageFromType.values()[list().getAdapter().getItemViewType(pos)];
    }

    private View row(int pos) {
        // A negative pos counts from the end: -1 is the last row.
        return list().findViewHolderForAdapterPosition(pos < 0 ? count() + pos : pos).itemView;
    }

    /** Line pos of the FAQ row at row. */
    private TextView faq(int row, int pos) {
        // A FAQ row holds its own nested list, one line per question.
        RecyclerView faqs = (RecyclerView) row(row).findViewById(id("ilong_chat_fqa_list"));
        return (TextView) faqs.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String text(View v, String name) {
        return ((TextView) v.findViewById(id(name))).getText().toString();
    }

    private void type(String text) {
        // Fills the input box and taps send, as a user would.
        View v = chat().getView();
        ((TextView) v.findViewById(id("ilong_ac_send_message_et"))).setText(text);
        v.findViewById(id("ilong_ac_send_message_bt")).performClick();
    }

    /** Asks for a human through the no-result row; an agent takes the user. */
    private void toAgent() throws Exception {
        // A query with no match gets the no-result row, whose negative button asks for a human.
        type("zzzz");
        TestSupport.waitFor(() -> kind(count() - 1) == MessageFromType.FQA_REPLY_NORESULT);
        row(-1).findViewById(id("ilong_chat_reply_negative")).performClick();
        // Asking for a human starts the socket service; the test waits for that Intent, then runs
        // it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        TestSupport.runServices();
        // The agent connects only once the user's socket is up, as this toast shows.
        TestSupport.waitFor(() -> "Connected to customer service".equals(ShadowToast.getTextOfLatestToast()));
        agent = new Agent(server.imUrl());
        // The last row becomes a NOTE once the agent has taken the user.
        TestSupport.waitFor(() -> kind(count() - 1) == MessageFromType.NOTE);
        assertTrue(text(row(-1), "chat_note_text").startsWith("An agent has joined"));
    }

    @Test
    public void faqAnsweredAndVotedHelpful() {
        assertEquals("You may want to ask", text(row(0), "ilong_chat_faq_title"));
        assertEquals("I forgot my password, what can I do?", faq(0, 0).getText().toString());
        // Tapping a question adds two rows: the question as a request and its answer.
        faq(0, 0).performClick();
        TestSupport.waitFor(() -> count() == 3);
        assertEquals("I forgot my password, what can I do?", text(row(1), "ilong_chat_request_context"));
        assertTrue(text(row(2), "ilong_chat_reply_content").startsWith("On the login screen tap Forgot password"));
        // Once one question is picked, the other lines of that list stop reacting.
        assertFalse(faq(0, 1).hasOnClickListeners());
        row(2).findViewById(id("ilong_chat_reply_sure")).performClick();
        TestSupport.waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        // Voting removes the button's listener, so a second vote cannot be sent.
        assertFalse(row(2).findViewById(id("ilong_chat_reply_sure")).hasOnClickListeners());
    }

    @Test
    public void backInFaqLeavesAndFailedStatusIsANote() throws Exception {
        // In the FAQ state Back leaves the chat without a prompt.
        customer.onBackPressed();
        TestSupport.waitFor(() -> chat() == null);
        // Port 9 of localhost makes the status request fail; the reopened chat then shows a note
        // row instead of the FAQ list.
        TestSupport.set(CSSDK.class, CSSDK.getInstance(), "apiUrl", "http://127.0.0.1:9");
        openChat();
        TestSupport.waitFor(() -> count() == 1);
        assertEquals("Network connection failed, please check your network and try again", text(row(0), "chat_note_text"));
    }

    @Test
    public void searchWithAndWithoutResult() {
        // A matching search gives a FAQ row whose last line offers a human agent.
        type("refund");
        TestSupport.waitFor(() -> count() == 3);
        assertEquals("refund", text(row(1), "ilong_chat_request_context"));
        assertEquals("We found these questions", text(row(2), "ilong_chat_faq_title"));
        assertEquals("How do I ask for a refund?", faq(2, 0).getText().toString());
        assertEquals("Talk to a human agent", faq(2, 1).getText().toString());
        // An unmatched search gives a no-result row instead, with its own button for a human.
        type("zzzz");
        TestSupport.waitFor(() -> count() == 5);
        assertEquals(MessageFromType.FQA_REPLY_NORESULT, kind(4));
        assertEquals("Sorry, no matching answer was found", text(row(4), "ilong_chat_reply_content"));
        assertEquals("Talk to a human agent", text(row(4), "ilong_chat_reply_negative"));
    }

    @Test
    public void conversationWithAgent() throws Exception {
        toAgent();
        type("hello");
        // In the CHATTING state typed text goes over the socket; next blocks until the agent has
        // it.
        assertEquals("hello", agent.next("text"));
        assertEquals(MessageFromType.MYSELF, kind(count() - 1));
        agent.say("text", "hi there");
        TestSupport.waitFor(() -> kind(count() - 1) == MessageFromType.SERVICE);
        assertEquals("hi there", text(row(-1), "chat_message_text"));
        // The agent sends the URL of an image it uploaded to the stub; the row shows the image and
        // hides the text view.
        agent.say("image", upload());
        TestSupport.waitFor(() -> row(-1).findViewById(id("chat_message_image_cover")).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(-1).findViewById(id("chat_message_context")).getVisibility());

        // pingAll makes the stub ping each socket; pongs reads the stub's count for this user to
        // prove the client answered.
        server.pingAll();
        TestSupport.waitFor(() -> pongs() > 0);

        // askClose: CLOSING, Back leaves without asking; history comes back on reopening
        agent.say("close", "askClose");
        // settle lets the askClose message reach the client before Back is pressed.
        TestSupport.settle();
        customer.onBackPressed();
        TestSupport.waitFor(() -> chat() == null);
        openChat();
        // Three rows read back from history: hello, the agent's text and the image; the join note
        // is not among them.
        TestSupport.waitFor(() -> count() == 3);
        assertEquals(MessageFromType.MYSELF, kind(0));
        assertEquals("hello", text(row(0), "chat_message_text"));
        assertEquals(MessageFromType.SERVICE, kind(1));

        // close: FEEDBACK, typed text is a question again
        agent.say("close", "close");
        // Cleared so the close sent again in tearDown carries no user.
        agent.user = null;
        TestSupport.settle();
        type("refund");
        // Three history rows plus the question and its FAQ reply; kind(3) being REQUEST shows the
        // text went to the search, not the socket.
        TestSupport.waitFor(() -> count() == 5);
        assertEquals(MessageFromType.REQUEST, kind(3));
    }

    @Test
    public void failedMessageKeptAndResent() throws Exception {
        toAgent();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the state a device gives on registering
        TestSupport.settle();
        // Reports the network as down, then cuts the live socket, so the send has nowhere to go.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        conn().getConn().disconnect();
        TestSupport.settle();
        type("sent later");
        assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
        // The failed text is saved in the database as its one row.
        assertEquals(1, new ChatMessageDao().getAllMessage().size());

        shadowOf(cm).setActiveNetworkInfo(up);
        // Restoring the network and broadcasting the change lets the client reconnect; the wait
        // covers both the reconnect and the failed row showing at the top.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> conn().getConn().isConnected() && kind(0) == MessageFromType.MYSELF);
        View failed = row(0);
        assertEquals("sent later", text(failed, "chat_message_text"));
        assertEquals(View.VISIBLE, failed.findViewById(id("ilong_send_message_load")).getVisibility());
        TestSupport.settle();
        // Tapping the retry mark sends again; on success the saved copy is deleted and the mark
        // hidden.
        failed.findViewById(id("ilong_send_message_load")).performClick();
        assertEquals("sent later", agent.next("text"));
        assertEquals(0, new ChatMessageDao().getAllMessage().size());
        assertEquals(View.GONE, row(0).findViewById(id("ilong_send_message_load")).getVisibility());
    }

    /** An unsent message kept from an earlier session; the chat is left so that it reopens. */
    private void keepUnsent() {
        ChatMessageModel msg = new ChatMessageModel();
        // Saved straight through the DAO with a fixed id, as if a send had failed in an earlier
        // session.
        msg.setId("1700000000");
        msg.setType(MessageType.TEXT);
        msg.setData("unsent");
        new ChatMessageDao().saveChatMessage(msg);
        customer.onBackPressed();
        TestSupport.waitFor(() -> chat() == null);
    }

    @Test
    public void keptMessageTappedWithoutConnectionStaysFailed() {
        keepUnsent();
        openChat();
        // Two rows: the kept message first, then the FAQ row.
        TestSupport.waitFor(() -> count() == 2);
        // No socket is open here, so the retry fails and the message stays in the database.
        row(0).findViewById(id("ilong_send_message_load")).performClick();
        assertEquals("Network error, please try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(0).findViewById(id("ilong_send_message_load")).getVisibility());
        assertEquals(1, new ChatMessageDao().getAllMessage().size());
    }

    @Test
    public void logoutForgetsUnsentMessages() {
        keepUnsent();
        // logout may start a service Intent, which runServices then handles.
        CSSDK.logout(customer);
        TestSupport.runServices();
        // A new player registers; that player's chat must not show the previous player's unsent
        // message.
        TestSupport.token("next" + System.nanoTime());
        openChat();
        TestSupport.waitFor(() -> count() == 1);
        // settle shows that no late row is added: the FAQ row stays alone.
        TestSupport.settle();
        assertEquals(1, count());
        assertEquals(MessageFromType.FQA, kind(0));
    }

    @Test
    public void noteRowShowsOnlyItsOwnText() {
        // Builds a NoteHolder directly, with the list as parent and no adapter.
        NoteHolder h = new NoteHolder(ResUtil.getLayoutId(customer, "ilong_chat_item_note"), list(), MessageFromType.NOTE.ordinal());
        ChatMessageModel m = new ChatMessageModel();
        m.setType(MessageType.TEXT);
        m.setData("An agent has joined");
        h.refreshData(m, 0);
        // Refreshing the same holder with chat start must leave the label empty rather than still
        // showing the earlier note.
        m.setData("chat start");
        h.refreshData(m, 0);
        assertEquals("", text(h.itemView, "chat_note_text"));
    }

    @Test
    public void unreadCountWhileChatHidden() throws Exception {
        toAgent();
        final int[] reported = {-1};
        // Records the latest count the SDK reports.
        CSSDK.getInstance().setUnReadMsgListener(n -> reported[0] = n);
        agent.say("text", "while open");
        TestSupport.waitFor(() -> kind(count() - 1) == MessageFromType.SERVICE);
        assertEquals("while open", text(row(-1), "chat_message_text"));
        // While the chat is visible, incoming text is not counted as unread.
        assertEquals(0, MsgHelper.msgNumb);

        // The message icon inside the chat hides it again.
        chat().getView().findViewById(id("actionBar_iv_message")).performClick();
        TestSupport.waitFor(() -> chat() == null);
        agent.say("text", "while hidden");
        // Hidden, one incoming text raises the count to 1, shown on the badge and passed to the
        // listener.
        TestSupport.waitFor(() -> MsgHelper.msgNumb == 1);
        TextView badge = (TextView) customer.findViewById(id("actionBar_tv_msgNumb"));
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, reported[0]);

        openChat();
        // Reopening resets the count to 0, hides the badge and reports 0.
        assertEquals(0, MsgHelper.msgNumb);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, reported[0]);
    }

    @Test
    public void leaveAsksWhileChatting() throws Exception {
        toAgent();
        // While chatting, Back asks first through a popup instead of leaving.
        customer.onBackPressed();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The negative button closes the popup and keeps the chat open.
        pop.getContentView().findViewById(id("ilong_pop_leave_nagetive")).performClick();
        assertFalse(pop.isShowing());
        TestSupport.settle();
        assertTrue(chat().isVisible());

        // The back arrow in the action bar asks the same question; the positive button leaves and
        // sends ACTION_STOP to the service.
        chat().getView().findViewById(id("actionBar_iv_back")).performClick();
        pop = shadowOf(app).getLatestPopupWindow();
        pop.getContentView().findViewById(id("ilong_pop_leave_positive")).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(Constant.ACTION_STOP, stop.getAction());
        TestSupport.waitFor(() -> chat() == null);
        // the socket's close may come before the system ends the stopped service
        Robolectric.buildService(WebSocketService.class).create().get().onStartCommand(stop, 0, 2);
        TestSupport.settle();
        // After the stop, the static connection is cleared.
        assertNull(conn());
    }

    private SocketConnect conn() {
        try {
            // The service's static connect field, read by reflection; null when no socket is held.
            Field f = WebSocketService.class.getDeclaredField("connect");
            f.setAccessible(true);
            return (SocketConnect) f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int pongs() {
        try {
            // Reaches into the stub's users map by reflection, keyed by this test's token, and
            // reads that user's pongs counter.
            Field users = StubServer.class.getDeclaredField("users");
            users.setAccessible(true);
            Object u = ((Map<?, ?>) users.get(server)).get(token);
            Field pongs = u.getClass().getDeclaredField("pongs");
            pongs.setAccessible(true);
            return pongs.getInt(u);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 40 all-black PNG built in memory with the desktop imaging classes, which exist
        // because the tests run on the JVM.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "/Ticket/uploadImg").openConnection();
        c.setDoOutput(true);
        // Posted as form data: the token and the Base64 PNG, URL-encoded because Base64 contains +
        // and /.
        c.getOutputStream().write(("token=" + token + "&img="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8")).getBytes("UTF-8"));
        // The reply's data.url is the stored image address, which the agent then sends as its
        // image message.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("url");
    }
}
