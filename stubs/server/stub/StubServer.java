/*
 * Stand-in for the customer-service server (REST + WebSocket IM), which cannot be had here.
 * A small working replacement: REST on 127.0.0.1 (JDK HttpServer) and the IM on another port of
 * 127.0.0.1 (Java-WebSocket). It starts from its data file (stubs/server-data.json, or the file
 * named by system property cs.stub.data), keeps everything in memory and computes every answer
 * from that data and from what clients sent. Ticket staff play their part with POST /admin/reply,
 * chat agents with any WebSocket client that binds with data "agent".
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;

public final class StubServer {

    /** Chat states, as /Chat/status reports them. */
    static final int FAQ = 0, WAITTING = 1, CHATTING = 2, CLOSING = 3, FEEDBACK = 4;
    static final int MAX_IMAGE = 100 * 1024;
    static final List<String> TOKEN_ROUTES = Arrays.asList("/QA/QAClassList", "/QA/QA", "/QA/helpful",
            "/QA/QASearch", "/Ticket/questClassList", "/Ticket/form", "/Ticket/uploadImg", "/Ticket/apply",
            "/Ticket/lists", "/Ticket/view", "/Ticket/progress", "/Ticket/feedback", "/Config/getConfig",
            "/Chat/status", "/Chat/start", "/Chat/getHistory");

    /** An IM client: a user (a token, owner of tickets, with a chat state) or an agent. */
    static final class Peer {
        String imId, token, agent = "";
        boolean isAgent;
        int status = FAQ, pongs;
        WebSocket ws;
        /** An agent's current user. */
        Peer user;
        final List<JSONObject> history = new ArrayList<>();
        /** Messages sent while the user had no socket; handed over on the next bind. */
        final List<JSONObject> pending = new ArrayList<>();
    }

    static final class Ticket {
        String id, owner, title, score = "";
        int status;
        final List<String> feedback = new ArrayList<>();
        final List<JSONObject> progress = new ArrayList<>();
    }

    /** An answer other than 200, thrown by the checks and answered by handle. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JSONObject data;
    private final Map<String, JSONObject> questions = new LinkedHashMap<>();
    private final Map<String, JSONObject> classes = new HashMap<>();
    private final Map<String, Peer> users = new HashMap<>();
    /** Users and agents by IM id, in the order they came. */
    private final Map<String, Peer> byIm = new LinkedHashMap<>();
    private final Map<String, String> playerTokens = new HashMap<>();
    private final LinkedList<Peer> queue = new LinkedList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUser, lastAgent, lastTicket, lastSerial = 1000, lastImage, lastMsg;

    private HttpServer http;
    private ExecutorService httpPool;
    private Im im;
    private ScheduledExecutorService pinger;
    private String apiUrl, imUrl;
    private volatile boolean offline;

    private StubServer(JSONObject data) {
        this.data = data;
        for (JSONObject cat : list(data.getJSONArray("help"))) {
            for (JSONObject q : list(cat.getJSONArray("child"))) {
                questions.put(q.getString("id"), q);
            }
        }
        for (JSONObject c : list(data.getJSONArray("ticketClasses"))) {
            classes.put(c.getString("quest_id"), c);
            for (JSONObject c2 : list(c.getJSONArray("child"))) {
                classes.put(c2.getString("quest_id"), c2);
            }
        }
        for (JSONObject t : list(data.getJSONArray("readyTokens"))) {
            newUser(t.getString("appid") + "/" + t.getString("gameid") + "/" + t.getString("playerid"),
                    t.getString("token"));
        }
    }

    public static StubServer start(int port) throws Exception {
        String file = System.getProperty("cs.stub.data", "stubs/server-data.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        StubServer s = new StubServer(JSON.parseObject(text, Feature.OrderedField));
        s.im = s.new Im();
        s.im.setReuseAddr(true);
        s.im.setDaemon(true);
        s.im.start();
        if (!s.im.started.await(10, TimeUnit.SECONDS) || s.im.failure != null) {
            s.im.stop(100);
            throw new IOException("IM server did not start", s.im.failure);
        }
        s.imUrl = "ws://127.0.0.1:" + s.im.getPort();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.httpPool = Executors.newCachedThreadPool(StubServer::daemon);
        s.http.setExecutor(s.httpPool);
        s.http.start();
        s.apiUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.pinger = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);
        int every = Integer.getInteger("cs.stub.ping", 20);
        if (every > 0) {
            s.pinger.scheduleAtFixedRate(s::pingAll, every, every, TimeUnit.SECONDS);
        }
        return s;
    }

    public String apiUrl() {
        return apiUrl;
    }

    public String imUrl() {
        return imUrl;
    }

    /** Sends {type:"ping"} to every bound IM client, users and agents. */
    public synchronized void pingAll() {
        for (Peer c : byIm.values()) {
            send(c.ws, msg("ping", "", "sys", c.imId));
        }
    }

    /**
     * Off: unreachable for the device, as when it has lost its network. Every REST request is
     * answered 503, the users' IM sockets are dropped and new ones refused. On: all as before.
     */
    public void setOffline(boolean off) {
        offline = off;
        for (WebSocket ws : im.getConnections()) {
            Peer c = ws.getAttachment();
            if (off && (c == null || !c.isAgent)) {
                ws.closeConnection(CloseFrame.ABNORMAL_CLOSE, "offline");
            }
        }
    }

    /** Not synchronized: the IM threads take the lock while their sockets close. */
    public void stop() {
        pinger.shutdownNow();
        http.stop(0);
        httpPool.shutdownNow();
        try {
            im.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api " + s.apiUrl());
        System.out.println("im " + s.imUrl());
        new CountDownLatch(1).await();
    }

    // ---- REST ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (offline) {
                reply(ex, 503, "text/plain", "offline".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject res;
            String body;
            byte[] img;
            synchronized (this) {
                img = path.startsWith("/img/") ? images.get(path.substring(5)) : null;
                try {
                    res = route(path, p);
                } catch (Fail f) {
                    res = obj("code", f.code, "msg", f.getMessage(), "data", null);
                }
                body = JSON.toJSONString(res, SerializerFeature.WriteMapNullValue);
            }
            if (img != null) {
                reply(ex, 200, imageType(img), img);
            } else if (res == null) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The answer {code, msg, data}, or null for an unknown path (HTTP 404). */
    private JSONObject route(String path, Map<String, String> p) {
        if (path.equals("/Auth/register")) {
            return register(p);
        } else if (path.equals("/admin/reply")) {
            return adminReply(p);
        } else if (!TOKEN_ROUTES.contains(path)) {
            return null;
        }
        Peer u = need(users.get(v(p, "token")), 403, "unknown token");
        switch (path) {
            case "/QA/QAClassList": {
                JSONArray out = new JSONArray();
                for (JSONObject cat : list(data.getJSONArray("help"))) {
                    out.add(obj("id", cat.getString("id"), "title", cat.getString("title"),
                            "child", titles(list(cat.getJSONArray("child")))));
                }
                return ok(out);
            }
            case "/QA/QA": {
                JSONObject q = need(questions.get(v(p, "id")), 404, "no such question");
                return ok(obj("id", q.getString("id"), "title", q.getString("title"), "content", q.getString("content")));
            }
            case "/QA/helpful": {
                need(questions.get(v(p, "id")), 404, "no such question");
                String helpful = v(p, "helpful");
                check(helpful.equals("1") || helpful.equals("0"), 401, "helpful must be 1 or 0");
                votes.computeIfAbsent(v(p, "id"), k -> new int[2])[helpful.equals("1") ? 0 : 1]++;
                return ok(null);
            }
            case "/QA/QASearch": {
                String key = v(p, "keyword").toLowerCase(Locale.ROOT);
                check(!key.isEmpty(), 401, "empty keyword");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject q : questions.values()) {
                    if ((q.getString("title") + "\n" + q.getString("content")).toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(q);
                    }
                }
                return ok(titles(found));
            }
            case "/Ticket/questClassList":
                return ok(data.getJSONArray("ticketClasses"));
            case "/Ticket/form":
                need(classes.get(v(p, "quest_id")), 404, "no such question class");
                return ok(form(v(p, "quest_id")));
            case "/Ticket/uploadImg":
                return upload(p);
            case "/Ticket/apply":
                return apply(u, p);
            case "/Ticket/lists": {
                JSONArray out = new JSONArray();
                for (int i = tickets.size() - 1; i >= 0; i--) {
                    Ticket t = tickets.get(i);
                    JSONObject last = t.progress.get(t.progress.size() - 1);
                    if (t.owner.equals(u.token)) {
                        out.add(obj("id", t.id, "title", t.title, "status", t.status,
                                "create_time", t.progress.get(0).getString("create_time"),
                                "reply_time", last.getString("reply_time"), "content", last.getString("content"),
                                "reply", last.getString("reply")));
                    }
                }
                return ok(out);
            }
            case "/Ticket/view": {
                Ticket t = ticket(v(p, "id"), u.token);
                return ok(obj("id", t.id, "title", t.title, "status", t.status, "score", t.score,
                        "feedback", new JSONArray(new ArrayList<>(t.feedback)),
                        "progress", new JSONArray(new ArrayList<>(t.progress))));
            }
            case "/Ticket/progress": {
                Ticket t = ticket(v(p, "id"), u.token);
                String solved = v(p, "solved");
                check(solved.equals("1") || solved.equals("0"), 401, "solved must be 1 or 0");
                t.status = solved.equals("1") ? 2 : 1;
                if (solved.equals("0")) {
                    t.progress.add(progress("not solved"));
                }
                return ok(null);
            }
            case "/Ticket/feedback":
                return feedback(u, p);
            case "/Config/getConfig":
                return ok(obj("feedback", data.getJSONArray("feedback")));
            case "/Chat/status": {
                List<JSONObject> fqa = new ArrayList<>();
                for (Object id : data.getJSONArray("chatFaq")) {
                    fqa.add(questions.get(String.valueOf(id)));
                }
                return ok(obj("from", u.imId, "to", u.agent, "status", u.status, "fqa", titles(fqa)));
            }
            case "/Chat/start":
                if (u.status == FAQ || u.status == FEEDBACK) {
                    u.status = WAITTING;
                    u.agent = "";
                    queue.add(u);
                    match();
                }
                return ok(null);
            case "/Chat/getHistory":
                return ok(new JSONArray(new ArrayList<>(u.history)));
            default:
                return null;
        }
    }

    private JSONObject register(Map<String, String> p) {
        for (String k : new String[]{"appid", "gameid", "playerid", "channel", "nick", "level", "serverid", "timeStamp"}) {
            check(!v(p, k).isEmpty(), 401, "missing " + k);
        }
        String appKey = need(data.getJSONObject("appKeys").getString(v(p, "appid")), 403, "unknown appid");
        StringBuilder sb = new StringBuilder("appid=" + v(p, "appid"));
        String[][] signed = {{"appkey", appKey}, {"channel", v(p, "channel")},
                {"channelUserId", v(p, "channelUserId")}, {"gameid", v(p, "gameid")},
                {"playerid", v(p, "playerid")}, {"serverid", v(p, "serverid")}};
        for (String[] kv : signed) {
            if (!kv[1].isEmpty()) {
                sb.append('&').append(kv[0]).append('=').append(kv[1]);
            }
        }
        sb.append("&timeStamp=").append(v(p, "timeStamp"));
        check(md5(sb.toString()).equals(v(p, "sign")), 403, "wrong sign");
        String player = v(p, "appid") + "/" + v(p, "gameid") + "/" + v(p, "playerid");
        String token = playerTokens.get(player);
        if (token == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            token = hex(b).toLowerCase(Locale.ROOT);
            newUser(player, token);
        }
        return ok(obj("token", token));
    }

    private void newUser(String player, String token) {
        Peer u = new Peer();
        u.token = token;
        u.imId = "u" + (++lastUser);
        users.put(token, u);
        byIm.put(u.imId, u);
        playerTokens.put(player, token);
    }

    private JSONObject upload(Map<String, String> p) {
        // A '+' that came unencoded reads as a space.
        String img = v(p, "img").replace(' ', '+');
        check(!img.isEmpty(), 401, "missing img");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            throw new Fail(401, "img is not base64");
        }
        check(bytes.length <= MAX_IMAGE, 502, "image larger than " + MAX_IMAGE + " bytes");
        String type = need(imageType(bytes), 401, "not a JPEG, PNG or GIF image");
        String name = (++lastImage) + "." + type.substring(6).replace("jpeg", "jpg");
        images.put(name, bytes);
        return ok(obj("url", apiUrl + "/img/" + name));
    }

    private JSONObject apply(Peer u, Map<String, String> p) {
        String qid = v(p, "quest_id");
        check(!qid.isEmpty(), 401, "missing quest_id");
        JSONObject cls = need(classes.get(qid), 404, "no such question class");
        List<String> texts = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (JSONObject f : list(form(qid))) {
            String value = v(p, f.getString("id"));
            check(!value.isEmpty() || f.getIntValue("required") != 1, 401, "missing " + f.getString("title"));
            if (!"image".equals(f.getString("type"))) {
                texts.add(value);
            } else {
                urls.addAll(Arrays.asList(value.split("\\s*,\\s*")));
            }
        }
        texts.addAll(urls);
        texts.removeIf(s -> s.trim().isEmpty());
        Ticket t = new Ticket();
        t.id = String.valueOf(++lastTicket);
        t.owner = u.token;
        t.title = cls.getString("quest_id_text");
        t.progress.add(progress(String.join("\n", texts)));
        tickets.add(t);
        return ok(obj("id", t.id));
    }

    private JSONObject feedback(Peer u, Map<String, String> p) {
        Ticket found = null;
        for (Ticket t : tickets) {
            for (JSONObject pr : t.progress) {
                if (t.owner.equals(u.token) && pr.getString("serial").equals(v(p, "id"))) {
                    found = t;
                }
            }
        }
        need(found, 404, "no such progress serial");
        String score = v(p, "score");
        check(score.matches("[123]"), 401, "score must be 1, 2 or 3");
        List<String> names = new ArrayList<>();
        for (String id : v(p, "feedback").split(",")) {
            String name = null;
            for (JSONObject r : list(data.getJSONArray("feedback"))) {
                name = r.getString("id").equals(id.trim()) ? r.getString("name") : name;
            }
            check(name != null || id.trim().isEmpty(), 401, "unknown feedback reason " + id);
            if (name != null) {
                names.add(name);
            }
        }
        check(!score.equals("1") || !names.isEmpty(), 401, "a score of 1 needs feedback reasons");
        found.score = score;
        found.feedback.clear();
        found.feedback.addAll(names);
        return ok(null);
    }

    /** The ticket staff's reply: on the latest progress entry, or on a new one if that has a reply. */
    private JSONObject adminReply(Map<String, String> p) {
        Ticket t = ticket(v(p, "id"), null);
        check(!v(p, "reply").isEmpty(), 401, "missing reply");
        JSONObject last = t.progress.get(t.progress.size() - 1);
        if (!last.getString("reply").isEmpty()) {
            last = progress("");
            t.progress.add(last);
        }
        last.put("reply", v(p, "reply"));
        last.put("reply_time", String.valueOf(now()));
        t.status = 1;
        return ok(null);
    }

    private JSONObject progress(String content) {
        return obj("serial", String.valueOf(++lastSerial), "create_time", String.valueOf(now()),
                "content", content, "reply", "", "reply_time", "");
    }

    /** The ticket with this id, owned by owner unless owner is null; else a 404. */
    private Ticket ticket(String id, String owner) {
        for (Ticket t : tickets) {
            if (t.id.equals(id) && (owner == null || t.owner.equals(owner))) {
                return t;
            }
        }
        throw new Fail(404, "no such ticket");
    }

    private JSONArray form(String questId) {
        JSONArray f = data.getJSONObject("forms").getJSONArray(questId);
        return f == null ? new JSONArray() : f;
    }

    private static JSONArray titles(List<JSONObject> items) {
        JSONArray out = new JSONArray();
        for (JSONObject q : items) {
            out.add(obj("id", q.getString("id"), "title", q.getString("title")));
        }
        return out;
    }

    // ---- IM ----

    private final class Im extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Im() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            if (offline) {
                throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "offline");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            synchronized (StubServer.this) {
                onIm(conn, message);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (StubServer.this) {
                gone(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    private void onIm(WebSocket conn, String text) {
        JSONObject m;
        try {
            m = JSON.parseObject(text);
        } catch (Exception e) {
            return;
        }
        String type = m == null ? null : m.getString("type");
        Peer who = conn.getAttachment();
        if ("bind".equals(type)) {
            bind(conn, m.getString("data"));
        } else if (who == null || type == null) {
            return;
        } else if (type.equals("ping")) {
            who.pongs++;
        } else if (type.equals("text") || type.equals("image")) {
            relay(conn, who, m);
        } else if (type.equals("close") && who.isAgent) {
            close(who, m);
        }
    }

    private void bind(WebSocket conn, String token) {
        Peer c = "agent".equals(token) ? new Peer() : users.get(token == null ? "" : token);
        if (c == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown token");
            return;
        }
        if (c.imId == null) {
            c.isAgent = true;
            c.imId = "a" + (++lastAgent);
            byIm.put(c.imId, c);
        }
        c.ws = conn;
        conn.setAttachment(c);
        send(conn, msg("bind", "", "sys", c.imId));
        for (JSONObject m : c.pending) {
            send(conn, m);
        }
        c.pending.clear();
        match();
    }

    /** Free agents take queued users, first come first served. */
    private void match() {
        for (Peer a : byIm.values()) {
            if (a.isAgent && a.user == null && !queue.isEmpty()) {
                Peer u = queue.removeFirst();
                a.user = u;
                u.agent = a.imId;
                u.status = CHATTING;
                send(a.ws, msg("connect", "", a.imId, u.imId));
                toUser(u, msg("connect", "", a.imId, u.imId));
                toUser(u, msg("text", "An agent has joined the chat. How can we help you?", "sys", u.imId));
            }
        }
    }

    /** text and image: sent on to the client whose IM id is "to", and kept in the user's history. */
    private void relay(WebSocket conn, Peer who, JSONObject m) {
        String to = m.getString("to") == null ? "" : m.getString("to");
        Peer target = byIm.get(to);
        Peer u = who.isAgent ? target : who;
        JSONObject out = msg(m.getString("type"), m.getString("data"), who.imId, to);
        if (u != null && !u.isAgent) {
            u.history.add(out);
        }
        if (target != null && target.ws != conn) {
            send(target.ws, out);
        }
    }

    /** An agent's close: "askClose" moves the user to CLOSING, "close" to FEEDBACK and frees the agent. */
    private void close(Peer a, JSONObject m) {
        String what = m.getString("data");
        Peer u = byIm.containsKey(m.getString("to")) ? byIm.get(m.getString("to")) : a.user;
        if (u == null || u.isAgent) {
            return;
        }
        toUser(u, msg("close", what, a.imId, u.imId));
        if ("askClose".equals(what)) {
            u.status = CLOSING;
        } else if ("close".equals(what)) {
            u.status = FEEDBACK;
            u.agent = "";
            a.user = a.user == u ? null : a.user;
            match();
        }
    }

    /** A closed socket: a user keeps its state; an agent's user goes back to the head of the queue. */
    private void gone(WebSocket conn) {
        Peer c = conn.getAttachment();
        if (c == null || c.ws != conn) {
            return;
        }
        c.ws = null;
        if (c.isAgent) {
            byIm.remove(c.imId);
            if (c.user != null && c.user.agent.equals(c.imId)) {
                c.user.status = WAITTING;
                c.user.agent = "";
                queue.addFirst(c.user);
                match();
            }
        }
    }

    private void toUser(Peer u, JSONObject m) {
        if (u.ws != null && u.ws.isOpen()) {
            send(u.ws, m);
        } else {
            u.pending.add(m);
        }
    }

    private static void send(WebSocket ws, JSONObject m) {
        try {
            if (ws != null && ws.isOpen()) {
                ws.send(m.toJSONString());
            }
        } catch (Exception e) {
            // closed meanwhile
        }
    }

    private JSONObject msg(String type, String data, String from, String to) {
        return obj("type", type, "data", data == null ? "" : data, "from", from, "to", to,
                "id", String.valueOf(++lastMsg), "time", now());
    }

    // ---- helpers ----

    private static void check(boolean ok, int code, String msg) {
        if (!ok) {
            throw new Fail(code, msg);
        }
    }

    private static <T> T need(T value, int code, String msg) {
        check(value != null, code, msg);
        return value;
    }

    private static JSONObject ok(Object data) {
        return obj("code", 200, "msg", "ok", "data", data);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** image/jpeg, image/png or image/gif by the bytes' signature, else null. */
    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "image/jpeg";
        } else if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        } else if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "image/gif";
        }
        return null;
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "cs-stub");
        t.setDaemon(true);
        return t;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
