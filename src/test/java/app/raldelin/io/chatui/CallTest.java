/*
 * Tests that a call record in the chat both displays and places a new call. Bob sends a call
 * message with typefile 128, Ann's chat must show it as declined, and tapping it must make Ann's
 * app push a typefile 128 message back to Bob. Bob's side is played by pushesTo, which opens its
 * own connection to the test server's push socket, logs in with an AES-encrypted login line, and
 * collects every decrypted line on a background thread, so the test can wait for what Ann's app
 * sends.
 */
package app.raldelin.io.chatui;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.service.socket.utils.AESUtils;
import app.raldelin.io.ui.chat.ChatActivity;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call record shows in the chat, and tapping it asks the friend for a call again. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Test
    public void aDeclinedVideoCallShowsAndATapCallsAgain() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        String annId = ann.get("uid").getAsString(), bobId = bob.get("uid").getAsString();
        makeFriends(ann, bob);
        // Bob's socket is connected before Ann's app goes online, so no push to Bob can arrive
        // before anyone is listening.
        List<String> bobsPhone = pushesTo(bob);
        mainScreenOnline();
        // Bob's phone records the call that Ann declined
        check(post(bob, "Message/api/sendMessage", "toid", annId, "typechat", "100", "typefile", "128", "content", "video_602"));
        await(() -> new SessionTable(AbsTable.DBType.Readable).query(bobId, 100) != null);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getChildCount() == 1);
        assertEquals(chat.getString(R.string.declined),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());
        // Both permissions are granted before the tap, because a video call uses the microphone
        // and the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        list.getChildAt(0).findViewById(R.id.tv_chatcontent_framelayout).performClick();
        // Matches on the raw JSON text: a typefile 128 message from Ann's id must have reached
        // Bob's socket.
        await(() -> bobsPhone.stream().anyMatch(l -> l.contains("\"typefile\":128") && l.contains("\"fromid\":\"" + annId + "\"")));
    }

    /** Another user's phone on the push socket: it logs in as the app does, and collects the lines pushed to it. */
    static List<String> pushesTo(JsonObject user) throws Exception {
        String uid = user.get("uid").getAsString();
        // A real TCP connection to the test server's socket port, outside Robolectric's main
        // looper.
        Socket socket = new Socket("localhost", server().socketPort());
        // The login line is encrypted with the key for an empty uid, since the connection has no
        // user yet; every line after that is decrypted with the key for this user's uid. The
        // autoflushing println sends the line at once.
        new PrintWriter(socket.getOutputStream(), true).println(AESUtils.encrypt(
                "<login>" + uid + "#" + user.get("openfirePwd").getAsString() + "</login>", key("")));
        // A copy-on-write list, because the reader thread adds lines while the test thread
        // searches them.
        List<String> lines = new CopyOnWriteArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Reads until the stream ends or anything throws; the exception is swallowed, so this
        // thread never fails a test.
        new Thread(() -> {
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(AESUtils.decrypt(line, key(uid)));
                }
            } catch (Exception e) {
                // the test ended
            }
        }).start();
        // Returns only after the server answers with a bare <login> line, so the caller knows the
        // login was accepted before anything is sent to this user.
        await(() -> lines.contains("<login>"));
        return lines;
    }

    /** The protocol's key: its prefix and the user id, filled up with '3' to 32 characters. */
    private static String key(String uid) {
        // Appending 32 '3's ensures there are always at least 32 characters to cut. For uid "7"
        // the key is the prefix, then 7, then fifteen 3s; a uid longer than the room left after
        // the prefix is cut short.
        return ("YOUR_AES_KEY_PFX" + uid + "33333333333333333333333333333333").substring(0, 32);
    }
}
