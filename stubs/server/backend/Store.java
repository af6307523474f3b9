// Part of the stand-in for the app's back-end server (test code, not part of the app): its in-memory data (users, friends, messages, groups, moments, money).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/** In-memory data of the stand-in server: users, friends, groups, messages, moments, money. Guarded by the Store's own lock. */
class Store {
    static final Gson GSON = new Gson();
    static final SecureRandom RND = new SecureRandom();
    static final String SYSTEM_UID = "200000";

    long seq = 1000, nextUid = 100000;                                           // ids of messages, notices, moments, replies, bills...
    final Map<String, User> users = new LinkedHashMap<>();     // uid -> user
    final Map<String, String> codes = new HashMap<>();         // account -> last verification code issued
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, RedPacket> packets = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();         // uploaded files by stored name
    final List<JsonObject> reports = new ArrayList<>();        // complaints and feedback, kept as sent

    synchronized String next() { return String.valueOf(++seq); }

    static class User {
        String uid, account, phone = "", email = "", password, appkey = "", openfirePwd = "";
        String nickname = "", headsmall = "", headlarge = "", gender = "", sign = "", provinceid = "", cityid = "", interest = "";
        String regid = "";                                               // push token (User/Api/set_regid)
        int verify = 1;
        boolean publicAccount;                                          // a public (service) account: no login
        boolean acceptNew = true, openVoice = true, openShake = true;
        double balance, spent;
        Double lat, lng;
        final Map<String, Friend> friends = new LinkedHashMap<>();       // uid -> relation (friend or not)
        final Map<String, String> requests = new LinkedHashMap<>();      // incoming friend requests: from uid -> text
        final Map<String, Integer> groupMsg = new HashMap<>();           // group id -> msgval
        final Set<String> liked = new HashSet<>(), disliked = new HashSet<>(); // swipe cards
        final LinkedHashMap<String, JsonObject> pending = new LinkedHashMap<>(); // messages not yet acknowledged
        final LinkedHashMap<String, JsonObject> notices = new LinkedHashMap<>(); // notices not yet acknowledged
        final List<JsonObject> favorites = new ArrayList<>();
        final List<JsonObject> gifs = new ArrayList<>(); final Set<String> savedPacks = new LinkedHashSet<>(); // favourite GIFs, sticker packs downloaded
        final List<Bill> bills = new ArrayList<>();
        final Map<String, JsonObject> ipContacts = new LinkedHashMap<>(), ipHistory = new LinkedHashMap<>();
    }

    /** What a user keeps about another user: friendship, remark, star, msgval (0 black, 1 normal, 2 mute). */
    static class Friend {
        boolean friend; String remark = ""; boolean star; int msgval = 1;
    }

    static class Group {
        String id, name, owner; long createTime;
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
    }

    static class Member { int used; }

    static class Moment {
        String id, uid, content = "", address = "", type = "0", shareId; double lng, lat, money; long createtime;
        int forbidForward;
        JsonArray pictures = new JsonArray(); JsonObject video;
        final List<JsonObject> replies = new ArrayList<>();
        final LinkedHashSet<String> praises = new LinkedHashSet<>(), paid = new LinkedHashSet<>();
        final Set<String> visible = new HashSet<>();              // "-1" public, "self" only the author, else uids it is hidden from
    }

    static class RedPacket {
        String id, from, to, content, currency; int typechat, count; double money;
        final List<double[]> shares = new ArrayList<>();          // amounts still to take
        final LinkedHashMap<String, double[]> taken = new LinkedHashMap<>(); // uid -> {money, time}
    }

    /** One line of a user's money record: pay_history and the bill list read it. */
    static class Bill {
        String id, other, name, ubank, tradeNo; int type; boolean income, deleted; double money; long time;
    }

    // ----- users

    /** The account key of a phone number (area code and number, digits only) or of an email address. */
    static String account(String phone, String countryCode) {
        if (phone == null) return "";
        phone = phone.trim();
        if (phone.contains("@")) return phone.toLowerCase(Locale.ROOT);
        String d = phone.replaceAll("\\D", ""), cc = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
        if (phone.startsWith("+") || cc.isEmpty() || d.startsWith(cc)) return d;
        return cc + d;
    }

    /** The user whose account, or bound email or phone, is that account key. */
    User byAccount(String account) {
        if (account.isEmpty()) return null;
        for (User u : users.values())
            if (u.account.equals(account) || u.email.equals(account) || account(u.phone, "").equals(account)) return u;
        return null;
    }

    String issueCode(String account) {
        String code = String.format("%06d", RND.nextInt(1000000));
        codes.put(account, code);
        return code;
    }

    static String token(int len, boolean digits) {
        String chars = digits ? "0123456789" : "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(RND.nextInt(chars.length())));
        if (digits && sb.charAt(0) == '0') sb.setCharAt(0, '1');
        return sb.toString();
    }

    Friend rel(User me, String other) { return me.friends.computeIfAbsent(other, k -> new Friend()); }

    boolean isFriend(User a, String b) { Friend f = a.friends.get(b); return f != null && f.friend; }

    static String sortKey(String name) {
        if (name == null || name.isEmpty()) return "#";
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The Login JSON of {@code u} as {@code viewer} sees it; the owner also gets the session fields. */
    JsonObject login(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("name", u.nickname);
        o.addProperty("headsmall", u.headsmall);
        o.addProperty("headlarge", u.headlarge);
        o.addProperty("gender", u.gender);
        o.addProperty("sign", u.sign);
        o.addProperty("provinceid", u.provinceid);
        o.addProperty("cityid", u.cityid);
        o.addProperty("interest", u.interest);
        o.addProperty("verify", u.verify);
        o.addProperty("sort", sortKey(u.nickname));
        // the login account: the phone, else the email (UserInfoAct labels a phone with '@' as email, ModifyPwdAct
        // finds the saved account by it); neither: absent (AddActivity tests phone == null)
        if (!u.phone.isEmpty() || !u.email.isEmpty()) o.addProperty("phone", u.phone.isEmpty() ? u.email : u.phone);
        o.addProperty("email", u.email);
        o.addProperty("adress", u.uid); // the wallet address (what Redpacket/Api/transfer and getInfoByAddress take)
        if (viewer == u) {
            o.addProperty("isfriend", 0);
            o.addProperty("remark", "");
            o.addProperty("isGetMsg", 1);
            o.addProperty("isAcceptNew", u.acceptNew);
            o.addProperty("isOpenVoice", u.openVoice);
            o.addProperty("isOpenShake", u.openShake);
        } else {
            Friend f = viewer == null ? null : viewer.friends.get(u.uid);
            o.addProperty("isfriend", f != null && f.friend ? 1 : 0);
            o.addProperty("remark", f == null ? "" : f.remark);
            o.addProperty("isGetMsg", f == null || f.msgval != 2 ? 1 : 0);
            o.addProperty("userType", f != null && f.star ? 2 : 0); // 2 = a star friend (the contacts list pins these)
        }
        return o;
    }

    // ----- groups

    JsonObject room(Group g, User viewer) {
        JsonObject o = new JsonObject();
        Member me = viewer == null ? null : g.members.get(viewer.uid);
        o.addProperty("groupId", g.id);
        o.addProperty("groupName", g.name);
        o.addProperty("uid", g.owner);
        o.addProperty("groupCount", g.members.size());
        o.addProperty("createTime", g.createTime);
        o.addProperty("isjoin", me != null ? 1 : 0);
        o.addProperty("isOwner", viewer != null && viewer.uid.equals(g.owner) ? 1 : 0);
        o.addProperty("isUsed", me == null ? 0 : me.used);
        Integer mv = viewer == null ? null : viewer.groupMsg.get(g.id);
        o.addProperty("isgetmsg", mv == null || mv != 2 ? 1 : 0);
        o.addProperty("groupnickname", "");
        User owner = users.get(g.owner);
        o.addProperty("starnum", owner == null ? 0 : star(owner));
        o.addProperty("balance", owner == null ? "0" : money(owner.balance));
        JsonArray list = new JsonArray();
        for (String id : g.members.keySet()) {
            User u = users.get(id);
            if (u != null) list.add(login(u, viewer));
        }
        o.add("mUserList", list);
        return o;
    }

    // ----- moments

    JsonObject moment(Moment m, User viewer, boolean withOrigin) {
        User u = users.get(m.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("uid", m.uid);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("headsmall", u == null ? "" : u.headsmall);
        Friend f = viewer == null ? null : viewer.friends.get(m.uid);
        o.addProperty("remark", f == null ? "" : f.remark);
        o.addProperty("type", m.type);
        o.addProperty("content", m.content);
        o.addProperty("friendid", m.shareId == null ? "" : m.shareId);
        Moment s = m.shareId == null ? null : moments.get(m.shareId);
        Moment priced = s == null ? m : s; // a repost carries its original's price, and the viewer's payment of it
        o.addProperty("money", priced.money);
        o.addProperty("prepaid", viewer != null && priced.paid.contains(viewer.uid) ? 1 : 0);
        o.addProperty("isforwarding", m.forbidForward);
        o.add("picture", m.pictures.size() > 0 ? m.pictures : JsonNull.INSTANCE);
        o.add("video", m.video == null ? JsonNull.INSTANCE : m.video);
        o.addProperty("lng", m.lng);
        o.addProperty("lat", m.lat);
        o.addProperty("address", m.address);
        o.addProperty("createtime", m.createtime);
        o.addProperty("praises", m.praises.size());
        o.addProperty("replys", m.replies.size());
        o.addProperty("ispraise", viewer != null && m.praises.contains(viewer.uid) ? 1 : 0);
        JsonArray replies = new JsonArray();
        for (JsonObject r : m.replies) replies.add(r);
        o.add("replylist", replies);
        JsonArray praises = new JsonArray();
        for (String p : m.praises) {
            User pu = users.get(p);
            if (pu == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("uid", pu.uid);
            c.addProperty("nickname", pu.nickname);
            c.addProperty("headsmall", pu.headsmall);
            praises.add(c);
        }
        o.add("praiselist", praises);
        JsonArray origin = new JsonArray();
        if (withOrigin && s != null) origin.add(moment(s, viewer, false));
        o.add("friendList", origin);
        return o;
    }

    /** Who may see a moment: its author; everyone when public; else the author's friends that it is not hidden from. */
    boolean canSee(Moment m, User viewer) {
        if (viewer == null) return false;
        if (m.uid.equals(viewer.uid)) return true;
        if (m.visible.contains("self") || m.visible.contains(viewer.uid)) return false;
        return m.visible.contains("-1") || isFriend(viewer, m.uid);
    }

    // ----- money

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** The star levels: above each of these sums of money one star more (2 to 6), with its name in Chinese and English. */
    static final int[] LEVEL_MONEY = {10, 100, 1000, 5000, 10000};
    static final String[][] LEVEL_NAMES = {{"青铜", "Bronze"}, {"白银", "Silver"}, {"黄金", "Gold"}, {"铂金", "Platinum"}, {"钻石", "Diamond"}};

    /** Star level of a user from the money the user has spent (1 to 6). */
    static int star(User u) {
        int s = 1;
        for (double d : LEVEL_MONEY) if (u.spent > d) s++;
        return s;
    }

    Bill bill(User u, User other, int type, boolean income, double money, String name, String ubank) {
        Bill b = new Bill();
        b.id = next(); b.other = other == null ? null : other.uid; b.type = type; b.income = income; b.money = money;
        b.name = name; b.ubank = ubank; b.time = System.currentTimeMillis(); b.tradeNo = "T" + b.time + b.id;
        u.bills.add(0, b);
        if (!income && type != 5) u.spent += money;
        return b;
    }

    /** Moves money from one user's balance to another's (false when the payer has too little). */
    boolean pay(User from, User to, double money, int type, String name) {
        money = round(money);
        if (money <= 0 || from.balance + 1e-9 < money) return false;
        from.balance = round(from.balance - money);
        bill(from, to, type, false, money, name, "balance");
        if (to != null) {
            to.balance = round(to.balance + money);
            bill(to, from, type, true, money, name, "balance");
        }
        return true;
    }

    JsonObject history(Bill b, User me) {
        User o = b.other == null ? null : users.get(b.other);
        JsonObject j = new JsonObject();
        j.addProperty("id", b.id);
        j.addProperty("money", money(b.money));
        j.addProperty("pay_time", b.time / 1000);
        j.addProperty("type", String.valueOf(b.type));
        j.addProperty("pay_type", b.income ? "1" : "2");
        j.addProperty("remark", b.name);
        j.addProperty("currency", "cny");
        j.addProperty("fuid", b.income ? (o == null ? "" : o.uid) : me.uid);
        j.addProperty("fnickname", b.income ? (o == null ? null : o.nickname) : me.nickname);
        j.addProperty("tuid", b.income ? me.uid : (o == null ? "" : o.uid));
        j.addProperty("tnickname", b.income ? me.nickname : (o == null ? null : o.nickname));
        return j;
    }

    JsonObject billBean(Bill b) {
        JsonObject j = new JsonObject();
        j.addProperty("id", b.id);
        j.addProperty("name", b.name);
        j.addProperty("money", (b.income ? "+" : "-") + money(b.money));
        j.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(b.time)));
        j.addProperty("ubank", b.ubank);
        j.addProperty("out_trade_no", b.tradeNo);
        return j;
    }

    // ----- nearby

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** A NearPerson entry of {@code u} seen from {@code me} (distance in kilometres, as text). */
    JsonObject nearPerson(User u, User me) {
        JsonObject o = login(u, me);
        double d = me.lat == null || u.lat == null ? -1 : distance(me.lat, me.lng, u.lat, u.lng);
        o.addProperty("distance", d < 0 ? "" : String.valueOf(Math.round(d) / 1000.0));
        o.addProperty("status", isFriend(me, u.uid) ? "1" : "0");
        o.addProperty("rmbCost", money(u.spent));
        return o;
    }

    static JsonElement parse(String s) {
        try { return s == null ? null : JsonParser.parseString(s); } catch (Exception e) { return null; }
    }
}
