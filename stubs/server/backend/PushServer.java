// Part of the stand-in for the app's back-end server (test code, not part of the app): the push socket (the app's TCP line protocol).
package backend;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

/**
 * The push socket: a TCP line protocol. The client logs in with Base64(AES("<login>uid#openfirePwd</login>")) under the
 * fixed login key and sends "<echo>" heartbeats; the server answers "<login>", pushes JSON lines encrypted under the
 * user's key, batches several waiting lines as "<mult>" (zlib + Base64 + AES) and ends a session with "<kickout>".
 */
class PushServer {
    /**
     * Each accepted socket gets a Conn: its reader thread handles login and heartbeats, while a
     * writer thread drains its queue. online maps a uid to its one live Conn, and a new login
     * closes the older one. A uid in held pauses that writer, and everything queued meanwhile
     * leaves in one write. Control lines starting with '<' go out in plain text and split the data
     * lines around them, and each run of several data lines becomes one "<mult>" batch.
     */
    static final String KEY_PREFIX = "YOUR_AES_KEY_PFX";

    final ServerSocket server;
    final Store store;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, Conn> online = new ConcurrentHashMap<>();
    /** Users whose lines wait in their queue (see ChatServer.holdPushes). */
    final Set<String> held = ConcurrentHashMap.newKeySet();

    PushServer(int port, Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(port);
        pool.execute(this::acceptLoop);
    }

    int port() { return server.getLocalPort(); }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        for (Conn c : online.values()) c.close();
        pool.shutdownNow();
    }

    /** Queues one JSON line for the user's open connection (nothing when the user is offline). */
    void send(String uid, String json) {
        Conn c = online.get(uid);
        if (c != null) c.offer(json);
    }

    /** Holds the user's lines back, or lets all that waited go at once. */
    void hold(String uid, boolean on) {
        if (on) held.add(uid); else held.remove(uid);
        Conn c = online.get(uid);
        if (c != null) synchronized (c) { c.notifyAll(); }
    }

    /** Tells the user's open connection that the session ended, and closes it. */
    void kick(String uid) {
        Conn c = online.remove(uid);
        if (c != null) { c.offer("<kickout>"); c.closeAfterFlush(); }
    }

    /** Closes the user's open connection without a word (the user logged out). */
    void drop(String uid) {
        Conn c = online.remove(uid);
        if (c != null) c.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> new Conn(s).read());
            } catch (IOException e) {
                return;
            }
        }
    }

    // ----- crypto of the protocol

    /** The login key: the prefix filled up with '3' to 32 characters. */
    static String loginKey() { return key(""); }

    /** The key of the lines sent to a user: prefix + uid, filled with '3' or cut to 32 characters. */
    static String key(String uid) {
        StringBuilder sb = new StringBuilder(KEY_PREFIX).append(uid);
        while (sb.length() < 32) sb.append('3');
        sb.setLength(32);
        return sb.toString();
    }

    static String encrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** "<mult>" + AES(Base64(zlib(lines joined by CRLF))). */
    static String mult(List<String> lines, String key) {
        Deflater d = new Deflater();
        d.setInput(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        d.end();
        return "<mult>" + encrypt(Base64.getEncoder().encodeToString(out.toByteArray()), key);
    }

    /** One client connection: a reader (this thread) and a writer that drains the queue. */
    class Conn {
        final Socket socket;
        final LinkedList<String> queue = new LinkedList<>();
        String uid;
        boolean closing;

        Conn(Socket s) { socket = s; }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                pool.execute(this::write);
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    if (line.equals("<echo>")) { offer("<echo>"); continue; }
                    String plain = decrypt(line, loginKey());
                    if (plain != null && plain.startsWith("<login>")) login(plain.replace("<login>", "").replace("</login>", ""));
                }
            } catch (IOException ignored) {
            } finally {
                if (uid != null) online.remove(uid, this);
                close();
            }
        }

        private void login(String cred) {
            int i = cred.indexOf('#');
            String id = i < 0 ? cred : cred.substring(0, i), pwd = i < 0 ? "" : cred.substring(i + 1);
            boolean ok;
            synchronized (store) {
                Store.User u = store.users.get(id);
                ok = u != null && !u.openfirePwd.isEmpty() && u.openfirePwd.equals(pwd);
            }
            if (!ok) { offer("<kickout>"); closeAfterFlush(); return; }
            uid = id;
            Conn old = online.put(id, this);
            if (old != null && old != this) old.close();
            offer("<login>");
        }

        synchronized void offer(String line) {
            queue.add(line);
            notifyAll();
        }

        synchronized void closeAfterFlush() { closing = true; notifyAll(); }

        private void write() {
            try {
                OutputStream out = socket.getOutputStream();
                while (true) {
                    List<String> batch = new ArrayList<>();
                    boolean last;
                    synchronized (this) {
                        while ((queue.isEmpty() || uid != null && held.contains(uid)) && !closing && !socket.isClosed()) wait();
                        if (queue.isEmpty() && (closing || socket.isClosed())) break;
                        batch.addAll(queue);
                        queue.clear();
                        last = closing;
                    }
                    StringBuilder sb = new StringBuilder();
                    List<String> data = new ArrayList<>();
                    for (String l : batch) {
                        if (l.startsWith("<")) { flushData(sb, data); sb.append(l).append('\n'); }
                        else data.add(l);
                    }
                    flushData(sb, data);
                    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (last) break;
                }
            } catch (Exception ignored) {
            }
            close();
        }

        /** Data lines: one goes alone under the user's key, several go as one "<mult>" batch. */
        private void flushData(StringBuilder sb, List<String> data) {
            if (data.isEmpty()) return;
            String k = key(uid == null ? "" : uid);
            sb.append(data.size() == 1 ? encrypt(data.get(0), k) : mult(data, k)).append('\n');
            data.clear();
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
            synchronized (this) { notifyAll(); }
        }
    }
}
