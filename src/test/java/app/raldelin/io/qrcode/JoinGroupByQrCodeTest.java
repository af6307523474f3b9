/*
 * Scans a group QR picture from the album through CaptureActivity and checks which screen the scan
 * opens. This depends on whether the logged-in user already belongs to the group, which another
 * user created. For a non-member the test goes on through JoinRoomDetailActivity and joins. It
 * then checks the chat Intent, the server's session detail and the session list on MainActivity.
 * Native graphics mode lets the generated QR picture render as real pixels.
 */
package app.raldelin.io.qrcode;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.group;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.qrPicture;
import static app.raldelin.io.AppTestSupport.rowText;
import static app.raldelin.io.AppTestSupport.scanFromAlbum;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.JoinRoomDetailActivity;
import app.raldelin.io.R;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.main.CaptureActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A group's QR code opens its chat for a member, and the join page for anybody else. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinGroupByQrCodeTest {

    @Test
    public void aStrangerJoinsFromTheJoinPage() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        // The group holds its creator and a third user, so the logged-in user is outside it.
        String groupId = group(bob, "Trip", otherUser("Cy").get("uid").getAsString());
        CaptureActivity scan = scanFromAlbum(qrPicture(true, groupId));
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the array keeps the one the
        // lambda polled for reading below.
        await(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(JoinRoomDetailActivity.class.getName(), next[0].getComponent().getClassName());

        JoinRoomDetailActivity page = Robolectric.buildActivity(JoinRoomDetailActivity.class, next[0]).setup().get();
        TextView join = page.findViewById(R.id.room_action);
        // The page counts as loaded once the group name is filled in and the action button offers
        // to join.
        await(() -> page.getString(R.string.chat_join_group).equals(join.getText().toString())
                && "Trip".equals(((TextView) page.findViewById(R.id.room_name)).getText().toString()));
        click(page, R.id.room_action);
        // peek, not get, so the Intent is still there for the next line.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("userid"));
        // An isjoin of 1 from the server confirms the join took effect there, not only in the app.
        assertEquals(1, post(ann, "session/api/detail", "sessionid", groupId).getAsJsonObject("data").get("isjoin").getAsInt());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_layout_discover);
        ListView sessions = main.findViewById(R.id.session_list);
        // The joined group must appear as the only session once the discover tab is shown.
        await(() -> sessions.getCount() == 1);
        assertEquals("Trip", rowText(sessions, 0, R.id.session_name));
    }

    @Test
    public void aMemberGoesStraightToTheChat() throws Exception {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        // Here the logged-in user is added when the group is created, so the scan skips the join
        // page.
        String groupId = group(bob, "Trip", ann.get("uid").getAsString());
        CaptureActivity scan = scanFromAlbum(qrPicture(true, groupId));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        // A member's scan opens the chat directly, with chattype 300 and the group id as userid.
        assertEquals(300, next[0].getIntExtra("chattype", 0));
        assertEquals(groupId, next[0].getStringExtra("userid"));
    }
}
