/*
 * One Robolectric test that opens Bob's profile as Ann, takes the report entry from its menu, and
 * picks a reason on the complaint screen. It then checks the thank-you toast and that the test
 * server recorded exactly one report naming Bob as toid.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.menu;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.profileOf;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Report a user from their profile's menu: a reason about the user is sent and thanked for. */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest {

    @Test
    public void choosingAReasonSendsTheReport() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        UserDetailsActivity profile = profileOf(me, bob).get();
        // menu opens the profile's menu, picks entry 2 and returns the intent it started.
        Intent report = menu(profile, 2);
        // The report is aimed at Bob through the toid extra.
        assertEquals(bob.get("uid").getAsString(), report.getStringExtra("toid"));
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, report).setup().get();
        // Clicking textview3 picks one reason, and the screen must then close by itself.
        click(complaint, R.id.textview3);
        await(complaint::isFinishing);
        assertEquals(complaint.getString(R.string.thank_your_report), ShadowToast.getTextOfLatestToast());
        // Reports are matched as raw text against the JSON fragment "toid":"<Bob's uid>", and
        // exactly one must hold it.
        String reported = "\"toid\":\"" + bob.get("uid").getAsString() + "\"";
        assertEquals(1, server().reports().stream().filter(r -> r.contains(reported)).count());
    }
}
