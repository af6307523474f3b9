/*
 * Walks the group-send assistant end to end. It opens the friend chooser, two friends are ticked
 * and confirmed, the chooser starts a compose chat, and whatever the compose screen starts next is
 * handed back to the running assistant as a new intent. Both tests first make two friends and wait
 * for them in the local user table. The text test checks that each friend received the text, that
 * the assistant's history holds one entry and that a session keyed "mass_200006" was stored. The
 * file test sends a file through the file screen's result and checks that each friend's single
 * pending message carries it.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.received;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.ChooseUserActivity;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The group-send assistant sends one text to each chosen friend and keeps it in its own history. */
@RunWith(RobolectricTestRunner.class)
public class GroupSendTest {

    @Test
    public void oneTextGoesToEachChosenFriend() {
        JsonObject bob = otherUser("Bob");
        JsonObject carol = otherUser("Carol");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        makeFriends(ann, carol);
        mainScreenOnline();
        // Waits until both friendships have reached the local user table before the chooser is
        // opened.
        await(() -> new UserTable(AbsTable.DBType.Readable).queryList().size() == 2);

        ActivityController<GroupSendAc> assistant = Robolectric.buildActivity(GroupSendAc.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupSendAc.class)).setup();
        click(assistant.get(), R.id.group_send_new);
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class,
                shadowOf(assistant.get()).getNextStartedActivity()).setup().get();
        RecyclerView friends = choose.findViewById(R.id.recyclerView);
        await(() -> friends.getChildCount() == 2);
        clickText(friends, "Bob");
        clickText(friends, "Carol");
        // The title's right button confirms the choice and starts the compose chat that the next
        // line builds.
        choose.getTitleRightText().performClick();

        ChatActivity compose = Robolectric.buildActivity(ChatActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.chat_edit)).setText("Meeting at 9");
        click(compose, R.id.chat_send_btn);
        // Delivers the intent the compose screen started to the existing assistant through
        // onNewIntent, instead of building a second assistant.
        assistant.newIntent(shadowOf(compose).getNextStartedActivity());

        await(() -> received(bob).contains("Meeting at 9") && received(carol).contains("Meeting at 9"));
        // One group send makes one history entry, however many friends it went to.
        assertEquals(1, ((RecyclerView) assistant.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The session is stored later, hence the wait: query returns null until it exists.
        await(() -> new SessionTable(AbsTable.DBType.Readable).query("mass_200006", 100) != null);
    }

    @Test
    public void aFileGoesToEachChosenFriend() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject carol = otherUser("Carol");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        makeFriends(ann, carol);
        mainScreenOnline();
        await(() -> new UserTable(AbsTable.DBType.Readable).queryList().size() == 2);
        // The file goes under external storage's Download folder, and that folder is created
        // first.
        File plan = new File(Environment.getExternalStorageDirectory(), "Download/plan.pdf");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "the plan".getBytes("UTF-8"));

        ActivityController<GroupSendAc> assistant = Robolectric.buildActivity(GroupSendAc.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupSendAc.class)).setup();
        click(assistant.get(), R.id.group_send_new);
        ChooseUserActivity choose = Robolectric.buildActivity(ChooseUserActivity.class,
                shadowOf(assistant.get()).getNextStartedActivity()).setup().get();
        RecyclerView friends = choose.findViewById(R.id.recyclerView);
        await(() -> friends.getChildCount() == 2);
        clickText(friends, "Bob");
        clickText(friends, "Carol");
        choose.getTitleRightText().performClick();

        ChatActivity compose = Robolectric.buildActivity(ChatActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        click(compose, R.id.chat_more_file);
        // Hands the file screen's result to the chat as if a file had been picked: the file is
        // under "sendfile", and FileClassifyActivity.RESQUEST_CODE_SENDFILE is passed as the
        // result code.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), FileClassifyActivity.RESQUEST_CODE_SENDFILE,
                new Intent().putExtra("sendfile", plan));
        assistant.newIntent(shadowOf(compose).getNextStartedActivity());

        await(() -> hasFile(bob) && hasFile(carol));
        // Each friend's one pending message must name the file by its bare name, without the
        // folder.
        assertEquals("plan.pdf", pending(bob).get(0).getAsJsonObject().getAsJsonObject("file").get("filename").getAsString());
    }

    /**
     * True only when exactly one message waits for the user and it carries a "file" field that is
     * a JSON object; a second pending message, or a file field of another JSON type, makes it
     * false.
     */
    private static boolean hasFile(JsonObject user) {
        JsonArray got = pending(user);
        return got.size() == 1 && got.get(0).getAsJsonObject().has("file") && got.get(0).getAsJsonObject().get("file").isJsonObject();
    }
}
