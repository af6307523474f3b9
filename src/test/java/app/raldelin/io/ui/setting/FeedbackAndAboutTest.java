package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback, and about. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAboutTest {

    @Test
    public void feedbackReachesTheServer() {
        loggedInUser("Ann");
        Activity feedback = Robolectric.buildActivity(FeedBackAct.class).setup().get();
        assertFalse(feedback.findViewById(R.id.button_submit).isEnabled());
        EditText content = feedback.findViewById(R.id.content);
        content.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals(200, content.length());
        content.setText("The map does not load " + System.nanoTime());
        assertEquals(content.length() + "/200", ((TextView) feedback.findViewById(R.id.text_count)).getText().toString());
        String sent = content.getText().toString();
        click(feedback, R.id.button_submit);
        await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(server().reports().stream().anyMatch(r -> r.contains(sent)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        Activity about = Robolectric.buildActivity(AboutAct.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith("v" + version));
        about.findViewById(R.id.data_protect).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Data and privacy"));
        }
    }
}
