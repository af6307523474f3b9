// Stand-in for the IP-phone gateway's WebSocket (test code, not part of the app; the telephone gateway itself is not
// rebuilt): the session of ui/ipphone/socket (BeatWebSocketListener), on Java-WebSocket. Every answer is
// {"data":{"code":..,"msg":..}}: 200 when a connection opens; {"type":"login","appkey","uid"} gets 201 when the appkey
// is the user's session, else -201; {"type":"call","totel"} gets -202 when the user's call credit (the balance) is
// used up, else -200 with the credit left (no call is placed); heartbeats ({"type":"msg"}) get no answer.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * Gates calls on a uid kept as the connection's attachment: only a matching login sets it and a
 * failed one clears it, so a "call" without a login answers -201. The constructor blocks until
 * onStart, or an onError with no connection, releases the latch.
 */
class IpCallServer extends WebSocketServer {
    final Store store;
    private final CountDownLatch started = new CountDownLatch(1);

    /** Starts on that port (0 = any free port) and returns once it listens. */
    IpCallServer(int port, Store store) {
        super(new InetSocketAddress(port));
        this.store = store;
        setDaemon(true);
        start();
        try { started.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { answer(conn, "200", ""); }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonElement e = Store.parse(text);
        if (e == null || !e.isJsonObject()) return;
        JsonObject m = e.getAsJsonObject();
        String type = m.has("type") ? m.get("type").getAsString() : "";
        synchronized (store) {
            if (type.equals("login")) {
                Store.User u = m.has("uid") ? store.users.get(m.get("uid").getAsString()) : null;
                boolean ok = u != null && !u.appkey.isEmpty() && m.has("appkey") && u.appkey.equals(m.get("appkey").getAsString());
                conn.setAttachment(ok ? u.uid : null);
                answer(conn, ok ? "201" : "-201", ok ? "" : "Please log in again");
            } else if (type.equals("call")) {
                Store.User u = conn.getAttachment() == null ? null : store.users.get((String) conn.getAttachment());
                if (u == null) answer(conn, "-201", "Please log in again");
                else if (u.balance <= 0) answer(conn, "-202", "Your call credit is used up");
                else answer(conn, "-200", Store.money(u.balance));
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown(); // the server itself failed (e.g. the port is taken)
    }

    private static void answer(WebSocket conn, String code, String msg) {
        if (conn.isOpen()) conn.send(Api.obj("data", Api.obj("code", code, "msg", msg)).toString());
    }
}
