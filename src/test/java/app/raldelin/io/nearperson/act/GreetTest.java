/*
 * Exercises greeting a nearby user end to end against the test server. The logged-in user opens
 * another user's profile as the nearby list would, sends a greeting from NearPersonSendHello, and
 * the recipient's notice list is read back through post and check. helloScreen shares this
 * profile-to-greeting path between the first two tests. The third test runs the other way round:
 * the other user asks to be a friend, the logged-in user accepts from the new-friends screen, and
 * the server's friend list confirms it.
 */
package app.raldelin.io.nearperson.act;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.NewFriendsActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Greet a person found nearby; the greeted person sees the greeting and adds the greeter. */
@RunWith(RobolectricTestRunner.class)
public class GreetTest {

    @Test
    public void greetSomeoneFoundNearby() {
        loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        NearPersonSendHello hello = helloScreen(bob);
        ((EditText) hello.findViewById(R.id.send_hello_edittext)).setText("Hi from the park");
        hello.getTitleRightText().performClick();

        // Waiting for the screen to finish before querying the server keeps the notice read from
        // racing the send.
        await(hello::isFinishing);
        // The first notice in the recipient's received list must be the greeting, with type 107
        // and exactly the text typed.
        JsonObject notice = check(post(bob, "message/api/getNotifyReceived")).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(107, notice.get("type").getAsInt());
        assertEquals("Hi from the park", notice.get("content").getAsString());
    }

    @Test
    public void anEmptyGreetingIsNotSent() {
        loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        NearPersonSendHello hello = helloScreen(bob);
        ((EditText) hello.findViewById(R.id.send_hello_edittext)).setText("");
        hello.getTitleRightText().performClick();

        assertEquals(hello.getString(R.string.info_cannot_empty), ShadowToast.getTextOfLatestToast());
        // The server-side list stays empty, so nothing reached the server after the empty-text
        // toast.
        assertEquals(0, check(post(bob, "message/api/getNotifyReceived")).getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void theGreetedPersonAddsTheGreeter() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        double[] spot = spot();
        // The other user is offset by 0.01 in the first coordinate from the spot reported as here;
        // the greeting screen below shows this distance as 1.21 km.
        place(bob, spot[0] + 0.01, spot[1]);
        here(spot[0], spot[1]);
        check(post(bob, "user/api/applyAddFriend", "fuid", ann.get("uid").getAsString(), "content", "Hello there", "type", "1"));
        Robolectric.buildActivity(MainActivity.class).setup(); // fetches the notices that came while away
        Activity friends = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        // refresh is called on every poll because the request may land after the list first loads.
        await(() -> {
            ((NewFriendsActivity) friends).refresh();
            return shows(friends.getWindow().getDecorView(), "Hello there");
        });
        clickText(friends.getWindow().getDecorView(), "Bob");
        // Tapping the row starts GreetHandleActivity, and its recorded Intent is replayed to show
        // it.
        Activity greet = Robolectric.buildActivity(GreetHandleActivity.class, nextStarted(friends, GreetHandleActivity.class)).setup().get();
        await(() -> greet.findViewById(R.id.btn_sendMsg).isShown());
        for (String shown : new String[]{"Bob", "1.21 km", "Hello there"}) assertTrue(shown, shows(greet.getWindow().getDecorView(), shown));
        click(greet, R.id.btn_sendMsg);

        // The friend list is read from the other user's side, so it proves the server recorded the
        // acceptance.
        await(() -> check(post(bob, "user/api/friendList")).toString().contains(ann.get("uid").getAsString()));
    }

    /** Ann opens Bob's profile from the nearby list (as its rows open it) and taps its button to greet him. */
    private static NearPersonSendHello helloScreen(JsonObject bob) {
        // The Login carries only the other user's uid and nickname. isNear=1 opens the profile the
        // way the nearby list's rows do, and its button leads to the greeting screen.
        Login user = new Login(bob.get("uid").getAsString(), "Bob", 0, 1, "");
        Activity profile = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent().putExtra("user", user).putExtra("isNear", 1)).setup().get();
        await(() -> profile.findViewById(R.id.btn_sendMsg).isShown());
        click(profile, R.id.btn_sendMsg);
        return Robolectric.buildActivity(NearPersonSendHello.class, nextStarted(profile, NearPersonSendHello.class)).setup().get();
    }
}
