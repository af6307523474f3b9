/*
 * Posts moments from the send screen that the main screen's title button opens, and checks what
 * each friend's feed on the server holds. sendScreen grants storage, builds MainActivity, follows
 * its start to SendMovingActivity and waits for the gallery request the screen makes on opening;
 * pickPicture answers that request with a small PNG file. One test hides the post from a friend
 * through the privacy screen and its person picker. The other checks that a priced post is refused
 * without a picture and accepted once one is added, with the price converted on the server.
 */
package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.ui.contacts.AddPersonActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Post a moment with a picture from the gallery (hidden from a chosen friend); a paid one needs a picture. */
@RunWith(RobolectricTestRunner.class)
public class PostMomentTest {

    @Test
    public void postAPictureMomentHiddenFromOneFriend() throws Exception {
        JsonObject bob = otherUser("Bob"), cat = otherUser("Cat");
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann");
        makeFriends(ann, bob);
        makeFriends(ann, cat);
        // The login intent is passed to the main screen, so it starts as it would right after
        // logging in.
        SendMovingActivity send = sendScreen(logInThroughTheApp(email, "secret1"));
        assertTrue(send.findViewById(R.id.video_view).getClipToOutline()); // the video preview's corners are rounded
        // the friends the picker lists are the ones the app fetched after the login
        await(() -> new UserTable(AbsTable.DBType.Readable).query(bob.get("uid").getAsString()) != null);
        // Answers the gallery request the send screen queued on opening.
        pickPicture(send);
        ((EditText) send.findViewById(R.id.content)).setText("At the sea");

        click(send, R.id.rl_privacy); // who sees it: all friends but the chosen ones
        // The privacy screen is started for a result, so its intent is kept as the request key for
        // the result delivered later.
        Intent visibleIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        SendLoopVIsibleAct visible = Robolectric.buildActivity(SendLoopVIsibleAct.class, visibleIntent).setup().get();
        ((RecyclerView) visible.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        // Clicking the third child of the privacy list starts the person picker for a result.
        Intent pickIntent = shadowOf(visible).getNextStartedActivityForResult().intent;
        AddPersonActivity pick = Robolectric.buildActivity(AddPersonActivity.class, pickIntent).setup().get();
        clickText(pick.getWindow().getDecorView(), "Bob");
        pick.getTitleRightText().performClick();
        // Results are delivered by hand, innermost first: picker to privacy screen, then privacy
        // screen to send screen, and only then is the post sent.
        shadowOf(visible).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        visible.getTitleBar().getTextView(Gravity.RIGHT).performClick();
        shadowOf(send).receiveResult(visibleIntent, Activity.RESULT_OK, shadowOf(visible).getResultIntent());
        send.getTitleRightText().performClick();

        // Cat, who was not chosen, sees the moment with its one picture, while Bob, the chosen
        // friend, gets an empty feed.
        await(() -> feed(cat).size() == 1);
        JsonObject m = feed(cat).get(0).getAsJsonObject();
        assertEquals("At the sea", m.get("content").getAsString());
        assertEquals(1, m.getAsJsonArray("picture").size());
        assertEquals(0, feed(bob).size());
    }

    @Test
    public void aPaidMomentNeedsAPictureAndKeepsItsPrice() throws Exception {
        launch();
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        // With a null intent, the main screen is built from Robolectric's default intent instead
        // of a login's.
        SendMovingActivity send = sendScreen(null);
        ((EditText) send.findViewById(R.id.content)).setText("Worth it");
        click(send, R.id.rl_charge);
        ((EditText) send.findViewById(R.id.etMoney)).setText("3");
        send.getTitleRightText().performClick();
        // With no picture, the priced post is refused with the only_text_not_support_charge toast.
        assertEquals(send.getString(R.string.only_text_not_support_charge), ShadowToast.getTextOfLatestToast());

        pickPicture(send);
        send.getTitleRightText().performClick();
        await(() -> feed(bob).size() == 1);
        // typed in USD outside Chinese; the server keeps CNY: 3 USD at the server's rates is 21.6 CNY
        assertEquals(21.6, feed(bob).get(0).getAsJsonObject().get("money").getAsDouble(), 0.001);
        assertEquals(0, feed(bob).get(0).getAsJsonObject().get("prepaid").getAsInt());
    }

    /** The send screen as the moments tab's title button opens it (it opens the gallery at once). */
    private static SendMovingActivity sendScreen(Intent mainIntent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        click(main, R.id.imgRight);
        SendMovingActivity send = Robolectric.buildActivity(SendMovingActivity.class, nextStarted(main, SendMovingActivity.class)).setup().get();
        // The gallery request may be made after setup returns, so the test waits until it is
        // queued.
        await(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
        return send;
    }

    /** The gallery (through the picker stand-in) answers with one picture. */
    private static void pickPicture(SendMovingActivity send) throws Exception {
        // nanoTime gives each picked file its own name in the shared cache directory.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png");
        // A 4 by 3 RGB image, left all black, is written as PNG through the JVM's ImageIO, which
        // the test host provides.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Pops the oldest queued for-result request, the gallery one, and answers it with the
        // file's URI.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }
}
