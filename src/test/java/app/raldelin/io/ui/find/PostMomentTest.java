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
import app.raldelin.io.base.BaseActivity;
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
        SendMovingActivity send = Robolectric.buildActivity(SendMovingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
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

}
