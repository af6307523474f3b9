package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.ui.contacts.AddPersonActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonArray;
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

/** F2: post a moment with a picture from the gallery, hidden from one chosen friend. */
@RunWith(RobolectricTestRunner.class)
public class PostMomentTest {

    @Test
    public void postAPictureMomentHiddenFromOneFriend() throws Exception {
        JsonObject bob = otherUser("Bob"), cat = otherUser("Cat");
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann");
        makeFriends(ann, bob);
        makeFriends(ann, cat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        click(main, R.id.imgRight);
        SendMovingActivity send = Robolectric.buildActivity(SendMovingActivity.class, nextStarted(main, SendMovingActivity.class)).setup().get();
        await(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        ((EditText) send.findViewById(R.id.content)).setText("At the sea");

        click(send, R.id.rl_privacy);
        Intent visibleIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        SendLoopVIsibleAct visible = Robolectric.buildActivity(SendLoopVIsibleAct.class, visibleIntent).setup().get();
        ((RecyclerView) visible.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        Intent pickIntent = shadowOf(visible).getNextStartedActivityForResult().intent;
        AddPersonActivity pick = Robolectric.buildActivity(AddPersonActivity.class, pickIntent).setup().get();
        await(() -> ((RecyclerView) pick.findViewById(R.id.recyclerView)).getChildCount() == 2);
        clickText(pick.getWindow().getDecorView(), "Bob");
        pick.getTitleRightText().performClick();
        shadowOf(visible).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        visible.getTitleBar().getTextView(android.view.Gravity.RIGHT).performClick();
        shadowOf(send).receiveResult(visibleIntent, Activity.RESULT_OK, shadowOf(visible).getResultIntent());
        send.getTitleRightText().performClick();

        await(() -> post(cat, "friend/api/shareList", "page", "1").getAsJsonArray("data").size() == 1);
        JsonObject m = post(cat, "friend/api/shareList", "page", "1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("At the sea", m.get("content").getAsString());
        assertEquals(1, m.getAsJsonArray("picture").size());
        assertEquals(0, post(bob, "friend/api/shareList", "page", "1").getAsJsonArray("data").size());
    }


    @Test
    public void aPaidMomentNeedsAPictureAndKeepsItsPrice() throws Exception {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCountMsg.getIns().putHUCny("1"); // the exchange rates the app caches from an outside service (not reachable here)
        UserCountMsg.getIns().putHUilv("1");
        click(main, R.id.imgRight);
        SendMovingActivity send = Robolectric.buildActivity(SendMovingActivity.class, nextStarted(main, SendMovingActivity.class)).setup().get();
        await(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
        ((EditText) send.findViewById(R.id.content)).setText("Worth it");
        click(send, R.id.rl_charge);
        ((EditText) send.findViewById(R.id.etMoney)).setText("3");
        send.getTitleRightText().performClick();
        assertEquals(send.getString(R.string.only_text_not_support_charge), ShadowToast.getTextOfLatestToast());

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        send.getTitleRightText().performClick();
        await(() -> post(bob, "friend/api/shareList", "page", "1").getAsJsonArray("data").size() == 1);
        JsonObject m = post(bob, "friend/api/shareList", "page", "1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(3, m.get("money").getAsDouble(), 0.001);
        assertEquals(0, m.get("prepaid").getAsInt());
    }
}
