/*
 * Covers UserDetailsActivity for a friend and for a stranger. It checks the button label and what
 * the button starts, adding a user whose verify setting is 0 without a request screen, saving a
 * remark through RemarkActivity, and deleting a friend from the menu. Results between activities
 * are passed by hand with receiveResult, and server state is checked through post and friendsOf
 * after each UI step. The delete test first stores a message from the friend locally, to show that
 * deleting also clears that chat and that Bob's later sends are refused.
 */
package app.raldelin.io.ui.contacts;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.friendsOf;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.menu;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.profileOf;
import static app.raldelin.io.AppTestSupport.sendAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.dialog.Confirm_Dia;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A user's profile: send message, add at once, remark, delete friend (its local chat goes too). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void friendsProfileShowsThemAndSendMessageOpensTheChat() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        UserDetailsActivity profile = profileOf(me, bob).get();
        TextView name = profile.findViewById(R.id.nickname_content);
        // The nickname arrives asynchronously, so the label is checked only after it does.
        await(() -> "Bob".equals(name.getText().toString()));
        Button button = profile.findViewById(R.id.btn_sendMsg);
        assertEquals(profile.getString(R.string.send_message), button.getText().toString());
        click(profile, R.id.btn_sendMsg);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.get("uid").getAsString(), chat.getStringExtra("userid"));
    }

    @Test
    public void strangerWhoAsksNoVerificationIsAddedAtOnce() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        // Bob turns verification off on the server before the profile loads. The button then adds
        // him directly and the screen finishes, leaving friendsOf(bob) with one entry.
        check(post(bob, "user/api/setVerify", "verify", "0"));
        UserDetailsActivity profile = profileOf(me, bob).get();
        assertEquals(profile.getString(R.string.add_friend), ((Button) profile.findViewById(R.id.btn_sendMsg)).getText().toString());
        click(profile, R.id.btn_sendMsg);
        await(profile::isFinishing);
        assertEquals(1, friendsOf(bob).size());
    }

    @Test
    public void remarkIsSavedAndShown() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        ActivityController<UserDetailsActivity> c = profileOf(me, bob);
        UserDetailsActivity profile = c.get();
        // Menu item 0 is the remark entry, as the intent's target class confirms.
        Intent remark = menu(profile, 0);
        assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
        RemarkActivity edit = Robolectric.buildActivity(RemarkActivity.class, remark).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("Bobby boss");
        edit.getTitleRightText().performClick();
        await(edit::isFinishing);
        // The profile shows the remark only after receiving the edit screen's result, delivered
        // here by hand. The server's copy is read separately from the remark field of
        // user/api/detail.
        shadowOf(profile).receiveResult(remark, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Bobby boss", ((TextView) profile.findViewById(R.id.nickname_content)).getText().toString());
        assertEquals("Bobby boss", check(post(me, "user/api/detail", "fuid", bob.get("uid").getAsString()))
                .getAsJsonObject("data").get("remark").getAsString());
    }

    @Test
    public void deletedFriendIsGoneAndTheirMessagesAreRefused() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        // The friend list is opened before the delete and kept, so the later count check proves
        // that an open list updates.
        RecyclerView contacts = Robolectric.buildActivity(AppContactsAct.class).setup().get().findViewById(R.id.recycler_view);
        await(() -> contacts.getAdapter().getItemCount() == 4);
        check(sendAs(bob, me));
        // The offline pull brings Bob's message into MessageTable; after the delete, that query
        // must return null.
        TaskManager.getIns().checkAndGetOffline(RuntimeEnvironment.getApplication());
        MessageTable messages = new MessageTable(AbsTable.DBType.Readable);
        await(() -> messages.query(bob.get("uid").getAsString(), null, 100) != null);
        UserDetailsActivity profile = profileOf(me, bob).get();
        // Item 3 opens a Confirm_Dia, and confirming it starts the delete.
        menu(profile, 3);
        ((Confirm_Dia) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_confirm).performClick();
        await(() -> contacts.getAdapter().getItemCount() == 3); // gone from the open friend list at once
        assertEquals(0, friendsOf(bob).size());
        // The profile returns to MainActivity only after a delay, so the looper is advanced one
        // second before the next started activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(profile.getString(R.string.delete_friend_success), ShadowToast.getTextOfLatestToast());
        assertNull(new UserTable(AbsTable.DBType.Readable).query(bob.get("uid").getAsString()));
        assertNull(messages.query(bob.get("uid").getAsString(), null, 100)); // none left
        // The raw answer is read without check, because this send is expected to come back with
        // state code 7.
        assertEquals(7, sendAs(bob, me).getAsJsonObject("state").get("code").getAsInt());
    }
}
