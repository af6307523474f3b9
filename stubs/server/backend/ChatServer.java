// Stand-in for the app's back-end server (test code, not part of the app): the HTTP API the app calls (form posts on
// case-insensitive paths answering {"state":{...},"data":...,"pageInfo":{...}}), file upload and download, the WebView
// pages, the push socket (PushServer) and the IP-phone WebSocket (IpCallServer). Everything lives in memory (Store);
// the routes are in Api.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wires the in-memory Store to three listeners. The constructor builds PushServer first and hands
 * it to Api, attaches an IpCallServer that always takes a free port, and only then opens HTTP on a
 * shared cached pool. Each request is parsed into a Req: query first, then the form or multipart
 * body, then the decrypted "json" fields, which never replace a field already present. It is
 * answered either from Store.files under "files/" or by Api.call. Both of those, like every test
 * hook, run under the Store lock, so the store work runs one request at a time. stop() closes
 * HTTP, push and IP-call before the pool.
 */
public class ChatServer {
    final Store store = new Store();
    final HttpServer http;
    final PushServer push;
    final Api api;
    final IpCallServer ipCall;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ChatServer(int httpPort, int socketPort) throws IOException {
        push = new PushServer(socketPort, store);
        api = new Api(store, push);
        api.ipCall = ipCall = new IpCallServer(0, store);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts both servers (0 = any free port). */
    public static ChatServer start(int httpPort, int socketPort) {
        try {
            return new ChatServer(httpPort, socketPort);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int socketPort() { return push.port(); }

    public void stop() {
        http.stop(0);
        push.stop();
        try { ipCall.stop(); } catch (InterruptedException ignored) { }
        pool.shutdownNow();
    }

    // ----- hooks for a test's own calls (not reachable over HTTP)

    /** The last verification code issued for an account (phone with area code, or email): there is no SMS here. */
    public String lastCode(String account) {
        synchronized (store) { return store.codes.get(Store.account(account, "")); }
    }

    /** The feedback and complaints the server received, as sent (JSON), oldest first. */
    public java.util.List<String> reports() {
        synchronized (store) { return store.reports.stream().map(Object::toString).collect(java.util.stream.Collectors.toList()); }
    }

    /** The push token a user's app uploaded (User/Api/set_regid). */
    public String pushToken(String uid) {
        synchronized (store) { return store.users.get(uid).regid; }
    }

    /** Sets a user's balance. */
    public void setBalance(String uid, double money) {
        synchronized (store) { store.users.get(uid).balance = Store.round(money); }
    }

    /** Marks a recharge of {@code money} as paid: it is billed and added to the balance. */
    public void markPaid(String uid, double money) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            u.balance = Store.round(u.balance + money);
            store.bill(u, null, 5, true, Store.round(money), "Recharge", "card");
        }
    }

    /** Holds back the pushes to a user's socket (a phone briefly out of reach); released, all that waited go as one batch. */
    public void holdPushes(String uid, boolean hold) {
        push.hold(uid, hold);
    }

    /** Publishes a release of the app (as its maker does): the update check offers it to older versions; null withdraws it. */
    public void publishRelease(String version, String description, int updateType, byte[] apk) {
        synchronized (store) {
            if (version == null) { api.release = null; return; }
            String file = store.next() + "_app-" + version + ".apk";
            store.files.put(file, apk);
            api.release = Api.obj("currVersion", version, "description", description, "updateType", updateType, "file", file);
        }
    }

    /** Puts a sticker pack on offer in the sticker store: its cover picture and its zip of pictures. */
    public void addStickerPack(String name, String description, byte[] cover, byte[] zip, int count) {
        synchronized (store) {
            String id = store.next();
            store.files.put(id + "_cover.png", cover);
            store.files.put(id + "_pack" + id + ".zip", zip);
            api.stickerPacks.add(Api.obj("id", id, "gif_name", name, "gif_desc", description, "gif_english_name", name,
                    "gif_english_desc", description, "gif_cover", id + "_cover.png", "gif_location", id + "_pack" + id + ".zip", "gif_count", count));
        }
    }

    /** Puts a chat background on offer: its small and its full picture. */
    public void addBackground(String name, byte[] small, byte[] large) {
        synchronized (store) {
            String id = store.next();
            store.files.put(id + "_bkgnd_small.png", small);
            store.files.put(id + "_bkgnd.png", large);
            api.backgrounds.add(Api.obj("bkgndid", id, "bkgnd_name", name, "folder", "", "bkgnd_url", id + "_bkgnd.png",
                    "bkgnd_url_small", id + "_bkgnd_small.png", "createtime", System.currentTimeMillis() / 1000));
        }
    }

    /** Opens a public (service) account; answers its uid. */
    public String addPublicAccount(String name, String sign) {
        synchronized (store) {
            Store.User u = new Store.User();
            u.uid = String.valueOf(++store.nextUid);
            u.account = "paccount" + u.uid;
            u.password = Store.token(16, false);
            u.nickname = name;
            u.sign = sign;
            u.publicAccount = true;
            store.users.put(u.uid, u);
            return u.uid;
        }
    }

    public static void main(String[] args) {
        int httpPort = 8080, socketPort = 13647;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) httpPort = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--socket-port")) socketPort = Integer.parseInt(args[i + 1]);
        }
        ChatServer s = start(httpPort, socketPort);
        System.out.println("ChatServer: HTTP on port " + s.httpPort() + ", push socket on port " + s.socketPort()
                + ", IP-call WebSocket on port " + s.ipCall.getPort());
    }

    // ----- HTTP

    /** One request: its parameters (query, form, multipart fields, decrypted "json" field) and uploaded files. */
    static class Req {
        String path, host, method;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        Store.User me;

        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        int num(String k, int def) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return def; } }

        double dbl(String k) { try { return Double.parseDouble(get(k).replace(",", "")); } catch (NumberFormatException e) { return Double.NaN; } }

        /** The server's own address as the client reached it, e.g. "http://localhost:8080". */
        String base() { return "http://" + host; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            q.host = host != null ? host : "localhost:" + httpPort();
            q.path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            parseForm(ex.getRequestURI().getRawQuery(), q.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) parseMultipart(body, type, q);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), q.p);
            decryptJsonField(q);
            Object out;
            if (q.path.toLowerCase(Locale.ROOT).startsWith("files/")) {
                byte[] data;
                synchronized (store) { data = store.files.get(q.path.substring(6)); }
                if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
                send(ex, 200, contentType(q.path), data);
                return;
            }
            synchronized (store) { out = api.call(q); }
            if (out == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            if (out instanceof Html) send(ex, 200, "text/html; charset=utf-8", ((Html) out).text.getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An HTML page answer (the WebView pages). */
    static class Html {
        final String text;
        Html(String title, String body) {
            text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req q) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) { q.files.put(name, data); q.fileNames.put(name, file); }
                else q.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * The app's encrypted multipart variant: field "json" = Base64(AES/ECB(JSON of the fields)) with the key
     * "PASSWORD_PREFIX" + salt + "PASSWORD_SUFFIX" filled with '0' or cut to 32 bytes. Its fields join the others.
     */
    private static void decryptJsonField(Req q) {
        String json = q.p.get("json"), salt = q.p.get("salt");
        if (json == null || salt == null) return;
        try {
            StringBuilder k = new StringBuilder("PASSWORD_PREFIX" + salt + "PASSWORD_SUFFIX");
            while (k.length() < 32) k.append('0');
            k.setLength(32);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            JsonElement e = Store.parse(new String(c.doFinal(Base64.getMimeDecoder().decode(json)), StandardCharsets.UTF_8));
            if (e != null && e.isJsonObject())
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                    q.p.putIfAbsent(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
        } catch (Exception ignored) {
        }
    }

    static JsonObject envelope(int code, String msg, String errorMsg, JsonElement data, JsonObject pageInfo) {
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        state.addProperty("errorMsg", errorMsg);
        JsonObject o = new JsonObject();
        o.add("state", state);
        o.add("data", data);
        if (pageInfo == null) { pageInfo = new JsonObject(); pageInfo.addProperty("hasMore", 0); }
        o.add("pageInfo", pageInfo);
        return o;
    }
}
