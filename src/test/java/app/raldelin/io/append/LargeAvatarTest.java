/*
 * Follows a profile picture from upload to full-screen view. Bob uploads a picture through the
 * server's edit API, and Ann opens Bob's profile knowing only his uid. A tap on the round head
 * image must start ShowHeadImage with the large picture's address, and that screen then finishes
 * on a tap anywhere in its layout.
 */
package app.raldelin.io.append;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.multipart;
import static app.raldelin.io.AppTestSupport.otherUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's head picture, tapped on the profile, shows large; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class LargeAvatarTest {

    @Test
    public void theProfilePictureOpensLarge() {
        JsonObject bob = otherUser("Bob");
        // The upload goes through user/api/edit with no other form fields; the server's answer
        // gives the large variant under data.headlarge.
        String head = multipart(bob, "user/api/edit", new String[0], "picture", "me.png", new byte[]{1, 2, 3})
                .getAsJsonObject("data").get("headlarge").getAsString();
        loggedInUser("Ann");
        Login user = new Login();
        // Only the uid is set, so the profile has to fetch the rest of Bob's data itself.
        user.uid = bob.get("uid").getAsString(); // as a scanned code opens a profile
        UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("user", user)).setup().get();
        Intent[] open = new Intent[1];
        // The click is repeated inside await until an activity start is recorded, because the head
        // image may not open anything right after setup; the one-element array carries the intent
        // out of the lambda.
        await(() -> {
            click(profile, R.id.cv_userIcon);
            return (open[0] = shadowOf(profile).getNextStartedActivity()) != null;
        });
        assertEquals(head, open[0].getStringExtra("headlarge"));
        ShowHeadImage large = Robolectric.buildActivity(ShowHeadImage.class, open[0]).setup().get();
        // A non-null drawable shows that a picture was set, whatever its bytes are.
        assertTrue(((ImageView) large.findViewById(R.id.show_head)).getDrawable() != null);
        large.findViewById(R.id.show_head_layout).performClick();
        assertTrue(large.isFinishing());
    }
}
