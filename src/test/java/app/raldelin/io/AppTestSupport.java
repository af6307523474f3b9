/*
 * Helpers for Robolectric tests that drive the app against one shared ChatServer: they create
 * users over HTTP form and multipart posts, point the app's shared preferences at that server,
 * drive screens by clicks and text lookups, and wait by pumping the main looper. Every network
 * helper goes through serverUrl, so server() starts the server lazily on first use and keeps it
 * for the run. A user is a JsonObject with at least uid and appkey, which post and multipart send
 * first. Waits poll a condition for at most ten seconds and fail the test when time runs out.
 */
package app.raldelin.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.entity.Login;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.NewGroupChatActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.CaptureActivity;

import backend.ChatServer;

import com.app.base.utils.md5.ChatSecure;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: the replacement server, other users on other phones, logging in, waiting. */
public final class AppTestSupport {
    /**
     * Created once by server() and reused by every later call in the same JVM.
     */
    private static ChatServer server;
    /**
     * Counter appended to generated e-mails; only newEmail increments it.
     */
    private static int accounts;

    private AppTestSupport() {
    }

    /** The replacement back-end server (stubs/server), one for the whole test run, on free ports. */
    public static synchronized ChatServer server() {
        // The null check inside a synchronized method means concurrent first callers still share
        // one server.
        if (server == null) {
            server = ChatServer.start(0, 0);
        }
        return server;
    }

    public static String serverUrl() {
        return "http://localhost:" + server().httpPort();
    }

    /** The app's own server settings, pointed at this machine. */
    static void pointAppAtServer(Context context) {
        // commit writes synchronously, so the values are stored before this returns and the app's
        // next read sees them; both API keys get the same HTTP base, and the socket gets host and
        // port under separate keys.
        context.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).edit()
                .putString("falseapi_url_curent", serverUrl())
                .putString("false_api_fileurl_curent", serverUrl())
                .putString("socket_ip_false", "localhost")
                .putInt("socket_port", server().socketPort())
                .putString("host_api.coingecko.com", serverUrl()) // the price service (OkHttpUtils)
                .commit();
    }

    /** A new e-mail account for each call, so that tests share the server without meeting. */
    public static String newEmail() {
        // The counter keeps results distinct even if two calls see the same nanoTime.
        return "user" + System.nanoTime() + "." + (++accounts) + "@test.example";
    }

    /** Another user on another phone: registers over HTTP, names itself, and returns its login data. */
    public static JsonObject otherUser(String nickname) {
        // All such users share the password secret1.
        return register(newEmail(), "secret1", nickname);
    }

    /** Registers an account with the code the server issued, and gives it a nickname. */
    public static JsonObject register(String email, String password, String nickname) {
        // The code request must come first: the registration call reads the issued code back from
        // the server through lastCode.
        check(post(null, "user/apiother/getCode", "phone", email, "type", "0"));
        JsonObject reg = check(post(null, "User/Api/regist", "phone", email, "country_code", "", "password", password,
                "code", server().lastCode(email), "device", "test"));
        // The data object holds the new account's uid and appkey, which the nickname edit sends as
        // that user and which the caller receives.
        JsonObject user = reg.getAsJsonObject("data");
        check(post(user, "user/api/edit", "nickname", nickname));
        return user;
    }

    /** Makes two users friends over HTTP: a asks, b agrees. */
    public static void makeFriends(JsonObject a, JsonObject b) {
        // a's request is sent before b agrees, so the agreement has a request to answer; each
        // answer must have state code 0.
        check(post(a, "user/api/applyAddFriend", "fuid", b.get("uid").getAsString(), "content", "hi"));
        check(post(b, "user/api/agreeAddFriend", "fuid", a.get("uid").getAsString()));
    }

    /** A form post as that user (its uid and appkey; null = nobody), answering the server's JSON envelope. */
    public static JsonObject post(JsonObject user, String path, String... fieldsAndValues) {
        // Builds a form body with uid and appkey first when a user is given, then the pairs in
        // order, e.g. user 7 with appkey k and ("page", "1") gives uid=7&appkey=k&page=1.
        StringBuilder body = new StringBuilder();
        if (user != null) {
            body.append("uid=").append(enc(user.get("uid").getAsString()))
                    .append("&appkey=").append(enc(user.get("appkey").getAsString()));
        }
        // Reads fieldsAndValues in pairs, so its length must be even; names go in unencoded,
        // values through enc.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // The separator is added only when something precedes, so a null user with one pair
            // gives name=value with no leading ampersand.
            body.append(body.length() > 0 ? "&" : "").append(fieldsAndValues[i]).append('=').append(enc(fieldsAndValues[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws on an error status when the input stream is opened, so such
            // answers reach the catch instead of being parsed.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            // Every failure, whether network, status or JSON parsing, becomes an
            // IllegalStateException whose message is the path.
            throw new IllegalStateException(path, e);
        }
    }

    /** The answer, after asserting that its state code is 0. */
    public static JsonObject check(JsonObject answer) {
        // The assertion message is the whole answer, so a failure shows the server's state and
        // data; an answer without a state object throws NullPointerException instead.
        assertTrue(answer.toString(), answer.getAsJsonObject("state").get("code").getAsInt() == 0);
        return answer;
    }

    /**
     * Logs in through the login screen, as a user does (e-mail mode, agreement ticked), and returns the
     * intent of the screen that the login opens.
     */
    public static Intent logInThroughTheApp(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The agreement box is ticked before the login button is clicked, and each click idles the
        // loop around it.
        click(login, R.id.check_agree);
        click(login, R.id.btn_login);
        // Login finishes asynchronously; once the screen has queued a started activity, that
        // intent is taken off the queue and returned.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new user who has logged in to the app on this phone; returns its login data. */
    public static JsonObject loggedInUser(String nickname) {
        String email = newEmail();
        // The account exists on the server before the login screen is used, with the same fixed
        // password.
        JsonObject user = register(email, "secret1", nickname);
        logInThroughTheApp(email, "secret1");
        // the login made a new session: its appkey is the one the app now holds
        user.addProperty("appkey", app.raldelin.io.global.ResearchCommon.getLoginAppkey(org.robolectric.RuntimeEnvironment.getApplication()));
        return user;
    }

    /**
     * The main screen, started as the login opens it, once its push socket has logged in (messages then arrive) and
     * the login check that the socket's login starts has answered (a check in flight swallows the next one).
     */
    public static app.raldelin.io.ui.main.MainActivity mainScreenOnline() {
        app.raldelin.io.ui.main.MainActivity main = Robolectric.buildActivity(app.raldelin.io.ui.main.MainActivity.class).setup().get();
        // The private flags isLoginsuccess and doingVerifyLogin are read by reflection;
        // hasMessages(500) checks whether startService still holds a pending message with that
        // what value.
        await(() -> app.raldelin.io.service.socket.SocketManager.getIns().isAuthenticated() && (boolean) field(main, "isLoginsuccess")
                && !main.startService.hasMessages(500) && !(boolean) field(app.raldelin.io.task.TaskManager.getIns(), "doingVerifyLogin"));
        return main;
    }

    /** The value of an object's own field (also for TestApp). */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so a field declared in a
            // superclass throws and is wrapped in IllegalStateException.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks a view as a finger does (ButterKnife lets one click through per main-loop turn). */
    public static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
        // Idling afterwards runs what the click posted, so the caller sees its effects.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks what shows this text under root (a screen's or a dialog's view) as a finger does: the clickable view that
     * holds it, or its row in a list. It waits until the text shows (lists fill and lay out their rows as the loop runs).
     */
    public static void clickText(View root, String text) {
        // getRootView climbs to the top of root's window, so any view of the screen or dialog
        // works as the starting point.
        await(() -> findText(root.getRootView(), text) != null);
        View v = findText(root.getRootView(), text);
        // Climbs to the nearest clickable ancestor but stops at a direct child of an AdapterView,
        // because list rows are clicked through their list.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // A non-clickable row is clicked through its AdapterView with its position and item id,
        // which runs the list's item-click listener.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int p = list.getPositionForView(v);
            list.performItemClick(v, p, list.getItemIdAtPosition(p));
        } else {
            v.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next screen of this class that the activity started (passing over others, e.g. permission requests); null if none. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        // Each getNextStartedActivity call removes the intent from the queue, so passed-over
        // screens are consumed too and null means the queue is empty.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component never match.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Whether a shown text view under root (a screen's or a row's view) contains this text. */
    public static boolean shows(View root, String text) {
        // Matches on contains, so "Hi" is found in "Hi there"; views that are not shown are
        // skipped, and so are their children.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown TextView under v with this text, or null. */
    public static View findText(View v, String text) {
        // Unlike shows, the whole text must be equal; the first match in depth-first, child-index
        // order wins.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main loop until the condition holds; network answers arrive from other threads. */
    public static void await(BooleanSupplier done) {
        // The condition is checked before each round, so one that already holds returns without
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // A timeout fails the test through an assertion, not an exception.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the app's clock moves on with the wait
            try {
                // The real sleep gives network threads time to deliver answers, which the next
                // idle then processes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A multipart post as that user: text fields (name, value, ...) and file parts (name, file name, bytes, ...). */
    public static JsonObject multipart(JsonObject user, String path, String[] fields, Object... partFileNameBytes) {
        // A new boundary per call, made from nanoTime.
        String boundary = "----t" + System.nanoTime();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/" + path).openConnection();
            // setDoOutput alone makes HttpURLConnection send the request as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                // uid and appkey lead the text parts, so user must not be null; List.of also
                // rejects a null value in fields.
                List<String> text = new ArrayList<>(List.of("uid", user.get("uid").getAsString(), "appkey", user.get("appkey").getAsString()));
                text.addAll(List.of(fields));
                for (int i = 0; i < text.size(); i += 2) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + text.get(i) + "\"\r\n\r\n" + text.get(i + 1) + "\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
                // File parts come in triplets of name, file name and byte[] (any other third type
                // throws ClassCastException); no Content-Type is sent per part.
                for (int i = 0; i < partFileNameBytes.length; i += 3) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partFileNameBytes[i] + "\"; filename=\""
                            + partFileNameBytes[i + 1] + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write((byte[]) partFileNameBytes[i + 2]);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                // The boundary followed by -- closes the body.
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // Unlike post, this checks the state itself; an IOException, including an error
                // status, becomes IllegalStateException.
                return check(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the error dialog that a screen shows. */
    public static String shownError() {
        // Reads the latest dialog Robolectric recorded; it must hold a tv_content TextView, or
        // this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * On a code screen: waits for the code that it asked the server to issue for that account, enters it (or, right =
     * false, a code that is not it) and taps "next"; returns once the screen has opened the next one or shown a toast.
     */
    public static void enterCode(Activity screen, String account, boolean right) {
        // Polls the server until it has issued a code for the account, since the screen asks for
        // it asynchronously.
        await(() -> server().lastCode(account) != null);
        String issued = server().lastCode(account);
        ((EditText) screen.findViewById(R.id.et_code)).setText(right ? issued : issued.equals("000000") ? "111111" : "000000");
        click(screen, R.id.buy_code);
        // Either a started screen or any toast ends the wait.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    /** Lays a list out on a phone-sized screen, so that its rows are there. */
    public static void layOut(View list) {
        // measure(0, 0) passes UNSPECIFIED specs of size 0; layout then fixes the bounds at 480 by
        // 2000 pixels whatever was measured.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    // ------------------------------------ chats ------------------------------------

    /** The intent the chat tab opens a one-to-one chat with. */
    public static Intent chatWith(JsonObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chattype", 100);
        intent.putExtra("userid", user.get("uid").getAsString());
        // A nickname missing from the JSON gives an empty extra instead of throwing.
        intent.putExtra("nickname", user.get("nickname") == null ? "" : user.get("nickname").getAsString());
        return intent;
    }

    /** The one-to-one chat with a user, after the user gave the app the permissions named. */
    public static ChatActivity openChatWith(JsonObject user, String... grantedPermissions) {
        // Permissions are granted on the application before the activity is built, so its checks
        // during setup see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        return Robolectric.buildActivity(ChatActivity.class, chatWith(user)).setup().get();
    }

    /** The friend's phone sends a text: its content goes encrypted under the sender's key, as the app sends it. */
    public static void say(JsonObject from, String toId, String text) {
        // The key is derived from the sender's uid, the same derivation received applies to
        // fromid, so texts sent here come back as plain text there.
        check(post(from, "Message/api/sendMessage", "toid", toId, "typechat", "100", "typefile", "1",
                "content", ChatSecure.encrypt(text, ChatSecure.getDecryptPassword(from.get("uid").getAsString()))));
    }

    /**
     * Another phone sends a file-borne message (image 2, video 9, file 13) as the app does: the parts go to the
     * upload path, then the answered JSON goes in the message's image/video/file field.
     */
    public static JsonObject sendUpload(JsonObject from, String toId, int typefile, String field, Object... partFileNameBytes) {
        // Uploads the parts with typefile as a text field and keeps the answer's data object.
        JsonObject data = multipart(from, "meeting/uploads/uploads", new String[]{"typefile", "" + typefile}, partFileNameBytes)
                .getAsJsonObject("data");
        // The message carries empty content; the upload's data, serialized to JSON text, goes
        // under the given field name.
        check(post(from, "Message/api/sendMessage", "toid", toId, "typechat", "100", "typefile", "" + typefile,
                "content", "", field, data.toString()));
        return data;
    }

    /** The messages waiting for that user on the server (its phone has not fetched them yet). */
    public static JsonArray pending(JsonObject user) {
        // The state is checked first; only the list inside data is returned.
        return check(post(user, "message/api/getMessageReceived")).getAsJsonObject("data").getAsJsonArray("list");
    }

    /** The texts waiting for that user on the server, as its phone decrypts them. */
    public static List<String> received(JsonObject user) {
        List<String> texts = new ArrayList<>();
        // Texts keep the order of the server's list.
        for (JsonElement e : pending(user)) {
            JsonObject m = e.getAsJsonObject();
            texts.add(ChatSecure.decrypt(m.get("content").getAsString(), ChatSecure.getDecryptPassword(m.get("fromid").getAsString())));
        }
        return texts;
    }

    /** The text of a view in a row of a list. */
    public static String rowText(ListView list, int row, int id) {
        // getView with a null convertView builds a fresh row, so the list need not be laid out;
        // the id must name a TextView in that row.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    // ------------------------------------ users, groups, moments ------------------------------------

    /** A message from one user to another, as the server takes it (answering its state). */
    public static JsonObject sendAs(JsonObject from, JsonObject to) {
        // Not checked, so a test can inspect the state of a refused send; a nanoTime tag keeps
        // each message distinct.
        return post(from, "Message/api/sendMessage", "fromid", from.get("uid").getAsString(), "toid", to.get("uid").getAsString(),
                "typechat", "100", "typefile", "1", "content", "still there?", "tag", "t" + System.nanoTime());
    }

    /** A user's profile as search or a chat avatar opens it: the user's Login as the server gives it to the viewer. */
    public static ActivityController<UserDetailsActivity> profileOf(JsonObject viewer, JsonObject user) {
        // The viewer's detail request answers the data that Gson turns into a Login, which the
        // profile screen receives as its user extra.
        Login login = new Gson().fromJson(check(post(viewer, "user/api/detail", "fuid", user.get("uid").getAsString())).get("data"), Login.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("user", login);
        return Robolectric.buildActivity(UserDetailsActivity.class, intent).setup();
    }

    /** A user's friends: the friend list without its rows (no uid) that open friend requests and my groups. */
    public static JsonArray friendsOf(JsonObject user) {
        JsonArray friends = new JsonArray();
        // Rows without uid are dropped; every other row is copied unchanged and in order.
        check(post(user, "user/api/friendList")).getAsJsonArray("data").forEach(f -> { if (f.getAsJsonObject().has("uid")) friends.add(f); });
        return friends;
    }

    /** Taps the title's "more" button and the menu row at that position; returns the screen it opens (or null). */
    public static Intent menu(Activity activity, int position) {
        click(activity, R.id.right_btn);
        // The menu is the latest popup window the application recorded; its list is found by
        // lv_popup_list.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup_list);
        shadowOf(rows).performItemClick(position);
        // Null when the chosen row opened no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A group that the owner makes with these members; answers its id. */
    public static String group(JsonObject owner, String name, String... members) {
        // Members are joined by commas, e.g. ("7", "9") gives uids=7,9; the owner is not added to
        // that list here.
        return check(post(owner, "session/api/add", "uids", String.join(",", members), "name", name))
                .getAsJsonObject("data").get("groupId").getAsString();
    }

    /** The group list shown by that tab of "my groups". */
    public static RecyclerView groupList(NewGroupChatActivity groups, Class<? extends Fragment> tab) {
        for (Fragment f : groups.getSupportFragmentManager().getFragments()) {
            // The first fragment of that class wins; its view must already exist, or getView
            // returns null.
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError(tab + " not shown");
    }

    /** The first group row of a list, once the server's groups are in it. */
    public static View firstGroupRow(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // A one-element array lets the lambda store the holder, since captured locals must be
        // effectively final.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        await(() -> adapter.getData().size() > 0
                && (holder[0] = list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount())) != null);
        return holder[0].itemView;
    }

    /** What a user's moments page lists (own and friends' moments), newest first. */
    public static JsonArray feed(JsonObject user) {
        // Only page 1 is fetched.
        return check(post(user, "friend/api/shareList", "page", "1")).getAsJsonArray("data");
    }

    // ------------------------------------ places ------------------------------------

    private static int spots;

    /** A place of its own for each test (the tests share one server, and nearby reaches 100 km). */
    public static double[] spot() {
        // With spots 1 this gives latitude -70 + 3 = -67 and longitude -170 + 7 = -163; the modulo
        // keeps results within -70..69 and -170..169, so spots eventually repeat.
        spots++;
        return new double[]{-70 + spots * 3 % 140, -170 + spots * 7 % 340};
    }

    /** Where the location stand-in puts this phone, and the permission to ask for it. */
    public static void here(double lat, double lng) {
        // Both location permissions are granted, then the coordinates are stored as strings with
        // commit, so they are written before the next read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(lat)).putString("longitude", String.valueOf(lng)).commit();
    }

    /** Another user shares a place, as the swipe cards do. */
    public static void place(JsonObject user, double lat, double lng) {
        // Coordinates travel as decimal strings.
        check(post(user, "Near/api/joinNear", "lat", String.valueOf(lat), "lng", String.valueOf(lng)));
    }

    // ------------------------------------ money ------------------------------------

    /**
     * Money in a user's wallet: the server's balance (the test's own setBalance) and what the app last synced of it. The
     * app syncs its balance only after look-ups at outside wallet services that are not replaced here.
     */
    public static void funds(JsonObject user, double money) {
        // The server's balance and the app's synced copy get the same figure, so they agree when
        // the test starts.
        server().setBalance(user.get("uid").getAsString(), money);
        synced(money);
    }

    /** What the logged-in app holds as its last synced balance (CNY). */
    public static void synced(double money) {
        // Stored as text, e.g. 36 becomes "36.0".
        UserCountMsg.getIns().putRMBMoney(String.valueOf(money));
    }

    /**
     * The app started from its launcher, once it has the exchange rates it fetches there (the server's price route,
     * prices.json: a coin is 50 USD or 360 CNY, so 5 USD typed on the phone are 36 CNY).
     */
    public static void launch() {
        // Setting up the welcome screen starts the rate fetch; the wait ends once both stored
        // rates differ from "0".
        Robolectric.buildActivity(app.raldelin.io.ui.launcher.WelcomeActivity.class).setup();
        await(() -> !"0".equals(UserCountMsg.getIns().getHUCny()) && !"0".equals(UserCountMsg.getIns().getHUilv()));
    }

    public static String balance(JsonObject user) {
        // Returned as the string the server sent, without conversion.
        return check(post(user, "Iptel/api/balance")).getAsJsonObject("data").get("balance").getAsString();
    }

    // ------------------------------------ QR codes (they need Robolectric's native graphics) ------------------------------------

    /** A picture of the app's QR code of a user (or group), on white as a screen shows it; null id = no code. */
    public static File qrPicture(boolean group, String id) throws Exception {
        // The code is drawn 350 pixels square at offset 35, leaving 35 pixels of white on each
        // side of the 420-pixel picture.
        Bitmap picture = Bitmap.createBitmap(420, 420, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        if (id != null) {
            canvas.drawBitmap(FeatureFunction.create2DCode(RuntimeEnvironment.getApplication(), group, id, 350, 350), 35, 35, null);
        }
        // A nanoTime file name in the cache directory keeps pictures from different calls apart.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The scan screen, its "album" button, and the picture chosen in the gallery; answers the scan screen. */
    public static CaptureActivity scanFromAlbum(File picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The title's right text opens the album; idling lets the screen start the gallery for a
        // result.
        scan.getTitleRightText().performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(scan).getNextStartedActivityForResult().intent;
        if (gallery.filterEquals(shadowOf(scan).peekNextStartedActivity())) {
            shadowOf(scan).getNextStartedActivity(); // so that the next one is what the scan opens
        }
        // The picture returns as a file Uri, as a gallery answers; idling then lets the screen
        // decode it.
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        return scan;
    }

    private static String enc(String s) {
        try {
            // Form encoding: a space becomes +, and other characters outside letters, digits and a
            // few marks become %XX escapes of their UTF-8 bytes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
