/*
 * Exercises the main screen's background forwarding. A local broadcast carries a MessageInfo plus
 * parallel lists of recipient uids, chat types, names and head urls. The running main screen
 * receives it and sends the message to each chat. The file test checks that the server queued the
 * message for the friend with an uploaded copy of the file. The refusal test checks that a
 * non-friend gets nothing and the user sees a toast.
 */
package app.raldelin.io.ui.main;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.R;
import app.raldelin.io.entity.MessageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A screen hands the main screen a message and its chats; the main screen sends it in the background. */
@RunWith(RobolectricTestRunner.class)
public class ForwardToChatsTest {

    @Test
    public void aForwardedFileIsUploadedAndReachesTheFriend() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        // The broadcast is handled only by a live main screen, so it must be running and connected
        // before forward is called.
        mainScreenOnline();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "the plan".getBytes("UTF-8"));
        MessageInfo msg = new MessageInfo();
        // A file message carries a local path in fileUrl; the main screen must upload that file
        // before sending, since the friend can't read the sender's cache directory.
        msg.typefile = 13;
        msg.content = "[文件]";
        msg.fileUrl = file.getPath();
        msg.fileName = "plan.txt";
        forward(msg, bob);

        // A one-element array lets the lambda store what the last poll returned, because a lambda
        // can't assign a local variable.
        JsonArray[] got = new JsonArray[1];
        // Sending happens in the background; the loop ends once exactly one message is pending for
        // Bob.
        await(() -> (got[0] = pending(bob)).size() == 1);
        JsonObject sent = got[0].get(0).getAsJsonObject();
        assertEquals(13, sent.get("typefile").getAsInt());
        // The message's file url must point to a server copy with the same bytes, which proves the
        // upload happened and kept the contents.
        try (InputStream in = new URL(sent.getAsJsonObject("file").get("url").getAsString()).openStream()) {
            assertArrayEquals("the plan".getBytes("UTF-8"), in.readAllBytes());
        }
    }

    @Test
    public void aForwardToSomeoneWhoIsNoFriendIsRefused() {
        JsonObject carl = otherUser("Carl");
        loggedInUser("Ann");
        mainScreenOnline();
        MessageInfo msg = new MessageInfo();
        msg.typefile = 1;
        msg.content = "Look at this";
        forward(msg, carl);
        // The refusal toast text is read from the app's resources so the check follows the app's
        // own wording.
        String refused = RuntimeEnvironment.getApplication().getString(R.string.not_friend_string_forword);
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached Carl's pending queue, so the refusal happened before any send.
        assertTrue(pending(carl).isEmpty());
    }

    /** What the chat picker (ChooseSessionActivity) broadcasts when the user confirms. */
    private static void forward(MessageInfo msg, JsonObject to) {
        // The main screen listens for this action on LocalBroadcastManager, so a global broadcast
        // would not reach it.
        Intent intent = new Intent("edgelsschat.sendmsg.background");
        // The four lists are read by index: entry i of uids, chattypes, names and headurls
        // together describe one target chat, so they must be the same length.
        intent.putStringArrayListExtra("uids", new ArrayList<>(Arrays.asList(to.get("uid").getAsString())));
        // The chat type is passed as it stands, the same value the picker sends for a one-to-one
        // chat.
        intent.putStringArrayListExtra("chattypes", new ArrayList<>(Arrays.asList("100")));
        intent.putStringArrayListExtra("names", new ArrayList<>(Arrays.asList(to.get("nickname").getAsString())));
        intent.putStringArrayListExtra("headurls", new ArrayList<>(Arrays.asList("")));
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }
}
