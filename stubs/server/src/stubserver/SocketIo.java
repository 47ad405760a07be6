// Part of the stand-in for the app's backend server (stubs/server): the socket.io end of the bargain chat's
// live channel (utils/SocketIOHelper), on the API host's HTTPS listener under /socket.io/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Socket.IO 2 over Engine.IO 3 long-polling (the handshake offers no upgrade, so clients stay on
 * polling). A client emits "subscribe"/"unsubscribe" with a channel name; {@link #emit} sends an
 * event named after the channel to every session subscribed to it. A GET with nothing to send is
 * parked (no thread held) until a packet comes: the pong of the client's ping at the latest.
 */
public final class SocketIo {

    private static final class Session {
        final Set<String> channels = new HashSet<>();
        final List<String> queue = new ArrayList<>();
        HttpExchange poll;
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private SocketIo() {
    }

    /** Sends the event named channel (with data) to every session subscribed to channel. */
    static void emit(String channel, Object data) {
        String packet = "42" + GSON.toJson(new Object[] {channel, data});
        for (Session s : SESSIONS.values()) {
            synchronized (s) {
                if (s.channels.contains(channel)) {
                    s.queue.add(packet);
                    flush(s);
                }
            }
        }
    }

    /** Whether some open socket has subscribed to the channel. */
    public static boolean subscribed(String channel) {
        for (Session s : SESSIONS.values()) {
            synchronized (s) {
                if (s.channels.contains(channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String sid = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("sid=")) {
                sid = pair.substring(4);
            }
        }
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            SESSIONS.put(sid, new Session());
            String open = "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}";
            respond(ex, 200, payload(Collections.singletonList(open)) + payload(Collections.singletonList("40")));
            return;
        }
        Session s = SESSIONS.get(sid);
        if (s == null) {
            respond(ex, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
        } else if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (int i = 0; i < body.length(); ) {
                int colon = body.indexOf(':', i);
                int end = colon + 1 + Integer.parseInt(body.substring(i, colon));
                onPacket(sid, s, body.substring(colon + 1, end));
                i = end;
            }
            respond(ex, 200, "ok");
        } else {
            synchronized (s) {
                s.poll = ex;
                flush(s);
            }
        }
    }

    private static void onPacket(String sid, Session s, String packet) {
        synchronized (s) {
            if (packet.equals("2")) {
                s.queue.add("3");
                flush(s);
            } else if (packet.equals("1")) {
                SESSIONS.remove(sid);
                s.queue.add("6"); // frees the client's parked poll
                flush(s);
            } else if (packet.startsWith("42")) {
                JsonArray event = JsonParser.parseString(packet.substring(2)).getAsJsonArray();
                String name = event.get(0).getAsString();
                if (name.equals("subscribe")) {
                    s.channels.add(event.get(1).getAsString());
                } else if (name.equals("unsubscribe")) {
                    s.channels.remove(event.get(1).getAsString());
                }
            }
        }
    }

    /** Answers the parked poll with the queued packets, if both are there. */
    private static void flush(Session s) {
        if (s.poll == null || s.queue.isEmpty()) {
            return;
        }
        HttpExchange ex = s.poll;
        s.poll = null;
        String out = payload(s.queue);
        s.queue.clear();
        try {
            respond(ex, 200, out);
        } catch (IOException e) {
            System.out.println("[stubserver] socket.io poll: " + e);
        }
    }

    /** Engine.IO 3 text payload: each packet as its length, a colon and the packet. */
    private static String payload(List<String> packets) {
        StringBuilder b = new StringBuilder();
        for (String p : packets) {
            b.append(p.length()).append(':').append(p);
        }
        return b.toString();
    }

    private static void respond(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
