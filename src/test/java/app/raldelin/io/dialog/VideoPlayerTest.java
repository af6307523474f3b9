/*
 * Tests the single-video screen. Bob uploads a video message to Ann through sendUpload, and the
 * screen is opened with a Video built from the upload's URLs. The player must end up holding a
 * local file whose bytes are exactly the uploaded ones. After that, a long press on the player's
 * texture area opens a popup menu, and its send-to-friends entry must start ChooseSessionActivity
 * with the video as a forwarded message of typefile 9.
 */
package app.raldelin.io.dialog;

import app.raldelin.io.AppTestSupport;
import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.sendUpload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.R;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Video;
import app.raldelin.io.widget.jzplayer.MyJzVideoView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A friend's video is downloaded, then played; a long press sends it on to chats. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void aVideoIsDownloadedThenPlayedAndCanBeSentOn() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        // Any bytes will do: nothing decodes the clip, and the test only compares the files byte
        // for byte.
        byte[] clip = "not really mp4".getBytes("UTF-8");
        // Sends message type 9 to Ann with two file parts, the clip and a one-byte thumbnail; the
        // reply gives the stored video and thumbnail URLs.
        JsonObject up = sendUpload(bob, ann.get("uid").getAsString(), 9, "video",
                "file_upload", "clip.mp4", clip, "thumbimage", "thumb.jpg", new byte[]{1});
        Video video = new Video(3, up.get("videoUrl").getAsString(), up.get("videoThumbUrl").getAsString());
        // as a moment's video row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSingleVideoActivity.class)
                .putExtra("video", video).putExtra("userid", bob.get("uid").getAsString()).putExtra("msgId", "1");
        ShowSingleVideoActivity player = Robolectric.buildActivity(ShowSingleVideoActivity.class, intent).setup().get();
        MyJzVideoView view = player.findViewById(R.id.jz_video);
        // Polls until the player has been given a data source.
        await(() -> view.jzDataSource != null);
        // The current URL is read as a local file path rather than the server URL, which proves
        // the video was downloaded before it was played.
        File played = new File(view.jzDataSource.getCurrentUrl().toString());
        assertArrayEquals(clip, Files.readAllBytes(played.toPath()));

        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up, so holding it long enough below makes it a long
        // press.
        view.onTouch(view.textureViewContainer, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper by two seconds, so the long-press timeout fires and the popup
        // appears.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppTestSupport.clickText(menu, player.getString(R.string.send_to_friends));
        Intent forward = shadowOf(player).getNextStartedActivity();
        assertEquals(ChooseSessionActivity.class.getName(), forward.getComponent().getClassName());
        // The forwarded message keeps the type that was given at upload.
        assertEquals(9, ((MessageInfo) forward.getSerializableExtra("forward_msg")).typefile);
    }
}
