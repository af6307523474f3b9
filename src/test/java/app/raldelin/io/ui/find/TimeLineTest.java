/*
 * Covers one user's moments list, the moment detail screen, and unlocking a paid moment by paying
 * from the in-app balance, all against the test server. Users, friendships, balances and posts are
 * set up through the server API, and the app then logs in through its own login flow. Screens are
 * reached as a user reaches them: a tap records the next started intent, and that intent builds
 * the next activity. After paying, balances and the prepaid flag are read back through the API
 * with the key the app now holds, which inTheApp supplies. row and paidMoment are also used by
 * other tests in the package.
 */
package app.raldelin.io.ui.find;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.chat.ChatPaylActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One user's moments (from a friend's avatar), one moment in detail, and paying to unlock a paid moment. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineTest {

    @Test
    public void aFriendsAvatarOpensOnlyTheirMoments() {
        String email = newEmail();
        // Ann is registered rather than stored as logged in, so that she can log in through the
        // app below with this e-mail and password.
        JsonObject ann = register(email, "secret1", "Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        check(post(ann, "friend/api/add", "content", "My own walk", "visible", ""));
        check(post(bob, "friend/api/add", "content", "Bob's walk", "visible", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "My own walk"));
        // The avatar is tapped in the row that shows Bob's post, not in any row, so the list it
        // opens must be Bob's.
        row(main, "Bob's walk").findViewById(R.id.head_iv).performClick();
        Intent intent = nextStarted(main, TimeLineActivity.class);

        Activity timeline = Robolectric.buildActivity(TimeLineActivity.class, intent).setup().get();
        // (the page may show the feed it kept before its own answer comes)
        await(() -> shows(timeline.getWindow().getDecorView(), "Bob's walk") && !shows(timeline.getWindow().getDecorView(), "My own walk"));
    }

    @Test
    public void aMomentOpensInDetailFromItsId() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        check(post(bob, "friend/api/add", "content", "Snow at last", "visible", ""));
        // Ann's feed holds only Bob's one moment here, so index 0 is its id.
        String id = feed(ann).get(0).getAsJsonObject().get("id").getAsString();
        String uid = bob.get("uid").getAsString();
        TimeLineDetailAct detail = Robolectric.buildActivity(TimeLineDetailAct.class, new Intent().putExtra("shareId", id).putExtra("shareUid", uid)).setup().get();
        await(() -> shows(detail.getWindow().getDecorView(), "Snow at last"));
        assertEquals(uid, detail.getSupportFragmentManager().getFragments().get(0).getArguments().getString("shareUid")); // as the moments list names it
    }

    @Test
    public void payingFromTheBalanceUnlocksAPaidMoment() throws Exception {
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        String id = paidMoment(bob, "2");
        // Ann starts with 5, and the moment costs 2.
        server().setBalance(ann.get("uid").getAsString(), 5);
        ChatPaylActivity pay = payScreen(email);
        assertEquals("0.28", ((EditText) pay.findViewById(R.id.moeny)).getText().toString()); // 2 CNY in USD
        click(pay, R.id.tvPay);

        // The pay screen finishes whether or not the payment goes through (the next test waits on
        // the same thing), so the result code and the balances show success, not the finish
        // itself.
        await(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(id, shadowOf(pay).getResultIntent().getStringExtra("dataId"));
        JsonObject me = inTheApp(ann);
        // Ann's 5 minus the price of 2 leaves 3.00; Bob, who started with nothing, receives the 2.
        assertEquals("3.00", balance(me));
        assertEquals("2.00", balance(bob));
        // The detail is asked for with the key the app holds; a prepaid of 1 is what paying is
        // expected to set.
        assertEquals(1, check(post(me, "friend/api/detail", "fsid", id)).getAsJsonObject("data").get("prepaid").getAsInt());
    }

    @Test
    public void aBalanceTooSmallDoesNotUnlock() throws Exception {
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        paidMoment(bob, "2");
        // A balance of 1 is below the price of 2, so the payment must fail.
        server().setBalance(ann.get("uid").getAsString(), 1);
        ChatPaylActivity pay = payScreen(email);
        click(pay, R.id.tvPay);

        await(pay::isFinishing);
        assertEquals("Your balance is not enough", ShadowToast.getTextOfLatestToast());
        // Bob had no balance and still has none, so no money moved.
        assertEquals("0.00", balance(bob));
    }

    @Test
    public void payingForARepostOfAPaidMomentPaysTheOriginal() throws Exception {
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann"), bob = otherUser("Bob"), cat = otherUser("Cat");
        makeFriends(ann, bob);
        makeFriends(ann, cat);
        String id = paidMoment(bob, "2");
        // Cat's post has type 17 and points at Bob's paid moment through fsid, which makes it a
        // repost of that moment.
        check(post(cat, "friend/api/add", "content", "Worth a second look", "visible", "", "type", "17", "fsid", id));
        server().setBalance(ann.get("uid").getAsString(), 5);
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Worth a second look"));
        View lock = row(main, "Worth a second look").findViewById(R.id.imgUnlock);
        // The repost shows the lock of the moment it reposts, even though Cat set no price.
        assertTrue(lock.isShown());
        lock.performClick();
        ChatPaylActivity pay = Robolectric.buildActivity(ChatPaylActivity.class, nextStarted(main, ChatPaylActivity.class)).setup().get();
        click(pay, R.id.tvPay);

        await(pay::isFinishing);
        // The 2 go to Bob, the author of the original, not to Cat, who reposted it.
        assertEquals("2.00", balance(bob));
        JsonArray seen = feed(inTheApp(ann));
        // Ann's feed holds Bob's paid moment and Cat's repost, and one payment must unlock both.
        assertEquals(2, seen.size());
        for (JsonElement m : seen) assertEquals(1, m.getAsJsonObject().get("prepaid").getAsInt()); // the repost and its original
    }

    /** The user as the app logged in holds it (logging in gives a new key). */
    private static JsonObject inTheApp(JsonObject user) {
        // A new object is built: the key is read from what the app stored at its login, because
        // the key that register returned is no longer the one the app uses.
        JsonObject me = new JsonObject();
        me.add("uid", user.get("uid"));
        me.addProperty("appkey", ResearchCommon.getLoginAppkey(RuntimeEnvironment.getApplication()));
        return me;
    }

    /** Ann logs in and taps the lock of Bob's paid moment in her feed. */
    private static ChatPaylActivity payScreen(String email) {
        launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        // The feed loads after the screen is set up, so the wait runs until the lock exists and is
        // shown. findViewById returns the first lock in the tree, and here only Bob's paid moment
        // is in Ann's feed.
        await(() -> main.findViewById(R.id.imgUnlock) != null && main.findViewById(R.id.imgUnlock).isShown());
        click(main, R.id.imgUnlock);
        return Robolectric.buildActivity(ChatPaylActivity.class, nextStarted(main, ChatPaylActivity.class)).setup().get();
    }

    /** The row of a list on this screen that shows the text. */
    static View row(Activity a, String text) {
        // Only the rows the RecyclerView has attached are searched, so a row that is not laid out
        // or is scrolled off is not found, and the AssertionError below is thrown.
        RecyclerView list = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A moment with one picture and a price, posted as the app posts it (multipart), answering its id. */
    static String paidMoment(JsonObject user, String money) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 3 RGB image is encoded as PNG in memory to fill the picture part of the
        // upload.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        multipart(user, "friend/api/add", new String[]{"content", "Paid view", "visible", "", "money", money}, "0picture", "a.png", png.toByteArray());
        // The feed is newest first, so index 0 is the moment just posted, as long as nobody in the
        // user's feed posted after it.
        return feed(user).get(0).getAsJsonObject().get("id").getAsString();
    }
}
