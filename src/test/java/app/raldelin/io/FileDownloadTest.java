/*
 * One Robolectric test follows a file that Bob uploads to Ann, from the chat row to
 * FileLoadActivity. On that screen the same load button first downloads the file and then opens
 * it. The button's label is the only sign that the download has ended, so the test waits on it
 * before reading the file from disk and clicking again.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.sendUpload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.mine.AnimationMyStickers;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A received file is downloaded (off Wi-Fi only after asking) and then opened with another app. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Test
    public void aReceivedFileIsDownloadedAfterAskingOffWifiAndThenOpens() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        mainScreenOnline();
        // The chat is opened with storage read and write permissions, and the download later ends
        // up under AnimationMyStickers.BASE_PATH.
        ChatActivity chat = openChatWith(bob, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] plan = "the plan".getBytes("UTF-8");
        // Bob uploads the bytes as plan.pdf. 13, "file" and "file_upload" are passed as they stand
        // to make it a file message.
        sendUpload(bob, ann.get("uid").getAsString(), 13, "file", "file_upload", "plan.pdf", plan);

        ListView list = chat.findViewById(R.id.chat_list);
        // Waits until the upload shows as the chat's single row.
        await(() -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_file_container).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        FileLoadActivity file = Robolectric.buildActivity(FileLoadActivity.class, open).setup().get();
        Button load = file.findViewById(R.id.load);
        click(file, R.id.load);
        // The download asks first, and the dialog's confirm button lets it go ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        String openLabel = file.getString(R.string.open_the_view);
        // The label turns to open_the_view once the download is done. Waiting on it keeps the file
        // check below from running early.
        await(() -> openLabel.equals(load.getText().toString()));
        // The stored copy must match Bob's bytes exactly, in the filecache folder under the file's
        // own name.
        assertArrayEquals(plan, Files.readAllBytes(new File(AnimationMyStickers.BASE_PATH + "filecache", "plan.pdf").toPath()));

        // A second click on the same button now opens the file instead of loading it again, with a
        // view intent typed application/pdf.
        click(file, R.id.load);
        Intent view = shadowOf(file).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
