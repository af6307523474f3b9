/*
 * Tests the hold-to-talk button in ChatActivity by dispatching touch events straight to the press
 * view and reading the prompt dialog after each step. The first test follows the prompt as the
 * finger moves up into the cancel zone and back. It then checks that neither a cancelled hold nor
 * an instant tap adds a row to the chat. The second test writes the recording file by hand and
 * holds past a second. It checks that one voice message waits for Bob, then has Bob send it back
 * and plays the reply, so its unread mark goes away.
 */
package app.raldelin.io.widget.recordbutton;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.chatWith;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Holding the voice button shows the recording prompt; sliding up turns it to cancel; a tap is too short. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordPromptTest {

    @Test
    public void thePromptFollowsTheFingerAndNothingIsSentWhenCancelledOrTooShort() {
        com.google.gson.JsonObject bob = otherUser("Bob");
        loggedInUser("Ann");
        // RECORD_AUDIO is granted before any touch, so the presses below run with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(bob)).setup().get();
        // Switches the input to voice, which makes the press view the one the touches go to.
        click(chat, R.id.chat_voice_switch);
        View press = chat.findViewById(R.id.chat_voice_press);

        // y = 10 is on the button itself; the prompt shows the text for a normal hold.
        touch(press, MotionEvent.ACTION_DOWN, 10);
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView tip = prompt.findViewById(R.id.voice_prompt_textview);
        assertTrue(prompt.isShowing());
        assertEquals(chat.getString(R.string.finger_cancle_send), tip.getText().toString());
        // y = -500 is far above the button, which switches the tip to the cancel text and shows
        // the cancel layout.
        touch(press, MotionEvent.ACTION_MOVE, -500);
        assertEquals(chat.getString(R.string.cancle_send), tip.getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.voice_layout_cancel).getVisibility());
        // Lifting the finger while in the cancel zone closes the prompt; the empty chat list
        // checked at the end shows nothing was sent.
        touch(press, MotionEvent.ACTION_UP, -500);
        assertFalse(prompt.isShowing());

        // Down and up with no wait in between, so the hold counts as too short and only a toast is
        // shown.
        touch(press, MotionEvent.ACTION_DOWN, 10);
        touch(press, MotionEvent.ACTION_UP, 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chat.getString(R.string.record_time_too_short), ShadowToast.getTextOfLatestToast());
        // Zero rows: neither the cancelled hold nor the short tap became a message.
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getCount());
    }

    /**
     * Only the AMR file header with no audio frames, just enough for the file to be an AMR file.
     */
    private static final byte[] AMR = "#!AMR\n".getBytes();

    @Test
    public void aHeldRecordingIsSentAndTheFriendsVoiceReplyPlays() throws Exception {
        com.google.gson.JsonObject bob = otherUser("Bob");
        com.google.gson.JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        mainScreenOnline();
        ChatActivity chat = openChatWith(bob, Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.chat_voice_switch);
        View press = chat.findViewById(R.id.chat_voice_press);
        touch(press, MotionEvent.ACTION_DOWN, 10);
        // voicePath is private and is read after the press, when it holds the path the recording
        // goes to.
        java.lang.reflect.Field path = ChatActivity.class.getDeclaredField("voicePath");
        path.setAccessible(true);
        // Robolectric's MediaRecorder shadow writes no audio, so the test puts the recorded bytes
        // at that path itself.
        java.nio.file.Files.write(java.nio.file.Paths.get((String) path.get(chat)), AMR); // what the microphone recorded
        // Holds for over a second, unlike the instant tap in the first test that gave the
        // too-short toast.
        Thread.sleep(1100);
        touch(press, MotionEvent.ACTION_UP, 10);
        await(() -> pending(bob).size() == 1);
        com.google.gson.JsonObject voice = pending(bob).get(0).getAsJsonObject();
        // The sent message's typefile, the same value Bob's reply below uses for a voice.
        assertEquals(3, voice.get("typefile").getAsInt());

        // Bob's phone sends the recording back, as the app sends a voice (with its bubble)
        post(bob, "Message/api/sendMessage", "toid", ann.get("uid").getAsString(), "typefile", "3", "content", "",
                "voice", voice.get("voice").toString(), "bubble", "lanse");
        ListView list = chat.findViewById(R.id.chat_list);
        // Row 0 is Ann's own voice message and row 1 is Bob's reply; the test waits until that row
        // exists and its sending spinner is no longer shown.
        await(() -> list.getChildAt(1) != null && list.getChildAt(1).findViewById(R.id.pb_sending).getVisibility() != View.VISIBLE);
        // Robolectric's MediaPlayer shadow needs media info for a data source before it will play
        // it; every source gets a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_unread_voice).getVisibility());
        // Tapping the voice icon plays the reply.
        list.getChildAt(1).findViewById(R.id.iv_voice).performClick();
        // played: the message is marked heard
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_unread_voice).getVisibility());
    }

    private static void touch(View v, int action, float y) {
        // All events share down time and event time 0, so the length of a hold comes only from the
        // real sleep between events; x is fixed at 10 and y is relative to the view, with negative
        // values above it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }
}
