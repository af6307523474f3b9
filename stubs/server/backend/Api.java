// Part of the stand-in for the app's back-end server (test code, not part of the app): the routes of its HTTP API.
package backend;

import backend.ChatServer.Html;
import backend.ChatServer.Req;
import backend.Store.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

/** The HTTP routes of the stand-in server (paths matched case-insensitively) and what each does with the Store. */
class Api {
    /** Notice types pushed to users (NotifiyVo.type). */
    static final int N_FRIEND_REQUEST = 101, N_FRIEND_ADDED = 102, N_GREET = 107, N_MOMENT_PRAISE = 201, N_MOMENT_REPLY = 202;

    /**
     * Every route reads and changes this Store directly; the handlers take no lock of their own.
     */
    final Store st;
    /**
     * The push socket server: send, kick and drop are keyed by uid, and its port goes out as the
     * pushsvr address.
     */
    final PushServer push;
    /**
     * Handlers are keyed by lower-cased path, so "User/Api/login" and "user/api/login" name one
     * route; a path registered twice keeps the later handler.
     */
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    /**
     * Lower-cased paths that run without a valid session; every other path needs uid and appkey to
     * match a user.
     */
    private final Set<String> open = new HashSet<>();

    /**
     * Every route is registered here at construction and none later, so the route table is fixed
     * once the Api exists.
     */
    Api(Store st, PushServer push) {
        this.st = st;
        this.push = push;
        account();
        profile();
        friends();
        groups();
        messages();
        moments();
        nearby();
        money();
        misc();
    }

    /** Runs the route of a request; null when no route has that path. Callers hold the Store's lock. */
    Object call(Req q) {
        // The path is matched lower-cased, the same way on() stores it; an unknown path gives
        // null, not an envelope.
        String key = q.path.toLowerCase(Locale.ROOT);
        Function<Req, Object> h = routes.get(key);
        if (h == null) return null;
        // q.me is the user of the posted uid only when that user's appkey is non-empty and equals
        // the posted one. An empty appkey marks a logged-out user, so it never matches, not even
        // an empty posted appkey. Open routes still get q.me when the pair is valid, which
        // verifylogon and upload rely on.
        User u = st.users.get(q.get("uid"));
        q.me = u != null && !u.appkey.isEmpty() && u.appkey.equals(q.get("appkey")) ? u : null;
        // Closed routes answer code 1 before the handler runs, so their handlers may use q.me
        // without a null check.
        if (q.me == null && !open.contains(key)) return fail(1, "Please log in again");
        return h.apply(q);
    }

    /**
     * Paths are lower-cased on registration so call() finds them whatever case the client sends.
     */
    private void on(String path, Function<Req, Object> h) { routes.put(path.toLowerCase(Locale.ROOT), h); }

    /**
     * Same as on(), and also marks the path as callable without a session; such handlers must cope
     * with q.me being null.
     */
    private void free(String path, Function<Req, Object> h) { on(path, h); open.add(path.toLowerCase(Locale.ROOT)); }

    // ----- answers

    static JsonObject ok(JsonElement data) { return ChatServer.envelope(0, "", "", data, null); }

    static JsonObject ok(JsonElement data, String msg) { return ChatServer.envelope(0, msg, msg, data, null); }

    /**
     * A success that carries only a message, with null data.
     */
    static JsonObject done(String msg) { return ok(null, msg); }

    static JsonObject fail(int code, String msg) { return ChatServer.envelope(code, msg, msg, null, null); }

    /** One page of a list (pages counted from {@code first}) with its pageInfo. */
    static JsonObject page(List<? extends JsonElement> all, int page, int size, int first) {
        // Worked: 45 items, size 20, first 1, page 3 give p 2, pages (45+19)/20 = 3 and items 40
        // to 44. A page below first clamps to the first page; a page past the end gives an empty
        // array with the same counts; an empty list still reports one page.
        int p = Math.max(page - first, 0), total = all.size(), pages = Math.max(1, (total + size - 1) / size);
        JsonArray arr = new JsonArray();
        for (int i = p * size; i < Math.min(total, (p + 1) * size); i++) arr.add(all.get(i));
        JsonObject info = new JsonObject();
        // hasMore is 1 only while items remain after this page: page 1 of 45 gives 20 < 45, so 1;
        // page 3 gives 60, so 0.
        info.addProperty("hasMore", (p + 1) * size < total ? 1 : 0);
        // page echoes the request in the caller's counting (from first), while currentPage always
        // counts from 1; pageCount and totalPage are the same number.
        info.addProperty("page", p + first);
        info.addProperty("pageCount", pages);
        info.addProperty("currentPage", p + 1);
        info.addProperty("totalPage", pages);
        return ChatServer.envelope(0, "", "", arr, info);
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /**
     * kv alternates String keys and values, so it must have even length. JsonElement values go in
     * as they are, null becomes JSON null, and anything else is converted by Store.GSON, so a List
     * of strings becomes a JSON array.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v : Store.GSON.toJsonTree(v));
        }
        return o;
    }

    /**
     * A posted l starting with "zh" selects the Chinese texts; anything else gets English.
     */
    private static boolean zh(Req q) { return q.get("l").startsWith("zh"); }

    /**
     * The uid is trimmed before lookup; a null uid gives null rather than throwing.
     */
    private User user(String uid) { return uid == null ? null : st.users.get(uid.trim()); }

    /** The Login answer of the session owner, with the session fields (push socket and file server). */
    private JsonObject session(Req q, User u) {
        // The profile comes from st.login with the user as its own viewer; the session fields are
        // added on top, so only the owner's own answer carries the appkey and socket password.
        JsonObject o = st.login(u, u);
        o.addProperty("appkey", u.appkey);
        o.addProperty("openfirePwd", u.openfirePwd);
        o.addProperty("pushsvr", pushsvr(q));
        o.addProperty("sourcesvr", q.base());
        return o;
    }

    private String pushsvr(Req q) {
        String h = q.host.startsWith("[") ? q.host.substring(0, q.host.indexOf(']') + 1) : q.host.split(":")[0];
        return h + ":" + push.port();
    }

    /** A new session of a user: new appkey and socket password; a socket of an older session is told to quit. */
    private void newSession(User u) {
        // The old session is kicked before its keys are replaced; a first login, with an empty
        // appkey, kicks no one.
        if (!u.appkey.isEmpty()) push.kick(u.uid);
        // The new appkey makes every older one fail in call(), which is how a login on a second
        // device ends the first device's session.
        u.appkey = Store.token(32, false);
        u.openfirePwd = Store.token(8, true);
    }

    private boolean codeOk(String account, String code) {
        String c = st.codes.get(account);
        // An empty posted code never matches, and neither does an account without a stored code;
        // the code is not spent here, only the routes that succeed remove it.
        return c != null && !code.isEmpty() && c.equals(code);
    }

    // ----- delivery

    /** Sends a message to a user: kept until acknowledged (unless transient) and pushed at once when online. */
    void deliver(User to, JsonObject msg, boolean keep) {
        // Pending is keyed by message id, so the same id replaces rather than duplicates; entries
        // leave only through submitMessageReceived, deleteBurned or a withdraw in send().
        if (keep) to.pending.put(msg.get("id").getAsString(), msg);
        // The push goes out whether or not the message is kept; the kept copy is what
        // getMessageReceived returns later.
        push.send(to.uid, msg.toString());
    }

    /** A notice (NotifiyVo) to a user, kept until acknowledged. */
    void notice(User to, int type, User from, String content, Moment m) {
        JsonObject n = new JsonObject();
        // st.next() must give a decimal string within int range here, since the notice id is sent
        // as a number; the same id keys the notices map.
        n.addProperty("notifyid", Integer.parseInt(st.next()));
        n.addProperty("type", type);
        n.addProperty("content", content == null ? "" : content);
        n.addProperty("time", System.currentTimeMillis());
        // The sender's profile as the receiver sees it; a notice with no sender carries JSON null
        // and empty name fields.
        n.add("user", from == null ? null : st.login(from, to));
        n.addProperty("userName", from == null ? "" : from.nickname);
        n.addProperty("headsmall", from == null ? "" : from.headsmall);
        n.addProperty("header", from == null ? "" : from.uid);
        n.addProperty("sysuser", "beautyas");
        if (m != null) {
            n.addProperty("shareId", Integer.parseInt(m.id));
            n.addProperty("shareContent", m.content);
            // The moment's first picture stands for it, by its smallUrl; a moment without pictures
            // sends an empty string.
            n.addProperty("sharePicture", m.pictures.size() > 0 ? m.pictures.get(0).getAsJsonObject().get("smallUrl").getAsString() : "");
            // shareVideo is JSON text, not a nested object: an object holding only the video's
            // urlsmall, serialised with toString.
            n.addProperty("shareVideo", m.video == null ? "" : obj("urlsmall", m.video.get("urlsmall")).toString());
        }
        // The notice is kept until submitMessageReceived names its id, and is pushed at once as
        // well.
        to.notices.put(n.get("notifyid").getAsString(), n);
        push.send(to.uid, n.toString());
    }

    /** A chat message written by the server itself (sender 200000), e.g. group changes. */
    JsonObject systemMessage(Group g, String text) {
        JsonObject m = new JsonObject();
        // Id and tag share one fresh st.next() value; typechat 300 is a group message and typefile
        // 1 plain text, the same codes message() and check() use.
        m.addProperty("id", st.next());
        m.addProperty("tag", m.get("id").getAsString());
        m.addProperty("typechat", 300);
        m.addProperty("typefile", 1);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("content", text);
        m.addProperty("econtent", text); // the text that an English phone shows
        // Store.SYSTEM_UID fills both the nested from and the flat fromid, so a client reading
        // either field sees the same sender.
        m.add("from", obj("id", Store.SYSTEM_UID, "name", "System", "url", ""));
        m.add("to", obj("id", g.id, "name", g.name, "url", ""));
        m.addProperty("fromid", Store.SYSTEM_UID);
        m.addProperty("fromname", "System");
        m.addProperty("toid", g.id);
        m.addProperty("toname", g.name);
        return m;
    }

    private void tellGroup(Group g, String text) {
        JsonObject m = systemMessage(g, text);
        // The same JsonObject goes into every member's pending map; a member uid without a user is
        // skipped.
        for (String id : g.members.keySet()) { User u = user(id); if (u != null) deliver(u, m, true); }
    }

    /** The stand-in of the IP-phone WebSocket that the login check names. */
    IpCallServer ipCall;

    // ----- account: codes, register, login, session, passwords

    private void account() {
        free("user/apiother/getCode", q -> {
            // An empty account key, when neither phone nor email was posted, is refused before any
            // code is issued.
            String acc = Store.account(q.get("phone"), q.get("country_code"));
            if (acc.isEmpty()) return fail(1, "Please enter the phone number or email");
            System.out.println("verification code for " + acc + ": " + st.issueCode(acc)); // no SMS here: the console stands in
            return done("The verification code was sent");
        });
        free("User/Apiother/check_regist", q -> {
            String acc = Store.account(q.get("phone"), q.get("country_code"));
            if (acc.isEmpty()) return fail(2, "Please enter the phone number or email");
            // Both answers are failures by shape: code 0 with this text means the account is
            // taken, code 1 that it is free, so a client tells them apart by code alone.
            return st.byAccount(acc) != null ? fail(0, "This account is already registered") : fail(1, "This account is not registered");
        });
        free("user/apiother/check_code_time", q -> // code = the account, vercode = the code
                codeOk(Store.account(q.get("code"), ""), q.get("vercode")) ? done("") : fail(1, "Wrong verification code"));
        free("User/Api/regist", q -> {
            String acc = Store.account(q.get("phone"), q.get("country_code"));
            // Checks run in this order: missing fields, taken account, then the code; the code is
            // removed only once all pass, so a failed attempt leaves it usable.
            if (acc.isEmpty() || q.get("password").isEmpty()) return fail(1, "Please enter the account and password");
            if (st.byAccount(acc) != null) return fail(1, "This account is already registered");
            if (!codeOk(acc, q.get("code"))) return fail(1, "Wrong verification code");
            st.codes.remove(acc);
            User u = new User();
            // Pre-increment: with nextUid at 1000 the new user gets uid "1001" and the counter
            // stays at 1001.
            u.uid = String.valueOf(++st.nextUid);
            u.account = acc;
            // An account containing "@" is kept as the email; otherwise the raw posted phone,
            // without country code, becomes the phone, while account keeps the full key.
            if (acc.contains("@")) u.email = acc; else u.phone = q.get("phone");
            u.password = q.get("password");
            st.users.put(u.uid, u);
            // Registering also logs in: newSession gives the first appkey, which the answer
            // carries.
            newSession(u);
            return ok(session(q, u), "Registered");
        });
        free("User/Api/login", q -> {
            User u = st.byAccount(Store.account(q.get("phone"), q.get("country_code")));
            if (u == null) return fail(1, "This account does not exist");
            // Passwords are compared as stored text, exactly as posted.
            if (!u.password.equals(q.get("password"))) return fail(1, "Wrong account or password");
            // Every login starts a new session, so the appkey of any earlier device stops working
            // and its socket is kicked.
            newSession(u);
            if (!q.get("regid").isEmpty()) u.regid = q.get("regid"); // a push token received before the login
            return ok(session(q, u));
        });
        on("User/Api/otherLogin", q -> { // bind: adds the account that the code proves to the user
            String acc = Store.account(q.get("phone"), q.get("country_code"));
            // The code must belong to the account being bound, the same check as at registration.
            if (!codeOk(acc, q.get("code"))) return fail(1, "Wrong verification code");
            User u = st.byAccount(acc);
            // Binding an account the caller already owns is allowed and refreshes it; one owned by
            // another user is refused.
            if (u != null && u != q.me) return fail(1, "This account is already registered");
            st.codes.remove(acc);
            // The bound account replaces the email or the phone, and the posted password replaces
            // the current one; the appkey stays, so no new session starts.
            if (acc.contains("@")) q.me.email = acc; else q.me.phone = q.get("phone");
            q.me.password = q.get("password");
            return ok(session(q, q.me));
        });
        free("user/api/verifylogon", q -> {
            // Open route, so a stale appkey reaches the handler with q.me null and gets this text
            // instead of the generic code 1 answer.
            if (q.me == null) return fail(1, "Your account was logged in elsewhere");
            return ChatServer.envelope(0, obj("pushsvr", pushsvr(q), "sourcesvr", q.base()).toString(), "",
                    obj("ipcall_socket", "ws://" + q.host.replaceAll(":\\d+$", "") + ":" + ipCall.getPort(), "rtc_config", ""), null);
        });
        on("User/Api/logout", q -> {
            // An empty appkey makes call() reject this uid on closed routes until the next login;
            // the socket password is cleared with it.
            q.me.appkey = "";
            q.me.openfirePwd = "";
            push.drop(q.me.uid);
            return done("");
        });
        on("User/Api/set_regid", q -> { // the push token: Google's push host, which would use it, can't run here
            // Overwritten with whatever is posted, even an empty value, unlike login, which keeps
            // the old token when none is sent.
            q.me.regid = q.get("regid");
            return done("");
        });
        // Changing needs a session and the old password; editPassword2 is open because it proves
        // the account with a code instead of a session.
        on("user/api/editPassword", this::changePassword);
        free("user/api/editPassword2", this::resetPassword);
        // Chat and file hosts both point at this server's own base URL, so API calls and uploads
        // go to one place.
        free("User/Api/getdomain", q -> ok(obj("chat_url", List.of(q.base()), "file_url", List.of(q.base()), "size", 1, "fsize", 1)));
        free("User/Api/testDelay", q -> done(""));
        // A published release newer than the client's version offers its file under /files/;
        // otherwise, and when nothing was published, the answer echoes the client's version with
        // hasNewVersion 0.
        free("version/api/update", q -> release != null && newer(release.get("currVersion").getAsString(), q.get("version"))
                ? ok(obj("hasNewVersion", 1, "currVersion", release.get("currVersion"), "url", q.base() + "/files/" + release.get("file").getAsString(),
                        "description", release.get("description"), "updateType", release.get("updateType")))
                : ok(obj("hasNewVersion", 0, "currVersion", q.get("version"), "url", "", "description", "", "updateType", 0)));
    }

    /** Sticker packs and chat backgrounds on offer; their file fields hold stored file names. */
    final List<JsonObject> stickerPacks = new ArrayList<>(), backgrounds = new ArrayList<>();

    /** Copies of catalog entries whose named fields (stored file names) become absolute URLs. */
    private static List<JsonObject> catalog(Req q, List<JsonObject> items, String... fileFields) {
        // Works on deep copies, because the base URL depends on each request's host and must not
        // be written into the stored catalog; every named field must exist on each item, or the
        // lookup throws.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            JsonObject c = o.deepCopy();
            for (String f : fileFields) c.addProperty(f, q.base() + "/files/" + o.get(f).getAsString());
            out.add(c);
        }
        return out;
    }

    /** The published release of the app (ChatServer.publishRelease): currVersion, description, updateType, file. */
    JsonObject release;

    /** Whether dotted version a is above b (e.g. "1.10" > "1.9"). */
    static boolean newer(String a, String b) {
        // Worked: "1.10" against "1.9" splits to [1,10] and [1,9]; the first parts tie and 10
        // beats 9, so true. Equal versions, "1.0" against "1" included, give false.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int part(String[] v, int i) {
        // A missing part counts as 0, and a part keeps only its leading digits: "2beta" reads as 2
        // and "rc1" as 0.
        String s = i < v.length ? v[i].replaceAll("\\D.*", "") : "";
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private Object changePassword(Req q) {
        // The old password must match exactly; the answer is the caller's profile without session
        // fields, and the appkey stays.
        if (!q.me.password.equals(q.get("oldpassword"))) return fail(1, "The old password is wrong");
        if (q.get("newpassword").isEmpty()) return fail(1, "Please enter the new password");
        q.me.password = q.get("newpassword");
        return ok(st.login(q.me, q.me), "The password was changed");
    }

    private Object resetPassword(Req q) {
        String acc = Store.account(q.get("phone"), q.get("country_code"));
        // Order of refusals: unknown account is code 1, a wrong code is code 2, an empty new
        // password code 1; the code is spent only after all three pass.
        User u = st.byAccount(acc);
        if (u == null) return fail(1, "This account does not exist");
        if (!codeOk(acc, q.get("code"))) return fail(2, "Wrong verification code");
        if (q.get("newpassword").isEmpty()) return fail(1, "Please enter the new password");
        st.codes.remove(acc);
        u.password = q.get("newpassword");
        return done("The password was changed");
    }

    // ----- profile and lookups

    private void profile() {
        on("user/api/edit", q -> {
            User u = q.me;
            // containsKey, not emptiness, decides: a posted empty value clears the field, while an
            // absent one keeps it.
            if (q.p.containsKey("nickname")) u.nickname = q.get("nickname");
            if (q.p.containsKey("gender")) u.gender = q.get("gender");
            if (q.p.containsKey("sign")) u.sign = q.get("sign");
            if (q.p.containsKey("provinceid")) u.provinceid = q.get("provinceid");
            if (q.p.containsKey("cityid")) u.cityid = q.get("cityid");
            if (q.p.containsKey("interest")) u.interest = q.get("interest");
            // Only the first uploaded part is used, whatever its name, and it becomes both the
            // large and the small avatar URL.
            for (String part : q.files.keySet()) {
                u.headlarge = u.headsmall = save(q, part);
                break;
            }
            return ok(session(q, u), "Saved");
        });
        on("user/api/detail", q -> {
            // Without fuid the caller's own profile is returned.
            User u = user(q.get("fuid").isEmpty() ? q.me.uid : q.get("fuid"));
            return u == null ? fail(1, "This user does not exist") : ok(st.login(u, q.me));
        });
        on("api/user/getUserByName", q -> {
            User u = find(q.get("name"));
            return u == null ? fail(1, "This user does not exist") : ok(st.login(u, q.me));
        });
        on("user/api/search", q -> {
            // The text is lower-cased once and matched against uid, account, a phone substring and
            // a nickname substring; an empty search finds nobody, and the caller is never listed.
            // Results come 20 per page, counted from 1.
            String s = q.get("search").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (User u : st.users.values())
                if (!s.isEmpty() && u != q.me && (u.uid.equals(s) || u.account.equals(Store.account(s, "")) || u.phone.contains(s)
                        || u.nickname.toLowerCase(Locale.ROOT).contains(s))) found.add(st.login(u, q.me));
            return page(found, q.num("page", 1), 20, 1);
        });
        on("user/api/contactList", q -> {
            JsonArray a = new JsonArray();
            // Phones are comma-separated and matched as accounts without country code; unmatched
            // numbers and the caller's own are left out, so the answer may be shorter than the
            // list sent.
            for (String ph : q.get("phone").split(",")) {
                User u = st.byAccount(Store.account(ph, ""));
                if (u != null && u != q.me) a.add(obj("phone", ph.trim(), "type", 1, "isfriend", st.isFriend(q.me, u.uid) ? 1 : 0,
                        "uid", u.uid, "headsmall", u.headsmall, "nickname", u.nickname));
            }
            return ok(a);
        });
        on("user/api/checkManInfo", q -> {
            JsonArray a = new JsonArray();
            for (String ph : q.get("phone").split(",")) {
                User u = st.byAccount(Store.account(ph, ""));
                // As contactList, but only registered numbers that are not yet friends, with their
                // verify setting.
                if (u != null && u != q.me && !st.isFriend(q.me, u.uid))
                    a.add(obj("phone", ph.trim(), "uid", u.uid, "nickname", u.nickname, "headsmall", u.headsmall, "verify", u.verify));
            }
            return ok(a);
        });
        on("user/api/paccountDetail", q -> {
            User p = user(q.get("fuid"));
            return p == null || !p.publicAccount ? fail(1, "This public account does not exist") : ok(st.login(p, q.me));
        });
        on("user/api/paccountGetmsg", q -> {
            User p = user(q.get("fuid"));
            if (p == null || !p.publicAccount) return fail(1, "This public account does not exist");
            // isgetmsg 1, the default, sets msgval 1 and anything else 2; the relation entry is
            // created when missing, without making them friends.
            boolean on = q.num("isgetmsg", 1) == 1;
            q.me.friends.computeIfAbsent(p.uid, k -> new Friend()).msgval = on ? 1 : 2;
            return done(on ? "You will receive its messages" : "You will not receive its messages");
        });
        // A missing verify keeps the current setting.
        on("user/api/setVerify", q -> { q.me.verify = q.num("verify", q.me.verify); return done(""); });
        // Absent flags count as 1 (on); only an explicit 0 turns these off.
        on("Message/Api/setmsgpush", q -> { q.me.acceptNew = q.num("msg_push", 1) != 0; return done(""); });
        on("Message/Api/setvoicevideopush", q -> { q.me.openVoice = q.num("voice_video_push", 1) != 0; return done(""); });
        // Feedback and reports are only collected in st.reports; none of these routes reads them
        // back.
        on("user/api/feedback", q -> { st.reports.add(obj("uid", q.me.uid, "feedback", q.get("content"))); return done("Thank you for your feedback"); });
        on("user/api/report", q -> { st.reports.add(obj("uid", q.me.uid, "toid", q.get("toid"), "content", q.get("content"))); return done("Reported"); });
        free("user/apiarea/nationList", q -> {
            List<JsonObject> list = new ArrayList<>();
            // Every ISO country, named in simplified Chinese and English from the JDK's locale
            // data, with parentid holding its two-letter code; only China carries a sub-table of
            // areas.
            for (String cc : Locale.getISOCountries()) {
                Locale l = new Locale("", cc);
                JsonObject c = obj("country", l.getDisplayCountry(Locale.SIMPLIFIED_CHINESE), "englishName", l.getDisplayCountry(Locale.ENGLISH),
                        "parentid", cc);
                if (cc.equals("CN")) c.add("china", chinaAreas());
                list.add(c);
            }
            list.sort(Comparator.comparing(o -> o.get("englishName").getAsString()));
            return ok(arr(list));
        });
    }

    /** China's provinces (parentid 0) and under each its capital (parentid = the province's areaid): a short area table. */
    private static JsonArray chinaAreas() {
        // Each comma-separated entry is "province capital", split on the space.
        String[] pairs = ("北京 北京,天津 天津,河北 石家庄,山西 太原,内蒙古 呼和浩特,辽宁 沈阳,吉林 长春,黑龙江 哈尔滨,上海 上海,江苏 南京,"
                + "浙江 杭州,安徽 合肥,福建 福州,江西 南昌,山东 济南,河南 郑州,湖北 武汉,湖南 长沙,广东 广州,广西 南宁,海南 海口,重庆 重庆,"
                + "四川 成都,贵州 贵阳,云南 昆明,西藏 拉萨,陕西 西安,甘肃 兰州,青海 西宁,宁夏 银川,新疆 乌鲁木齐,香港 香港,澳门 澳门,台湾 台北").split(",");
        JsonArray a = new JsonArray();
        for (int i = 0; i < pairs.length; i++) {
            String[] pc = pairs[i].split(" ");
            // Province i, counted from 0, gets areaid i+1 and its capital 100+i+1 under it: "河北
            // 石家庄" at index 2 gives province 3 and capital 103 with parentid 3. With 34 entries
            // the two id ranges, 1–34 and 101–134, never overlap.
            a.add(obj("areaid", String.valueOf(i + 1), "parentid", "0", "name", pc[0]));
            a.add(obj("areaid", String.valueOf(100 + i + 1), "parentid", String.valueOf(i + 1), "name", pc[1]));
        }
        return a;
    }

    /** A user by uid, account (phone with area code or email) or exact nickname. */
    private User find(String s) {
        s = s.trim();
        if (s.isEmpty()) return null;
        // Lookup order: exact uid, then account key, then a scan; the first match wins.
        if (st.users.containsKey(s)) return st.users.get(s);
        User u = st.byAccount(Store.account(s, ""));
        if (u != null) return u;
        // The scan takes the first user, in map order, whose nickname equals s or whose phone
        // digits end with the digits of s, the latter only when s has at least 5 digits: "12345"
        // matches a phone "+1 555 012345". Shorter numbers match nicknames only.
        for (User x : st.users.values()) if (x.nickname.equals(s) || (!x.phone.isEmpty() && x.phone.replaceAll("\\D", "").endsWith(s.replaceAll("\\D", "")) && s.replaceAll("\\D", "").length() >= 5)) return x;
        return null;
    }

    /** Stores an uploaded part; answers its absolute URL. */
    String save(Req q, String part) {
        // The client's file name, or the part name when none was sent, keeps only letters, digits,
        // dot, underscore and hyphen: "my photo.jpg" becomes "my_photo.jpg".
        String name = q.fileNames.getOrDefault(part, part).replaceAll("[^A-Za-z0-9._-]", "_");
        // The st.next() prefix keeps two uploads with the same name apart; a name left empty
        // becomes "file".
        String stored = st.next() + "_" + (name.isEmpty() ? "file" : name);
        // The bytes are kept in st.files under the stored name, which is the path after /files/ in
        // the returned URL.
        st.files.put(stored, q.files.get(part));
        return q.base() + "/files/" + stored;
    }

    /** Stores an uploaded picture: its URL and size as the image JSON of messages and favourites. */
    JsonObject image(Req q, String part) {
        int w = 0, h = 0;
        try {
            // ImageIO only measures the picture; a part it cannot read, or that is not an image,
            // is still stored and reported as 0 by 0.
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(q.files.get(part)));
            if (img != null) { w = img.getWidth(); h = img.getHeight(); }
        } catch (Exception ignored) {
        }
        String url = save(q, part);
        // One URL serves as small and large, since no thumbnail is made.
        return obj("urlsmall", url, "urllarge", url, "width", w, "height", h);
    }

    // ----- friends

    private void friends() {
        on("user/api/friendList", q -> {
            List<JsonObject> list = new ArrayList<>(); // first the two rows (no uid) that open friend requests (11) and my groups (12)
            list.add(obj("nickname", zh(q) ? "新的朋友" : "Friend requests", "userType", 11));
            list.add(obj("nickname", zh(q) ? "群聊" : "Groups", "userType", 12));
            for (Map.Entry<String, Friend> e : q.me.friends.entrySet()) {
                User u = user(e.getKey());
                // Relation entries also exist for non-friends (remarks, message settings, deleted
                // friends), so only those with the friend flag are listed.
                if (u != null && e.getValue().friend) list.add(st.login(u, q.me));
            }
            return ok(arr(list));
        });
        on("user/api/applyAddFriend", q -> {
            User to = user(q.get("fuid"));
            if (to == null) return fail(1, "This user does not exist");
            if (to == q.me) return fail(1, "You cannot add yourself");
            String content = q.get("content");
            // Any posted type, or content starting with 32 hex characters and "&", makes this a
            // greeting instead of a friend request.
            if (!q.get("type").isEmpty() || content.matches("^[0-9a-fA-F]{32}&.*")) { // a greeting
                if (st.isFriend(q.me, to.uid)) return fail(9, "You are already friends");
                // putIfAbsent keeps the first greeting text under "greet:<uid>", while a notice
                // still goes out for each greeting.
                to.requests.putIfAbsent("greet:" + q.me.uid, content);
                // The notice shows the content without the hex prefix and its "&", while the
                // stored greeting keeps them.
                notice(to, N_GREET, q.me, content.replaceFirst("^[0-9a-fA-F]{32}&", ""), null);
                return done("Sent");
            }
            String added = zh(q) ? "添加成功" : "Add success";
            // Asking again when already friends succeeds with no change and no notice.
            if (st.isFriend(q.me, to.uid)) return ok(null, added);
            // The request becomes a friendship at once when the target needs no approval (verify
            // 0) or has already asked the caller, so two crossing requests end as friends.
            if (to.verify == 0 || q.me.requests.containsKey(to.uid)) {
                makeFriends(q.me, to);
                notice(to, N_FRIEND_ADDED, q.me, "", null);
                return ok(null, added);
            }
            // put, not putIfAbsent: a repeated request replaces the earlier text and sends a new
            // notice.
            to.requests.put(q.me.uid, content);
            notice(to, N_FRIEND_REQUEST, q.me, content, null);
            return ChatServer.envelope(0, "The request was sent", "", null, null);
        });
        on("user/api/agreeAddFriend", q -> {
            User from = user(q.get("fuid"));
            if (from == null) return fail(1, "This user does not exist");
            // Accepting needs a request or greeting from that user; between existing friends it
            // succeeds again, so the call is repeatable.
            if (!q.me.requests.containsKey(from.uid) && !q.me.requests.containsKey("greet:" + from.uid) && !st.isFriend(q.me, from.uid))
                return fail(1, "This user sent no request");
            makeFriends(q.me, from);
            notice(from, N_FRIEND_ADDED, q.me, "", null);
            return done(zh(q) ? "添加成功" : "Add success");
        });
        on("user/api/deleteFriend", q -> {
            User o = user(q.get("fuid"));
            if (o == null) return fail(1, "This user does not exist");
            // Both sides lose the friend flag, but the relation entries keep their remarks, stars
            // and message settings.
            st.rel(q.me, o.uid).friend = false;
            st.rel(o, q.me.uid).friend = false;
            return done("Deleted");
        });
        on("user/api/regularMsg", q -> {
            User to = user(q.get("fuid"));
            if (to == null) return fail(1, "This user does not exist");
            if (st.isFriend(q.me, to.uid)) return fail(9, "You are already friends");
            // As the greeting path of applyAddFriend, but the notice type comes from the posted
            // type, 107 by default.
            to.requests.putIfAbsent("greet:" + q.me.uid, q.get("content"));
            notice(to, q.num("type", N_GREET), q.me, q.get("content"), null);
            return done("Sent");
        });
        on("user/api/remark", q -> {
            if (user(q.get("fuid")) == null) return fail(1, "This user does not exist");
            // The caller's relation entry for that uid holds the remark, so remarks and stars can
            // be set for any existing user, friend or not.
            st.rel(q.me, q.get("fuid")).remark = q.get("remark");
            return done("Saved");
        });
        on("user/api/setStar", q -> {
            if (user(q.get("fuid")) == null) return fail(1, "This user does not exist");
            Friend f = st.rel(q.me, q.get("fuid"));
            // Each call flips the star.
            f.star = !f.star;
            return done("");
        });
        on("User/Api/setmsg", q -> {
            if (user(q.get("fuid")) == null) return fail(1, "This user does not exist");
            // msgval decides delivery: 0 blocks that user's messages in check() and send(), 1 is
            // normal, and other values are what getsetmsglist lists; a missing msgval gives 1.
            st.rel(q.me, q.get("fuid")).msgval = q.num("msgval", 1);
            return done("Set successfully");
        });
        on("user/api/setGetmsg", q -> {
            if (user(q.get("fuid")) == null) return fail(1, "This user does not exist");
            Friend f = st.rel(q.me, q.get("fuid"));
            // Toggles between 1 and 2; any other value, 0 included, becomes 2.
            f.msgval = f.msgval == 2 ? 1 : 2;
            return done("Set successfully");
        });
        on("User/Api/getsetmsglist", q -> {
            // Users (type 1) and groups (type 2) whose setting equals msgval; asking for 1, the
            // normal setting, always gives an empty list.
            int v = q.num("msgval", 0);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Friend> e : q.me.friends.entrySet())
                if (e.getValue().msgval == v && v != 1) a.add(obj("id", e.getKey(), "type", 1));
            for (Map.Entry<String, Integer> e : q.me.groupMsg.entrySet())
                if (e.getValue() == v && v != 1) a.add(obj("id", e.getKey(), "type", 2));
            return ok(a);
        });
        on("User/Api/praise", q -> { // swipe cards: 1 = like; two likes make friends
            User o = user(q.get("puid"));
            if (o == null || o == q.me) return fail(1, "This user does not exist");
            // A missing praise value counts as a like.
            if (q.num("praise", 1) == 1) {
                q.me.liked.add(o.uid);
                q.me.disliked.remove(o.uid);
                // A like that completes a pair makes friends at once, with a notice to the other
                // user; a like between existing friends only changes the lists.
                if (o.liked.contains(q.me.uid) && !st.isFriend(q.me, o.uid)) {
                    makeFriends(q.me, o);
                    notice(o, N_FRIEND_ADDED, q.me, "", null);
                }
            } else {
                // A dislike also hides that user from near().
                q.me.disliked.add(o.uid);
                q.me.liked.remove(o.uid);
            }
            return done("");
        });
        // Matched means both liked each other; get_praise_uid_list is everyone who liked the
        // caller, liked back or not.
        on("User/Api/get_matched_list", q -> ok(people(q.me, u -> u.liked.contains(q.me.uid) && q.me.liked.contains(u.uid))));
        on("User/Api/get_praise_uid_list", q -> ok(people(q.me, u -> u.liked.contains(q.me.uid))));
    }

    private void makeFriends(User a, User b) {
        // Sets the flag on both relation entries and clears every pending request and greeting
        // between the two in both directions, so none is left to accept.
        st.rel(a, b.uid).friend = true;
        st.rel(b, a.uid).friend = true;
        a.requests.remove(b.uid);
        b.requests.remove(a.uid);
        a.requests.remove("greet:" + b.uid);
        b.requests.remove("greet:" + a.uid);
    }

    private JsonArray people(User me, Predicate<User> which) {
        JsonArray a = new JsonArray();
        // Every other user passing the test, in the Store's iteration order, shaped by
        // st.nearPerson as me sees them.
        for (User u : st.users.values()) if (u != me && which.test(u)) a.add(st.nearPerson(u, me));
        return a;
    }

    // ----- groups

    private Group member(Req q) {
        Group g = st.groups.get(q.get("sessionid"));
        // Null both for an unknown session id and for a group the caller is not in; callers answer
        // both alike.
        return g != null && g.members.containsKey(q.me.uid) ? g : null;
    }

    private void groups() {
        on("session/api/add", q -> {
            Group g = new Group();
            g.id = st.next();
            // The creator is owner and first member.
            g.owner = q.me.uid;
            g.createTime = System.currentTimeMillis();
            g.members.put(q.me.uid, new Member());
            List<String> names = new ArrayList<>(List.of(q.me.nickname));
            // Unknown ids and the creator's own are skipped; the gathered nicknames make the
            // default name, so creator "A" with members "B" and "C" gives "A、B、C".
            for (String id : q.get("uids").split(",")) {
                User u = user(id);
                if (u != null && u != q.me) { g.members.put(u.uid, new Member()); names.add(u.nickname); }
            }
            g.name = q.get("name").isEmpty() ? String.join("、", names) : q.get("name");
            st.groups.put(g.id, g);
            // Every member, the creator included, gets the creation notice as a kept message.
            tellGroup(g, q.me.nickname + " created the group");
            return ok(st.room(g, q.me), "Created");
        });
        // The used mark, set by commonsession, splits the caller's groups: 0 into userSessionList,
        // 1 into SessionList.
        on("session/api/userSessionList", q -> rooms(q, 0));
        on("session/api/SessionList", q -> rooms(q, 1));
        on("session/api/detail", q -> {
            Group g = st.groups.get(q.get("sessionid"));
            // Any logged-in user may read a group's details, member or not.
            return g == null ? fail(1, "This group does not exist") : ok(st.room(g, q.me));
        });
        on("session/api/join", q -> {
            Group g = st.groups.get(q.get("sessionid"));
            if (g == null) return fail(1, "This group does not exist");
            // putIfAbsent makes joining repeatable: only a first join is announced.
            if (g.members.putIfAbsent(q.me.uid, new Member()) == null) tellGroup(g, q.me.nickname + " joined the group");
            return ok(st.room(g, q.me));
        });
        on("session/api/remove", q -> {
            Group g = member(q);
            if (g == null) return fail(1, "You are not in this group");
            // Only the owner may remove, and not himself, since quit covers that.
            if (!g.owner.equals(q.me.uid)) return fail(1, "Only the group owner can do this");
            User u = user(q.get("fuid"));
            // The member is removed before tellGroup, so the removed user gets his own removal
            // message once and not the announcement sent to the rest.
            if (u == null || u == q.me || g.members.remove(u.uid) == null) return fail(1, "This user is not in the group");
            deliver(u, systemMessage(g, "System Notification You were removed from chat session."), true);
            tellGroup(g, u.nickname + " was removed from the group");
            return done("Removed");
        });
        on("session/api/quit", q -> {
            Group g = member(q);
            if (g == null) return fail(1, "You are not in this group");
            g.members.remove(q.me.uid);
            // The last member leaving deletes the group, with no message.
            if (g.members.isEmpty()) { st.groups.remove(g.id); return done(""); }
            // An owner who leaves hands the group to the first remaining member the members map
            // yields.
            if (g.owner.equals(q.me.uid)) g.owner = g.members.keySet().iterator().next();
            tellGroup(g, q.me.nickname + " left the group");
            return done("");
        });
        on("Session/Api/setmsg", q -> {
            if (member(q) == null) return fail(1, "You are not in this group");
            // Stored per user by session id, apart from the friend msgval.
            q.me.groupMsg.put(q.get("sessionid"), q.num("msgval", 1));
            return done("Set successfully");
        });
        on("session/api/commonsession", q -> {
            Group g = member(q);
            if (g == null) return fail(1, "You are not in this group");
            // used defaults to 0 when not posted, moving the group back to userSessionList.
            g.members.get(q.me.uid).used = q.num("used", 0);
            return done("Set successfully");
        });
    }

    /** The groups of the user whose "used" mark is {@code used}, as RoomList (its list under data and mRoomList). */
    private Object rooms(Req q, int used) {
        List<JsonObject> list = new ArrayList<>();
        for (Group g : st.groups.values()) {
            Member m = g.members.get(q.me.uid);
            if (m != null && m.used == used) list.add(st.room(g, q.me));
        }
        JsonObject o = page(list, q.num("page", 1), 20, 1);
        // The page's data array is also placed under mRoomList, so a client reading either key
        // gets the same list.
        o.add("mRoomList", o.get("data"));
        return o;
    }

    // ----- messages

    private static final Set<String> COMMON = Set.of("uid", "appkey", "version", "platform", "l", "json", "salt", "sv");

    private void messages() {
        on("Message/api/sendMessage", q -> {
            // message() builds, check() vets and send() fans out; the caller gets its message back
            // with the server's id and time.
            JsonObject m = message(q);
            Object err = check(q, m);
            if (err != null) return err;
            send(q.me, m);
            return ok(m);
        });
        // All kept messages at once, unpaged; they stay until acknowledged.
        on("message/api/getMessageReceived", q -> ok(obj("list", arr(q.me.pending.values()))));
        on("message/api/getNotifyReceived", q -> ok(obj("list", arr(q.me.notices.values()))));
        on("message/api/submitMessageReceived", q -> {
            // ids is "#"-separated and starts with "#": "#12#15" splits to "", "12", "15", so
            // element 0 is skipped. Each id is removed from messages and notices alike, since both
            // take their ids from st.next().
            String[] ids = q.get("ids").split("#");
            for (int i = 1; i < ids.length; i++) { q.me.pending.remove(ids[i]); q.me.notices.remove(ids[i]); }
            return done("");
        });
        on("message/api/deleteBurned", q -> {
            // Removes a burn-after-reading message from the caller's queue and, when fuid names a
            // user, from that user's queue too.
            String id = q.get("messageid");
            q.me.pending.remove(id);
            User o = user(q.get("fuid"));
            if (o != null) o.pending.remove(id);
            return done("");
        });
        // Call signals (typefile 128) and typing notices (typefile 14) are pushed only, never
        // kept.
        on("message/api/requestVoiceCall", q -> signal(q, 128, q.get("requeststate")));
        on("message/api/sendInputNow", q -> signal(q, 14, ""));
        on("Redpacket/Api/send_packet", q -> {
            JsonObject m = message(q);
            Object err = check(q, m);
            if (err != null) return err;
            // The amount is rounded first; !(money > 0) also refuses NaN.
            double money = Store.round(q.dbl("money"));
            int count = q.num("count", 1);
            // Every share must be at least 0.01: 0.05 for 6 people fails, since 6 × 0.01 = 0.06.
            if (!(money > 0) || count < 1 || money < count * 0.01) return fail(1, "Please enter a valid amount");
            RedPacket r = new RedPacket();
            r.id = st.next();
            r.from = q.me.uid; r.to = toId(m); r.typechat = m.get("typechat").getAsInt();
            // A private packet (typechat 100) always has one share, whatever count was posted.
            r.money = money; r.count = m.get("typechat").getAsInt() == 100 ? 1 : count; r.content = q.get("content");
            r.currency = q.get("type").isEmpty() ? "cny" : q.get("type");
            // The whole sum is taken from the sender before any share exists; when the balance is
            // short nothing is stored and no message goes out.
            if (!st.pay(q.me, null, money, 2, "Red packet")) return fail(1, "Your balance is not enough");
            double left = money;
            // Rounding aside, 1.00 for 3 with draws of 0.5: i=3 caps the draw at min(0.98, 0.667),
            // giving 0.33 and leaving 0.67; i=2 caps it at min(0.66, 0.67), giving 0.33 and
            // leaving 0.34, the last share. The cap leaves 0.01 for each share still to come, and
            // no draw exceeds twice the running average.
            for (int i = r.count; i > 1; i--) { // random shares of at least 0.01 each
                double max = left - 0.01 * (i - 1);
                double s = Math.max(0.01, Store.round(Store.RND.nextDouble() * Math.min(max, 2 * left / i)));
                r.shares.add(new double[]{s});
                left = Store.round(left - s);
            }
            // The remainder is the last share, so the shares add up to the sum; receive_packet
            // hands them out from the front.
            r.shares.add(new double[]{Store.round(left)});
            st.packets.put(r.id, r);
            // The packet id travels in the message's voice object (url is the id, time the share
            // count) and is the redid that receive_packet and get_receive_list take.
            m.add("voice", obj("url", r.id, "time", r.count));
            m.addProperty("money", Store.money(money));
            m.addProperty("count", r.count);
            send(q.me, m);
            return ok(m);
        });
        on("Redpacket/Api/transfer_message", q -> {
            JsonObject m = message(q);
            m.addProperty("typechat", 100); // a transfer goes from one user to another (the app sends 300)
            Object err = check(q, m);
            if (err != null) return err;
            User to = user(toId(m));
            if (to == null) return fail(1, "This user does not exist");
            if (!(q.dbl("money") > 0)) return fail(1, "Please enter a valid amount");
            // Pay type 4 moves the money straight to the receiver; nothing waits to be taken.
            if (!st.pay(q.me, to, q.dbl("money"), 4, "Transfer")) return fail(1, "Your balance is not enough");
            // The first entry of the sender's bills goes out as voice.url, read as the bill of
            // this transfer.
            m.add("voice", obj("url", q.me.bills.get(0).id, "time", 1));
            m.addProperty("money", Store.money(Store.round(q.dbl("money"))));
            m.addProperty("content", zh(q) ? q.me.nickname + "向" + to.nickname + "转账 ¥" + m.get("money").getAsString()
                    : q.me.nickname + " transferred ¥" + m.get("money").getAsString() + " to " + to.nickname);
            send(q.me, m);
            return ok(m);
        });
        on("Redpacket/Api/receive_packet", q -> {
            RedPacket r = st.packets.get(q.get("redid"));
            if (r == null) return fail(1, "This red packet does not exist");
            // For a private packet the two parties may take it, for a group packet the current
            // members of the group in to.
            boolean mine = r.typechat == 100 ? r.to.equals(q.me.uid) || r.from.equals(q.me.uid)
                    : st.groups.containsKey(r.to) && st.groups.get(r.to).members.containsKey(q.me.uid);
            if (!mine) return fail(1, "This red packet is not for you");
            // The sender of a private packet counts as a party above but may not take it.
            if (r.typechat == 100 && r.from.equals(q.me.uid)) return fail(1, "The red packet is waiting to be taken");
            // A second take is code 6 with the amount of the first one; an emptied packet is also
            // code 6, without data.
            if (r.taken.containsKey(q.me.uid)) return ChatServer.envelope(6, "You already took this red packet", "", obj("money", Store.money(r.taken.get(q.me.uid)[0])), null);
            if (r.shares.isEmpty()) return fail(6, "All red packets were taken");
            // Shares go out in the order they were drawn; the amount and the time in milliseconds
            // are kept for get_receive_list.
            double s = r.shares.remove(0)[0];
            r.taken.put(q.me.uid, new double[]{s, System.currentTimeMillis()});
            User from = user(r.from);
            // The share is credited here and recorded as an income bill of type 2; the sender was
            // charged when sending.
            q.me.balance = Store.round(q.me.balance + s);
            st.bill(q.me, from, 2, true, s, "Red packet", "balance");
            return ok(obj("money", Store.money(s)));
        });
        on("Redpacket/Api/get_receive_list", q -> {
            RedPacket r = st.packets.get(q.get("redid"));
            if (r == null) return fail(1, "This red packet does not exist");
            User from = user(r.from);
            double cny = PRICES.getAsJsonObject("bitcoin-cash-sv").get("cny").getAsDouble(); // amounts go out in coins, as the app reads them
            JsonArray list = new JsonArray();
            for (Map.Entry<String, double[]> e : r.taken.entrySet()) {
                User u = user(e.getKey());
                // Each amount is the CNY share divided by the coin's CNY price, with 8 decimals,
                // and time goes out in seconds: a share of 5 at a price of 50 gives "0.10000000".
                // PRICES must hold this coin with a cny value, or the route throws.
                list.add(obj("uid", e.getKey(), "rname", u == null ? "" : u.nickname, "rheadsmall", u == null ? "" : u.headsmall,
                        "money", String.format(Locale.ROOT, "%.8f", e.getValue()[0] / cny), "time", (long) e.getValue()[1] / 1000,
                        "timeStr", new java.text.SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date((long) e.getValue()[1]))));
            }
            long satoshi = Math.round(r.money / cny * 1e8); // the header reads satoshi
            // With money 10 and price 50 the total is 0.2 coin, so countmoney is "20000000".
            return ok(obj("id", r.id, "content", r.content, "countmoney", String.valueOf(satoshi), "countnum", String.valueOf(r.count),
                    "currency", r.currency, "name", from == null ? "" : from.nickname, "headsmall", from == null ? "" : from.headsmall,
                    "list", list));
        });
    }

    /** The message JSON (§5 of the contract) built from the posted fields, with a new id and time. */
    private JsonObject message(Req q) {
        JsonObject m = new JsonObject();
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            // The fields in COMMON, which every request carries, never enter the message.
            if (COMMON.contains(e.getKey())) continue;
            String k = e.getKey(), v = e.getValue();
            JsonElement j = Store.parse(v);
            // Media fields that parse as JSON objects stay nested objects; anything else, media
            // text included, stays a string, and the three type fields become numbers.
            if ((k.equals("image") || k.equals("voice") || k.equals("video") || k.equals("file")) && j != null && j.isJsonObject()) m.add(k, j);
            else if (k.equals("typechat") || k.equals("typefile") || k.equals("burning")) m.addProperty(k, q.num(k, 0));
            else m.addProperty(k, v);
        }
        // Any posted id or time is replaced: the server numbers and stamps every message.
        m.addProperty("id", st.next());
        m.addProperty("time", System.currentTimeMillis());
        // Defaults: a private chat (100) of plain text (1), with the tag equal to the new id.
        if (!m.has("typechat")) m.addProperty("typechat", 100);
        if (!m.has("typefile")) m.addProperty("typefile", 1);
        if (!m.has("tag")) m.addProperty("tag", m.get("id").getAsString());
        // fromid is always the caller, whatever was posted; display name and avatar may be posted
        // but default to the caller's profile.
        m.addProperty("fromid", q.me.uid);
        if (!m.has("fromname")) m.addProperty("fromname", q.me.nickname);
        if (!m.has("fromurl")) m.addProperty("fromurl", q.me.headsmall);
        // Without toid the nested to.id is empty.
        String toid = m.has("toid") ? m.get("toid").getAsString() : "";
        m.add("from", obj("id", q.me.uid, "name", m.get("fromname").getAsString(), "url", m.get("fromurl").getAsString()));
        m.add("to", obj("id", toid, "name", m.has("toname") ? m.get("toname").getAsString() : "", "url", m.has("tourl") ? m.get("tourl").getAsString() : ""));
        return m;
    }

    /**
     * Reads the nested to.id, which message() always sets.
     */
    private static String toId(JsonObject m) { return m.get("to").getAsJsonObject().get("id").getAsString(); }

    /**
     * Why a message may not go (null when it may), answered with the message itself: 3 = no such group or user / not in the
     * group, 7 = not friends or the receiver blocked the sender ("拒绝接收你的消息").
     */
    private Object check(Req q, JsonObject m) {
        String toid = toId(m);
        // A group message needs an existing group and a sender who is a member; friendship and
        // blocks are not checked for groups.
        if (m.get("typechat").getAsInt() == 300) {
            Group g = st.groups.get(toid);
            if (g == null) return ChatServer.envelope(3, "This group does not exist", "This group does not exist", m, null);
            if (!g.members.containsKey(q.me.uid)) return ChatServer.envelope(3, "You are not in this group", "You are not in this group", m, null);
            return null;
        }
        User to = user(toid);
        if (to == null) return ChatServer.envelope(3, "This user does not exist", "This user does not exist", m, null);
        // A message to oneself always passes.
        if (to == q.me) return null;
        if (!st.isFriend(q.me, to.uid)) return ChatServer.envelope(7, "You are not friends", "You are not friends", m, null);
        Friend f = to.friends.get(q.me.uid);
        // msgval 0 on the receiver's entry for the sender means the sender is blocked, refused
        // with code 7.
        if (f != null && f.msgval == 0) return ChatServer.envelope(7, "拒绝接收你的消息", "拒绝接收你的消息", m, null);
        return null;
    }

    /** Hands a message to its receivers: the friend, or the other members of the group (but not those who blocked the sender). */
    private void send(User from, JsonObject m) {
        String toid = toId(m);
        int type = m.get("typefile").getAsInt();
        // Typing notices (typefile 14) are pushed but not kept.
        boolean keep = type != 14;
        if (type == 7 && m.has("content")) { // withdraw: the original goes out of every receiver's queue
            String c = m.get("content").getAsString();
            // content must start with "<id>": "<345>text" removes message "345" from every user's
            // pending queue, the sender's included; the withdraw message itself is then delivered
            // and kept as usual.
            if (c.startsWith("<") && c.indexOf('>') > 0) for (User u : st.users.values()) u.pending.remove(c.substring(1, c.indexOf('>')));
        }
        List<User> to = new ArrayList<>();
        if (m.get("typechat").getAsInt() == 300) {
            // The group is looked up without a null test, so check() must have passed first; every
            // member but the sender receives the message.
            for (String id : st.groups.get(toid).members.keySet()) if (!id.equals(from.uid)) to.add(user(id));
        } else if (!toid.equals(from.uid)) to.add(user(toid));
        for (User u : to) {
            Friend f = u == null ? null : u.friends.get(from.uid);
            // The block test runs again for each receiver, so a group member who blocked the
            // sender (msgval 0) gets nothing.
            if (u != null && (f == null || f.msgval != 0)) deliver(u, m, keep);
        }
    }

    /** A message pushed to a user right away and not kept (typing notice, call signal). */
    private Object signal(Req q, int typefile, String content) {
        // The message is pushed without a kept copy, so a receiver who misses the push has nothing
        // to fetch later.
        User to = user(q.get("fuid"));
        if (to == null) return fail(1, "This user does not exist");
        JsonObject m = new JsonObject();
        m.addProperty("id", st.next());
        m.addProperty("tag", m.get("id").getAsString());
        m.addProperty("typechat", 100);
        m.addProperty("typefile", typefile);
        m.addProperty("time", System.currentTimeMillis());
        m.addProperty("content", content);
        m.addProperty("fromid", q.me.uid);
        m.addProperty("fromname", q.me.nickname);
        m.addProperty("fromurl", q.me.headsmall);
        m.addProperty("toid", to.uid);
        m.add("from", obj("id", q.me.uid, "name", q.me.nickname, "url", q.me.headsmall));
        m.add("to", obj("id", to.uid, "name", to.nickname, "url", to.headsmall));
        push.send(to.uid, m.toString());
        return done("");
    }

    // ----- moments

    private Moment moment(Req q) { return st.moments.get(q.get("fsid")); }

    private void moments() {
        on("friend/api/add", q -> {
            Moment m = new Moment();
            m.id = st.next();
            m.uid = q.me.uid;
            m.content = q.get("content");
            m.address = q.get("address");
            // An empty type is stored as "0".
            m.type = q.get("type").isEmpty() ? "0" : q.get("type");
            // A missing coordinate or price, which q.dbl gives as NaN, is stored as 0; money is
            // also clamped at 0 and rounded, and the time is kept in seconds.
            m.lng = Double.isNaN(q.dbl("lng")) ? 0 : q.dbl("lng");
            m.lat = Double.isNaN(q.dbl("lat")) ? 0 : q.dbl("lat");
            m.money = Double.isNaN(q.dbl("money")) ? 0 : Math.max(0, Store.round(q.dbl("money")));
            m.forbidForward = q.num("forbidForward", 0);
            m.createtime = System.currentTimeMillis() / 1000;
            // visible is a comma-separated list; blanks are dropped, and st.canSee applies it.
            for (String v : q.get("visible").split(",")) if (!v.trim().isEmpty()) m.visible.add(v.trim());
            // Type 17 is a repost: fsid must name an existing moment and becomes shareId.
            if (m.type.equals("17")) {
                if (moment(q) == null) return fail(1, "This moment does not exist");
                m.shareId = q.get("fsid");
            }
            for (String part : q.files.keySet()) {
                // Only parts whose names end with "picture" are pictures; each is measured by
                // image() and kept as one entry with typefile 2.
                if (!part.endsWith("picture")) continue;
                JsonObject i = image(q, part);
                m.pictures.add(obj("originUrl", i.get("urllarge"), "smallUrl", i.get("urlsmall"), "width", i.get("width"), "height", i.get("height"), "typefile", 2));
            }
            // A part named video is stored with an optional thumbimage, whose URL is empty when
            // none was sent.
            if (q.files.containsKey("video")) {
                String url = save(q, "video");
                m.video = obj("url", url, "urlsmall", q.files.containsKey("thumbimage") ? save(q, "thumbimage") : "", "videotime", q.num("videotime", 0));
            }
            st.moments.put(m.id, m);
            return done("Published");
        });
        on("friend/api/shareList", q -> {
            String fuid = q.get("fuid");
            boolean feed = fuid.isEmpty(); // the timeline = own and friends' moments; else only that user's
            List<JsonObject> list = new ArrayList<>();
            List<Moment> all = new ArrayList<>(st.moments.values());
            // st.moments' iteration order is reversed before filtering, then only moments the
            // caller may see are kept.
            Collections.reverse(all);
            for (Moment m : all)
                if (st.canSee(m, q.me) && (feed ? m.uid.equals(q.me.uid) || st.isFriend(q.me, m.uid) : m.uid.equals(fuid)))
                    list.add(st.moment(m, q.me, true));
            return page(list, q.num("page", 1), 20, 1);
        });
        on("friend/api/detail", q -> {
            Moment m = moment(q);
            // A hidden moment answers like a missing one.
            return m == null || !st.canSee(m, q.me) ? fail(1, "This moment does not exist") : ok(st.moment(m, q.me, true));
        });
        on("friend/api/search", q -> {
            // Case-insensitive search of moment text only; an empty search finds nothing.
            String s = q.get("content").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            List<Moment> all = new ArrayList<>(st.moments.values());
            Collections.reverse(all);
            for (Moment m : all)
                if (st.canSee(m, q.me) && !s.isEmpty() && m.content.toLowerCase(Locale.ROOT).contains(s)) list.add(st.moment(m, q.me, true));
            return page(list, q.num("page", 1), 20, 1);
        });
        on("friend/api/delete", q -> {
            Moment m = moment(q);
            if (m == null) return fail(1, "This moment does not exist");
            if (!m.uid.equals(q.me.uid)) return fail(1, "You can only delete your own moments");
            // Only the moment is removed; reposts keep its id as shareId, which pay_free
            // tolerates.
            st.moments.remove(m.id);
            return done("Deleted");
        });
        on("friend/api/sharePraise", q -> {
            Moment m = moment(q);
            if (m == null || !st.canSee(m, q.me)) return fail(1, "This moment does not exist");
            // A toggle: remove succeeds when the caller had praised, which unpraises silently;
            // otherwise the praise is added and the author, unless the caller, gets a notice.
            if (!m.praises.remove(q.me.uid)) {
                m.praises.add(q.me.uid);
                User a = user(m.uid);
                if (a != null && a != q.me) notice(a, N_MOMENT_PRAISE, q.me, "", m);
            }
            return done("");
        });
        on("Friend/Api/shareReply", q -> {
            Moment m = moment(q);
            if (m == null || !st.canSee(m, q.me)) return fail(1, "This moment does not exist");
            if (q.get("content").isEmpty()) return fail(1, "Please enter a comment");
            User to = user(q.get("fuid"));
            // A reply to a person needs rflag 1 and an existing fuid; otherwise it is a plain
            // comment with empty fid and fnickname, and frid defaults to "0".
            boolean reply = q.num("rflag", 0) == 1 && to != null;
            JsonObject r = obj("id", st.next(), "uid", q.me.uid, "nickname", q.me.nickname, "headsmall", q.me.headsmall,
                    "content", q.get("content"), "createtime", System.currentTimeMillis() / 1000,
                    "fid", reply ? to.uid : "", "fnickname", reply ? to.nickname : "", "frid", q.get("frid").isEmpty() ? "0" : q.get("frid"),
                    "rflag", reply ? 1 : 0);
            m.replies.add(r);
            // The author and the replied-to user each get one notice; the linked set drops a
            // duplicate when they are the same user, and the writer is never told.
            Set<User> tell = new LinkedHashSet<>();
            tell.add(user(m.uid));
            if (reply) tell.add(to);
            for (User u : tell) if (u != null && u != q.me) notice(u, N_MOMENT_REPLY, q.me, q.get("content"), m);
            return ok(obj("id", r.get("id")));
        });
        on("friend/api/deleteReply", q -> {
            Moment m = moment(q);
            if (m == null) return fail(1, "This moment does not exist");
            for (Iterator<JsonObject> it = m.replies.iterator(); it.hasNext(); ) {
                JsonObject r = it.next();
                if (r.get("id").getAsString().equals(q.get("replyid"))) {
                    // A comment may be deleted by its writer or by the moment's owner.
                    if (!r.get("uid").getAsString().equals(q.me.uid) && !m.uid.equals(q.me.uid)) return fail(1, "You cannot delete this comment");
                    it.remove();
                    return done("Deleted");
                }
            }
            return fail(1, "This comment does not exist");
        });
        on("friend/api/pay_free", q -> { // pay from the balance to see a paid moment
            Moment m = moment(q);
            if (m == null || !st.canSee(m, q.me)) return fail(1, "This moment does not exist");
            if (m.shareId != null && st.moments.containsKey(m.shareId)) m = st.moments.get(m.shareId); // a repost's price is its original's
            // Nothing is charged for a free moment, one's own, or one already paid; all answer
            // success.
            if (m.money <= 0 || m.uid.equals(q.me.uid) || m.paid.contains(q.me.uid)) return done("");
            // Pay type 3 goes to the author of the priced moment (the original, for a repost), and
            // the payer is recorded on that moment.
            if (!st.pay(q.me, user(m.uid), m.money, 3, "Moment")) return fail(1, "Your balance is not enough");
            m.paid.add(q.me.uid);
            return done("Paid");
        });
    }

    // ----- nearby

    private void nearby() {
        // nearList_v1 and nearSession read latitude/longitude, joinNear reads lat/lng with an
        // optional sex filter; each first stores the posted place, so listing also shares one's
        // place.
        on("Near/api/nearList_v1", q -> { place(q.me, q.dbl("latitude"), q.dbl("longitude")); return ok(near(q.me, "")); });
        on("Near/api/joinNear", q -> { place(q.me, q.dbl("lat"), q.dbl("lng")); return ok(near(q.me, q.get("sex"))); });
        // Without a place the user leaves others' nearby lists and gets an empty people list
        // himself.
        on("Near/api/clearLocation", q -> { q.me.lat = q.me.lng = null; return done(zh(q) ? "位置已清除" : "Your location is cleared"); });
        on("Near/api/nearSession", q -> { place(q.me, q.dbl("latitude"), q.dbl("longitude")); return ok(nearGroups(q.me, q.num("sort", 1))); });
        on("Near/api/costTop", q -> {
            List<User> list = new ArrayList<>(st.users.values());
            // Users who never spent are left out; the rest are ranked by spent, highest first, at
            // most 50.
            list.removeIf(u -> u.spent <= 0);
            list.sort((a, b) -> Double.compare(b.spent, a.spent));
            JsonArray a = new JsonArray();
            for (User u : list.subList(0, Math.min(50, list.size()))) a.add(st.nearPerson(u, q.me));
            return ok(a);
        });
        on("Near/api/nearListInfo", q -> {
            User u = user(q.get("fuid"));
            if (u == null) return fail(1, "This user does not exist");
            JsonObject o = st.nearPerson(u, q.me);
            // province and city are the raw ids from the profile.
            o.addProperty("province", u.provinceid);
            o.addProperty("city", u.cityid);
            return ok(arr(List.of(o)));
        });
    }

    private static void place(User u, double lat, double lng) {
        // Both coordinates must be numbers; otherwise the stored place stays unchanged.
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) { u.lat = lat; u.lng = lng; }
    }

    /** How far "nearby" reaches, in metres. */
    static final double NEAR_RADIUS = 100000;

    /** Other users who shared a place within the radius of mine, nearest first (optionally of one gender). */
    private JsonArray near(User me, String sex) {
        List<User> list = new ArrayList<>();
        // A caller without a place gets an empty list; users he disliked are skipped.
        if (me.lat != null)
            for (User u : st.users.values())
                if (u != me && u.lat != null && Store.distance(me.lat, me.lng, u.lat, u.lng) <= NEAR_RADIUS
                        && (sex.isEmpty() || sex.equals(u.gender)) && !me.disliked.contains(u.uid)) list.add(u);
        // Distances are computed again for sorting; only users within NEAR_RADIUS remain.
        list.sort(Comparator.comparingDouble(u -> Store.distance(me.lat, me.lng, u.lat, u.lng)));
        JsonArray a = new JsonArray();
        for (User u : list) a.add(st.nearPerson(u, me));
        return a;
    }

    /** Groups whose owner shared a place within the radius of mine: nearest first, or (sort 2) most stars first. */
    private JsonArray nearGroups(User me, int sort) {
        List<JsonObject> list = new ArrayList<>();
        for (Group g : st.groups.values()) {
            User o = user(g.owner);
            if (o == null || o.lat == null) continue;
            // A caller with no place counts as at distance 0 from every owner, so all groups whose
            // owner has a place are listed.
            double d = me.lat == null ? 0 : Store.distance(me.lat, me.lng, o.lat, o.lng);
            if (d > NEAR_RADIUS) continue;
            // distance goes out in kilometres with three decimals: 1234.6 m rounds to 1235 and
            // reads "1.235".
            list.add(obj("uid", o.uid, "sessionid", g.id, "nickname", g.name, "latitude", o.lat, "longitude", o.lng, "headsmall", o.headsmall,
                    "distance", String.valueOf(Math.round(d) / 1000.0), "starnum", Store.star(o), "countnum", g.members.size(), "balance", Store.money(o.balance)));
        }
        list.sort(Comparator.comparingDouble(o -> Double.parseDouble(o.get("distance").getAsString())));
        // List.sort is stable, so sort 2 orders by stars, highest first, and keeps equal-star
        // groups nearest first.
        if (sort == 2) list.sort(Comparator.comparingInt(o -> -o.get("starnum").getAsInt()));
        return arr(list);
    }

    // ----- money

    /** What a coin costs, by coin id and currency, as the outside price service tells it: prices.json beside this server (data). */
    static final JsonObject PRICES = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(
            Api.class.getResourceAsStream("prices.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();

    /**
     * PRICES is read once when the class loads, and the class cannot load without prices.json
     * beside it; each of its coins also gets an open route, api/v3/coins/<id>, answering
     * market_data.current_price with that coin's price object.
     */
    private void money() {
        on("Iptel/api/balance", q -> ok(obj("balance", Store.money(q.me.balance))));
        on("Coin/Api/sync_coin", q -> ok(obj("money", Store.round(q.me.balance))));
        free("Coin/Api/get_role", q -> { // the star levels (Store.star) as the app's RateBaan list
            JsonArray a = new JsonArray();
            // Index i becomes starnum i+2; LEVEL_NAMES must be at least as long as LEVEL_MONEY.
            for (int i = 0; i < Store.LEVEL_MONEY.length; i++)
                a.add(obj("money", Store.LEVEL_MONEY[i], "name", Store.LEVEL_NAMES[i][0], "ename", Store.LEVEL_NAMES[i][1], "starnum", i + 2));
            return ok(a);
        });
        on("User/Api/getInfoByAddress", q -> { // a wallet address here is the user's uid or account
            // The address is resolved by find(): uid, account, exact nickname or phone ending.
            User u = find(q.get("address"));
            return u == null ? fail(1, "No user has this address") : ok(st.login(u, q.me));
        });
        on("Redpacket/Api/transfer", q -> {
            User to = find(q.get("address"));
            if (to == null) return fail(1, "No user has this address");
            if (to == q.me) return fail(1, "You cannot transfer to yourself");
            if (!(q.dbl("money") > 0)) return fail(1, "Please enter a valid amount");
            // Pay type 1 moves the money straight to the receiver found by address.
            if (!st.pay(q.me, to, q.dbl("money"), 1, "Transfer")) return fail(1, "Your balance is not enough");
            return ok(obj("money", Store.money(Store.round(q.dbl("money"))), "balance", Store.money(q.me.balance)), "Transfer done");
        });
        on("Redpacket/api/pay_history", q -> {
            // pay_type 0 lists all bills, 1 only income, any other value only outgoings; type 0
            // keeps every bill type.
            int payType = q.num("pay_type", 0), type = q.num("type", 0);
            List<JsonObject> list = new ArrayList<>();
            for (Bill b : q.me.bills)
                if ((payType == 0 || (payType == 1) == b.income) && (type == 0 || b.type == type)) list.add(st.history(b, q.me));
            return page(list, q.num("page", 1), 20, 1);
        });
        on("Stripe/Api/get_bill", q -> {
            List<JsonObject> list = new ArrayList<>();
            // Deleted bills are hidden here only; pay_history still lists them.
            for (Bill b : q.me.bills) if (!b.deleted) list.add(st.billBean(b));
            return page(list, q.num("page", 1), 20, 1);
        });
        on("Stripe/Api/del_bill", q -> {
            // Deleting only sets the flag; an unknown id fails.
            for (Bill b : q.me.bills) if (b.id.equals(q.get("billid"))) { b.deleted = true; return done("Deleted"); }
            return fail(1, "This bill does not exist");
        });
        free("Stripe/Api/pay", q -> { // recharging is a billing service that does not run here: never paid
            // A GET, as from a browser, gets an HTML page; a POST gets code 1.
            if (q.method.equals("GET"))
                return new Html("Recharge", "<p>The payment service is not available. Nothing was paid and the balance is unchanged.</p>");
            return fail(1, "Unpaid: the payment service is not available");
        });
        // the outside price service's route of a coin (api.coingecko.com, which the app's setting "host_api.coingecko.com" points here)
        for (Map.Entry<String, JsonElement> coin : PRICES.entrySet())
            free("api/v3/coins/" + coin.getKey(), q -> obj("market_data", obj("current_price", coin.getValue())));
    }

    // ----- favourites, uploads, IP-phone contacts, stickers, pages

    private void misc() {
        on("user/api/favorite", q -> {
            // An upload replaces the posted content with its image JSON; only the first part
            // counts.
            String content = q.get("content");
            for (String part : q.files.keySet()) {
                content = image(q, part).toString();
                break;
            }
            if (content.isEmpty()) return fail(1, "Nothing to keep");
            // Without fuid the favourite is credited to the caller.
            User from = user(q.get("fuid").isEmpty() ? q.me.uid : q.get("fuid"));
            JsonElement j = Store.parse(content);
            JsonObject c = j != null && j.isJsonObject() ? j.getAsJsonObject() : new JsonObject();
            // Without a posted typefile the content's shape decides: filename gives 13, urlsmall
            // 2, videoUrl 9, url 3, anything else 1. These are the shapes upload() answers, so
            // {"url":…,"time":3} is typefile 3; text that is not a JSON object is 1.
            int typefile = c.has("typefile") ? c.get("typefile").getAsInt() : c.has("filename") || c.has("fileName") ? 13
                    : c.has("urlsmall") ? 2 : c.has("videoUrl") ? 9 : c.has("url") ? 3 : 1;
            // Newest first, since each favourite goes in at index 0.
            q.me.favorites.add(0, obj("id", Integer.parseInt(st.next()), "fuid", from == null ? "" : from.uid, "otherid", q.get("otherid"),
                    "nickname", from == null ? "" : from.nickname, "headsmall", from == null ? "" : from.headsmall,
                    "content", content, "typefile", typefile, "createtime", System.currentTimeMillis() / 1000));
            return done("Kept");
        });
        // Favourites are paged from 0, unlike the other lists.
        on("user/api/favoriteList", q -> page(q.me.favorites, q.num("page", 0), 20, 0));
        on("user/api/searchFavorite", q -> {
            String s = q.get("content").toLowerCase(Locale.ROOT);
            // classType 0 keeps every type; the text is looked for in content and in nickname.
            int type = q.num("classType", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : q.me.favorites)
                if ((type == 0 || f.get("typefile").getAsInt() == type) && (s.isEmpty() || f.get("content").getAsString().toLowerCase(Locale.ROOT).contains(s)
                        || f.get("nickname").getAsString().toLowerCase(Locale.ROOT).contains(s))) list.add(f);
            return page(list, q.num("page", 0), 20, 0);
        });
        on("user/api/deleteFavorite", q -> q.me.favorites.removeIf(f -> f.get("id").getAsString().equals(q.get("favoriteid")))
                ? done("Deleted") : fail(1, "This favourite does not exist"));
        on("user/api/gifList", q -> ok(arr(q.me.gifs)));
        on("user/api/addgif", q -> {
            if (q.get("url").isEmpty()) return fail(1, "No picture");
            q.me.gifs.add(obj("id", st.next(), "gifname", q.get("gifname"), "gifpath", q.get("url")));
            return done("Added");
        });
        on("user/api/deletegif", q -> { // ugid: the ids, separated by '
            List<String> ids = Arrays.asList(q.get("ugid").split("'"));
            // "5'9" deletes the gifs with ids 5 and 9; no match answers "Not found".
            return q.me.gifs.removeIf(g -> ids.contains(g.get("id").getAsString())) ? done("Deleted") : fail(1, "Not found");
        });
        on("User/Bell/bell_list", q -> { // the ring tones of stubs/server/bells/bells.json (the same for every type), served under /files/bells/
            JsonArray a = new JsonArray();
            try {
                for (JsonElement e : Store.parse(new String(Api.class.getResourceAsStream("/bells/bells.json").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray()) {
                    String file = e.getAsJsonObject().get("file").getAsString();
                    byte[] data = Api.class.getResourceAsStream("/bells/" + file).readAllBytes();
                    st.files.put("bells/" + file, data);
                    a.add(obj("name", e.getAsJsonObject().get("name"), "url", q.base() + "/files/bells/" + file, "sType", 0, "length", data.length));
                }
            } catch (java.io.IOException e) {
                return fail(1, "No ring tones");
            }
            return ok(a);
        });
        // the sticker packs and chat backgrounds the server offers (ChatServer.addStickerPack / addBackground)
        free("Animation/api/getcoverlist", q -> ok(arr(catalog(q, stickerPacks, "gif_cover"))));
        // getcoverlist turns only the cover into a URL, getlist the cover and the pack file.
        free("Animation/api/getlist", q -> ok(arr(catalog(q, stickerPacks, "gif_cover", "gif_location"))));
        free("animation/api/save", q -> { // a pack the user downloaded (the store sends uid and gifid only); answers the user's packs
            User u = user(q.get("uid"));
            if (u == null) return fail(1, "Please log in again");
            // Only a pack the catalog offers can be saved; the answer lists all the user's saved
            // packs.
            if (stickerPacks.stream().noneMatch(p -> p.get("id").getAsString().equals(q.get("gifid")))) return fail(1, "No such sticker pack");
            u.savedPacks.add(q.get("gifid"));
            JsonArray saved = new JsonArray();
            u.savedPacks.forEach(saved::add);
            return ok(saved);
        });
        free("bkgnd/api/getlist", q -> {
            List<JsonObject> all = catalog(q, backgrounds, "bkgnd_url", "bkgnd_url_small");
            // Ten backgrounds per call from offset start: with 25, start 20 gives items 20 to 24
            // and start 30 an empty list.
            int start = Math.min(q.num("start", 0), all.size());
            return ok(arr(all.subList(start, Math.min(start + 10, all.size()))));
        });
        free("meeting/uploads/uploads", q -> {
            if (q.method.equals("GET") && q.files.isEmpty()) return done(""); // reachability probe
            // An open route, so the probe needs no session; upload() checks q.me itself.
            return upload(q);
        });
        on("Iptel/api/ipTel", q -> ipBook(q, q.me.ipContacts));
        on("Iptel/api/ipHistory", q -> ipBook(q, q.me.ipHistory));
        // Static HTML pages, open to all, with Chinese titles when l starts with "zh".
        free("User/Api/useragreementUrl", q -> new Html(zh(q) ? "用户协议" : "User agreement",
                "<p>Use this service lawfully and respect the other users. Accounts that abuse it may be closed.</p>"));
        free("user/api/help", q -> new Html(zh(q) ? "帮助" : "Help",
                "<p>Register with your phone number or email, add friends by their account, and chat with them or in groups.</p>"));
        free("User/api/DataAndPrivacyUrl", q -> new Html(zh(q) ? "隐私" : "Data and privacy",
                "<p>This server keeps your profile, friends, messages and moments in memory only, until it stops.</p>"));
    }

    /** A chat upload: stores the parts and answers the JSON the message of that type carries. */
    private Object upload(Req q) {
        if (q.me == null) return fail(1, "Please log in again");
        int type = q.num("typefile", 0);
        // "image" wins over "file_upload" when both are posted.
        String main = q.files.containsKey("image") ? "image" : q.files.containsKey("file_upload") ? "file_upload" : null;
        if (main == null) return fail(1, "No file");
        // Any typefile but 3 (voice), 9 (video) and 13 (file), the default 0 included, is handled
        // as a picture.
        if (type != 3 && type != 9 && type != 13) return ok(image(q, main));
        String url = save(q, main);
        JsonObject o;
        switch (type) {
            case 3: o = obj("url", url, "time", q.num("voicetime", 0)); break;
            case 9: o = obj("videoUrl", url, "videoThumbUrl", q.files.containsKey("thumbimage") ? save(q, "thumbimage") : "", "videoTime", q.num("videotime", 0)); break;
            // size is the stored byte count; filename is the client's original name, empty when
            // none was sent.
            default: o = obj("url", url, "filename", q.fileNames.getOrDefault(main, ""), "size", q.files.get(main).length);
        }
        return ok(o);
    }

    /** IP-phone address book or call history: GET lists; POST with method ADD / EDIT / DEL changes it. */
    private Object ipBook(Req q, Map<String, JsonObject> book) {
        String method = q.get("method").toUpperCase(Locale.ROOT);
        // A GET, or a POST without method, lists the book 50 per page in the book map's order.
        if (q.method.equals("GET") || method.isEmpty()) return page(new ArrayList<>(book.values()), q.num("page", 1), 50, 1);
        // The method is matched by prefix after upper-casing, so "del" and "DELETE" both delete;
        // anything not DEL or EDIT adds a new entry.
        if (method.startsWith("DEL")) return book.remove(q.get("id")) != null ? ok(obj("id", q.get("id"))) : fail(1, "Not found");
        String id = method.startsWith("EDIT") ? q.get("id") : st.next();
        // EDIT needs an existing id and replaces the whole entry with the posted fields; fields
        // not posted are lost.
        if (method.startsWith("EDIT") && !book.containsKey(id)) return fail(1, "Not found");
        JsonObject o = new JsonObject();
        // Every posted field except COMMON and method is copied; the id is then set to the chosen
        // one, overriding any posted id.
        for (Map.Entry<String, String> e : q.p.entrySet()) if (!COMMON.contains(e.getKey()) && !e.getKey().equals("method")) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("id", id);
        book.put(id, o);
        return ok(obj("id", id));
    }
}
