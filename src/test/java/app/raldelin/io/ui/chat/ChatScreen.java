package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.post;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.raldelin.io.AppTestSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the chat-panel job tests share: a chat opened as the chat tab opens it, and a user's waiting messages. */
public final class ChatScreen {
    private ChatScreen() {
    }

    /** The one-to-one chat with a user, after the user gave the app the permissions named. */
    public static ChatActivity openWith(JsonObject user, String... grantedPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(grantedPermissions);
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("chattype", 100);
        intent.putExtra("userid", user.get("uid").getAsString());
        intent.putExtra("nickname", user.get("nickname").getAsString());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Another phone sends a file-borne message (image 2, video 9, file 13) as the app does: the parts go to the
     * upload path, then the answered JSON goes in the message's image/video/file field.
     */
    public static JsonObject sendUpload(JsonObject from, String toId, int typefile, String field, Object... partFileNameBytes) {
        JsonObject data = multipart(from, "meeting/uploads/uploads", new String[]{"typefile", "" + typefile}, partFileNameBytes)
                .getAsJsonObject("data");
        AppTestSupport.check(post(from, "Message/api/sendMessage", "toid", toId, "typechat", "100", "typefile", "" + typefile,
                "content", "", field, data.toString()));
        return data;
    }

    /** A multipart post as that user: text fields (name, value, ...) and file parts (name, file name, bytes, ...). */
    public static JsonObject multipart(JsonObject user, String path, String[] fields, Object... partFileNameBytes) {
        String boundary = "----t" + System.nanoTime();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.serverUrl() + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                List<String> text = new ArrayList<>(List.of("uid", user.get("uid").getAsString(), "appkey", user.get("appkey").getAsString()));
                text.addAll(List.of(fields));
                for (int i = 0; i < text.size(); i += 2) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + text.get(i) + "\"\r\n\r\n" + text.get(i + 1) + "\r\n").getBytes(UTF_8));
                }
                for (int i = 0; i < partFileNameBytes.length; i += 3) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partFileNameBytes[i] + "\"; filename=\""
                            + partFileNameBytes[i + 1] + "\"\r\n\r\n").getBytes(UTF_8));
                    out.write((byte[]) partFileNameBytes[i + 2]);
                    out.write("\r\n".getBytes(UTF_8));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return AppTestSupport.check(JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages waiting for that user on the server (its phone has not fetched them yet). */
    public static JsonArray pending(JsonObject user) {
        return post(user, "message/api/getMessageReceived").getAsJsonObject("data").getAsJsonArray("list");
    }
}
