/*
 * Checks how responses from the HTTP layer reach the screen: a refusal's message text is toasted
 * unchanged, and a connection failure shows the timeout string. Both tests act through real
 * screens and wait for the latest toast. The second test temporarily points ResearchInfo at
 * localhost port 1, which it expects to be unreachable.
 */
package app.raldelin.io.net;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.ui.contacts.RemarkActivity;
import app.raldelin.io.ui.contacts.SearchFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The HTTP layer: a refusal in the server's envelope reaches the user with its text; an unreachable server reads as a timeout. */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {

    @Test
    public void aRefusalsMessageIsShownAndTheScreenStays() {
        loggedInUser("Ann");
        // The test server refuses friend id 999999, and the refusal's text is asserted below word
        // for word.
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, new Intent().putExtra("fuid", "999999")).setup().get();
        ((EditText) remark.findViewById(R.id.et_content)).setText("Nobody");
        remark.getTitleRightText().performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This user does not exist", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open rather than finishing.
        assertFalse(remark.isFinishing());
    }

    @Test
    public void anUnreachableServerReadsAsATimeout() {
        loggedInUser("Ann");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        // The URL is changed after setup, so the screen's own start-up requests still use the real
        // server.
        ResearchInfo.changeUrl("http://localhost:1");
        try {
            ((EditText) search.findViewById(R.id.searchcontent)).setText("Bob");
            click(search, R.id.ll02);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // It is restored in finally so that a failed wait does not leave later tests pointed
            // at the unreachable address.
            ResearchInfo.changeUrl(serverUrl());
        }
        assertEquals(search.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }
}
