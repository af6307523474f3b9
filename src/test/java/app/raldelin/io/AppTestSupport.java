package app.raldelin.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.ui.login.LoginActivity;

import backend.ChatServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What the job tests share: the replacement server, other users on other phones, logging in, waiting. */
public final class AppTestSupport {
    private static ChatServer server;
    private static int accounts;

    private AppTestSupport() {
    }

    /** The replacement back-end server (stubs/server), one for the whole test run, on free ports. */
    public static synchronized ChatServer server() {
        if (server == null) {
            server = ChatServer.start(0, 0);
        }
        return server;
    }

    public static String serverUrl() {
        return "http://localhost:" + server().httpPort();
    }

    /** The app's own server settings (PLAN: "The server address"), pointed at this machine. */
    static void pointAppAtServer(Context context) {
        context.getSharedPreferences("config_dev_app", Context.MODE_PRIVATE).edit()
                .putString("falseapi_url_curent", serverUrl())
                .putString("false_api_fileurl_curent", serverUrl())
                .putString("socket_ip_false", "localhost")
                .putInt("socket_port", server().socketPort())
                .commit();
    }

    /** A new e-mail account for each call, so that tests share the server without meeting. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "." + (++accounts) + "@test.example";
    }

    /** Another user on another phone: registers over HTTP, names itself, and returns its login data. */
    public static JsonObject otherUser(String nickname) {
        return register(newEmail(), "secret1", nickname);
    }

    /** Registers an account with the code the server issued, and gives it a nickname. */
    public static JsonObject register(String email, String password, String nickname) {
        check(post(null, "user/apiother/getCode", "phone", email, "type", "0"));
        JsonObject reg = check(post(null, "User/Api/regist", "phone", email, "country_code", "", "password", password,
                "code", server().lastCode(email), "device", "test"));
        JsonObject user = reg.getAsJsonObject("data");
        check(post(user, "user/api/edit", "nickname", nickname));
        return user;
    }

    /** Makes two users friends over HTTP: a asks, b agrees. */
    public static void makeFriends(JsonObject a, JsonObject b) {
        check(post(a, "user/api/applyAddFriend", "fuid", b.get("uid").getAsString(), "content", "hi"));
        check(post(b, "user/api/agreeAddFriend", "fuid", a.get("uid").getAsString()));
    }

    /** A form post as that user (its uid and appkey; null = nobody), answering the server's JSON envelope. */
    public static JsonObject post(JsonObject user, String path, String... fieldsAndValues) {
        StringBuilder body = new StringBuilder();
        if (user != null) {
            body.append("uid=").append(enc(user.get("uid").getAsString()))
                    .append("&appkey=").append(enc(user.get("appkey").getAsString()));
        }
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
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
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** The answer, after asserting that its state code is 0. */
    public static JsonObject check(JsonObject answer) {
        assertTrue(answer.toString(), answer.getAsJsonObject("state").get("code").getAsInt() == 0);
        return answer;
    }

    /**
     * Logs in through the login screen, as a user does (e-mail mode, agreement ticked), and returns the
     * intent of the screen that the login opens.
     */
    public static Intent logInThroughTheApp(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        click(login, R.id.check_agree);
        click(login, R.id.btn_login);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new user who has logged in to the app on this phone; returns its login data. */
    public static JsonObject loggedInUser(String nickname) {
        String email = newEmail();
        JsonObject user = register(email, "secret1", nickname);
        logInThroughTheApp(email, "secret1");
        // the login made a new session: its appkey is the one the app now holds
        user.addProperty("appkey", app.raldelin.io.global.ResearchCommon.getLoginAppkey(org.robolectric.RuntimeEnvironment.getApplication()));
        return user;
    }

    /** The main screen, started as the login opens it, once its push socket has logged in (messages then arrive). */
    public static app.raldelin.io.ui.main.MainActivity mainScreenOnline() {
        app.raldelin.io.ui.main.MainActivity main = Robolectric.buildActivity(app.raldelin.io.ui.main.MainActivity.class).setup().get();
        await(() -> app.raldelin.io.service.socket.SocketManager.getIns().isAuthenticated());
        return main;
    }

    /** Clicks a view as a finger does (ButterKnife lets one click through per main-loop turn). */
    public static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks what shows this text under root (a screen's or a dialog's view) as a finger does: the clickable view that
     * holds it, or its row in a list. The main loop runs a few frames first, so new lists have laid out their rows.
     */
    public static void clickText(View root, String text) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View v = findText(root.getRootView(), text);
        assertTrue("nothing shows " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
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
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Whether a shown text view under root (a screen's or a row's view) contains this text. */
    public static boolean shows(View root, String text) {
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
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
