/*
 * Walks the file-sending path across three screens. The chat's file button opens
 * FileClassifyActivity, which counts the files on external storage by kind. Its documents row
 * opens ShowFileListActivity, and the confirmed pick is handed back up as activity results until
 * the chat uploads it and sends Bob a file message. Each screen is built separately, so
 * openDocuments keeps the intents and the middle screen in fields, and the first test relays each
 * result by hand. The second test grants no storage permission and shows the pick being stopped on
 * the list screen.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.sendfile.ShowFileListActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick a file on the phone by its kind and send it in the chat. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {

    @Test
    public void aPickedDocumentReachesTheFriend() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        byte[] plan = "the plan".getBytes("UTF-8");
        putOnThePhone("Download/plan.pdf", plan);
        // The jpg sits on the phone to show that only the pdf counts as a document.
        putOnThePhone("DCIM/beach.jpg", new byte[]{1, 2});
        ChatActivity chat = openChatWith(bob, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShowFileListActivity list = openDocuments(chat);
        ListView files = list.findViewById(R.id.lv_send_file);
        // Only plan.pdf is listed; the image is not among the documents.
        assertEquals(1, files.getCount());
        // performItemClick needs a row view, so the adapter builds row 0 outside any layout.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Robolectric does not route results between activities built separately. So the list's
        // result goes to the kinds screen first, and that screen's result then goes to the chat.
        shadowOf(kindsScreen).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(chat).receiveResult(kindsIntent, shadowOf(kindsScreen).getResultCode(), shadowOf(kindsScreen).getResultIntent());

        JsonArray[] got = new JsonArray[1];
        // The upload and send finish asynchronously. The one-slot array lets the lambda keep the
        // last fetched list for the checks below.
        await(() -> (got[0] = pending(bob)).size() == 1);
        JsonObject file = got[0].get(0).getAsJsonObject().getAsJsonObject("file");
        assertEquals("plan.pdf", file.get("filename").getAsString());
        // The file message's url is fetched and must give back exactly the bytes put on the phone.
        try (InputStream in = new URL(file.get("url").getAsString()).openStream()) {
            assertArrayEquals(plan, in.readAllBytes());
        }
    }

    @Test
    public void withoutStoragePermissionNoFileIsPicked() throws Exception {
        JsonObject bob = otherUser("Bob");
        loggedInUser("Ann");
        putOnThePhone("Download/plan.pdf", new byte[]{1});
        // No permissions are passed, so the chat opens without storage access.
        ChatActivity chat = openChatWith(bob);
        ShowFileListActivity list = openDocuments(chat);
        ListView files = list.findViewById(R.id.lv_send_file);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_storage_check_fial), ShadowToast.getTextOfLatestToast());
        // After the refusal the list screen stays open, with no result for the chat.
        assertFalse(list.isFinishing());
    }

    /**
     * These are set by openDocuments and read by the result relay in the first test, so
     * openDocuments must run first.
     */
    private Intent kindsIntent, listIntent;
    private FileClassifyActivity kindsScreen;

    /** The chat's "file" button, then the documents found on the phone. */
    private ShowFileListActivity openDocuments(ChatActivity chat) {
        click(chat, R.id.chat_more_file);
        kindsIntent = shadowOf(chat).getNextStartedActivity();
        kindsScreen = Robolectric.buildActivity(FileClassifyActivity.class, kindsIntent).setup().get();
        TextView count = kindsScreen.findViewById(R.id.document_count);
        // The kinds screen counts files in the background; "(1)" means the scan is done and found
        // only plan.pdf.
        await(() -> "(1)".equals(count.getText().toString()));
        click(kindsScreen, R.id.document_layout);
        listIntent = shadowOf(kindsScreen).getNextStartedActivity();
        return Robolectric.buildActivity(ShowFileListActivity.class, listIntent).setup().get();
    }

    private static void putOnThePhone(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates Download or DCIM under external storage when the folder is not there yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
