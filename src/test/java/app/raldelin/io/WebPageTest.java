/*
 * Drives WebViewActivity in two ways, through the login screen's link and through a hand-built
 * intent, and checks which URL it loads and how its WebViewClient routes links. Robolectric's
 * WebView shadow only records the URL and fetches nothing, so the first test downloads the page
 * itself from the local server to prove it exists. The second test passes the "url" and "title"
 * extras directly.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.raldelin.io.ui.login.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void theAgreementLinkOpensTheServersPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement link on the login screen starts WebViewActivity; that recorded intent is
        // replayed into a fresh activity below.
        click(login, R.id.registration_protocol_textview);
        Intent open = shadowOf(login).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The expected address is the test server's base URL plus the agreement path with an
        // English locale query.
        assertEquals(AppTestSupport.serverUrl() + "/User/Api/useragreementUrl?l=en-us", url);
        assertEquals(page.getString(R.string.the_registration_protocol), page.getTitleBar().getTextView(Gravity.CENTER).getText().toString());
        // Fetches the same URL with plain Java networking, because the shadow WebView never loads
        // it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("User agreement"));
        }
    }

    @Test
    public void anAddressWithoutSchemeIsLoadedOverHttpAndAPhoneLinkGoesToThePhoneApp() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "example.org/news").putExtra("title", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://example.org/news", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the tel link itself by starting an ACTION_VIEW
        // activity instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel://10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel://10086", dial.getDataString());
        // An ordinary https link returns false, which leaves it to the WebView to load as usual.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/more"));
    }
}
