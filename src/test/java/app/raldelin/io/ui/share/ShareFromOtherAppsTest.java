/*
 * Tests, under Robolectric, that a text shared from another app reaches the chosen chat, and that
 * a share with no one logged in leads to the login screen. The first test sets up two friends and
 * starts the main screen online. It then has Bob write once so that Ann has exactly one chat. The
 * share is handed to the running MainActivity the way Android delivers it, and the test follows
 * each started intent through the share screen and the chat picker, picks the only chat and
 * confirms. The second test only creates MainActivity with the share intent and checks which
 * activity it starts next.
 */
package app.raldelin.io.ui.share;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.received;
import static app.raldelin.io.AppTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.R;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.service.socket.SocketManager;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Content shared from another app goes, through the chat picker, to a chat (it is sent in the background). */
@RunWith(RobolectricTestRunner.class)
public class ShareFromOtherAppsTest {

    @Test
    public void sharedTextGoesToTheChosenChat() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> SocketManager.getIns().isAuthenticated());
        // This message gives Ann exactly one chat, the single row that the picker is later awaited
        // to show.
        say(bob, ann.get("uid").getAsString(), "Hi");

        // A plain-text ACTION_SEND like another app's; the helper returns the intent that the
        // share screen starts next.
        Intent picker = shareThroughTheApp(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this"));
        assertEquals(ChooseSessionActivity.class.getName(), picker.getComponent().getClassName());
        // Built from the share screen's intent, so the picker carries the shared text along with
        // it.
        ChooseSessionActivity choose = Robolectric.buildActivity(ChooseSessionActivity.class, picker).setup().get();
        ListView list = choose.findViewById(R.id.contact_list);
        // The adapter can be set or filled after setup, so the test polls for it, and for the one
        // row from Bob's message.
        await(() -> list.getAdapter() != null && list.getCount() == 1);
        // Clicking the row view at position 0 with id 0 selects that chat, as a real tap on the
        // list would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The right text of the picker's title confirms the choice, which brings up a dialog.
        choose.getTitleRightText().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        // Sending happens in the background, so Bob's received messages are polled rather than
        // checked at once.
        await(() -> received(bob).contains("Look at this"));
    }

    @Test
    public void sharingWhileLoggedOutOpensTheLogin() {
        // Only create() runs, not setup(), so the login redirect must already happen in onCreate;
        // no user is logged in during this test.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this")).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another app's share as Android delivers it: to the running activity that declares ACTION_SEND, then its share screen. */
    private static Intent shareThroughTheApp(ActivityController<MainActivity> running, Intent share) {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the share intent through the package manager as Android would, so exactly one
        // activity, MainActivity, must declare ACTION_SEND for text/plain.
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(1, targets.size());
        assertEquals(MainActivity.class.getName(), targets.get(0).activityInfo.name);
        // newIntent delivers the share to the already running activity instead of building a new
        // one.
        MainActivity main = running.newIntent(share).get();
        Intent shareScreen = shadowOf(main).getNextStartedActivity();
        // Each getNextStartedActivity call takes one intent off the queue, so this loop discards
        // whatever MainActivity started before the share screen; it stops at null once the queue
        // is empty.
        while (shareScreen != null && !ShareOutActivity.class.getName().equals(shareScreen.getComponent().getClassName())) {
            shareScreen = shadowOf(main).getNextStartedActivity();
        }
        ShareOutActivity out = Robolectric.buildActivity(ShareOutActivity.class, shareScreen).setup().get();
        // The share screen's next started intent, which the caller expects to be the chat picker.
        return shadowOf(out).getNextStartedActivity();
    }
}
