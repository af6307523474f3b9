/*
 * Drives the login screen under Robolectric against the test server, where the AppTestSupport
 * helpers create accounts through register. Each test builds a fresh LoginActivity, fills the
 * account and password fields, ticks the agreement box and taps login. It then waits either for
 * the next started activity to be MainActivity or for an ErrorDia to appear. A login counts as
 * successful when the user id ResearchCommon stores equals the uid the server returned at
 * registration. A refusal is judged by the shown error text, no started activity and no stored
 * login result.
 */
package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.dialog.ErrorDia;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Log in with e-mail or phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensTheMainScreenAndKeepsTheUser() {
        String email = newEmail();
        // A fresh address per test keeps the server from reporting the account as already taken
        // when tests share one server.
        JsonObject user = register(email, "secret1", "Ann");
        // logInThroughTheApp returns the intent the login screen started, so its component tells
        // which screen the app moved on to.
        assertEquals(MainActivity.class.getName(), logInThroughTheApp(email, "secret1").getComponent().getClassName());
        // The stored id must be the server's uid from registration, not just any non-null value,
        // to prove the right account was kept.
        assertEquals(user.get("uid").getAsString(), ResearchCommon.getUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        String email = newEmail();
        register(email, "secret1", "Ann");
        LoginActivity login = loginWith(email, "wrong99");
        assertEquals("Wrong account or password", shownError());
        // A refused login clears the password field but leaves the account text in place.
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        // getNextStartedActivity consumes the queued intent, so null here means the refusal
        // started no screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        // No login result may be stored after a refusal; otherwise a later launch could treat the
        // user as logged in.
        assertNull(ResearchCommon.getLoginResult(login));
    }

    @Test
    public void aMalformedEmailIsRefusedBeforeAsking() {
        LoginActivity login = loginWith("not-an-address", "secret1");
        // The error is the app's own string resource rather than server text, so the address is
        // rejected locally before any request is made.
        assertEquals(login.getString(R.string.input_correct_email), shownError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button stays disabled until the agreement box is ticked, which is why
        // fillAndSubmit always ticks it first.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.check_agree);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void aPhoneNumberLogsInWithItsAreaCode() {
        // Builds a ten-digit number from 1300000000 to 1399999999 that differs between runs; for
        // example a nanoTime ending in 12345678 gives 1312345678.
        String phone = String.valueOf(System.nanoTime() % 100000000L + 1300000000L);
        // The account is registered with the +86 prefix, but the user types only the bare number,
        // so the screen must add the area code itself.
        JsonObject user = register("+86" + phone, "secret1", "Bo");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This switches the screen to phone login, which shows the +86 area code next to the
        // field.
        click(login, R.id.use_what_login);
        assertEquals("+86", ((TextView) login.findViewById(R.id.text_area_num)).getText().toString());
        fillAndSubmit(login, phone, "secret1");
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.get("uid").getAsString(), ResearchCommon.getUserId(login));
    }

    @Test
    public void aSavedAccountLogsInWithOneTapOrIsForgotten() {
        String first = newEmail(), second = newEmail();
        JsonObject ann = register(first, "secret1", "Ann");
        register(second, "secret2", "Bo");
        // Each successful login saves its account on the device, so two logins leave two saved
        // entries, and the second one is the most recent.
        logInThroughTheApp(first, "secret1");
        logInThroughTheApp(second, "secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen pre-fills the most recently used account.
        assertEquals(second, ((EditText) login.findViewById(R.id.et_email)).getText().toString());

        click(login, R.id.cb_showMore);
        await(login.pop::isShowing);
        // findText returns the label holding the account text; its parent is the list row, which
        // also holds that row's delete button.
        View row = findText(login.pop.getContentView(), second);
        ((View) row.getParent()).findViewById(R.id.img_del).performClick();
        // Deleting asks for confirmation, and only the confirm button removes the saved entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Only the first account remains saved, so the list no longer offers the deleted one.
        assertEquals(1, new LoginAccountModule().getAllLoginAccount(login).size());

        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the closed list unticks its box
        click(login, R.id.cb_showMore);
        await(login.pop::isShowing);
        // Tapping a saved account logs in straight away with its stored password, with no typing
        // and no further tap on the login button.
        clickText(login.pop.getContentView(), first);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ann.get("uid").getAsString(), ResearchCommon.getUserId(login));
    }

    /**
     * Only suits logins the app refuses, because it waits for an ErrorDia before returning the
     * screen.
     */
    private static LoginActivity loginWith(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fillAndSubmit(login, account, password);
        // The error dialog appears after an asynchronous check, so the test polls for it instead
        // of reading it at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDia);
        return login;
    }

    private static void fillAndSubmit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The click toggles the box, so this assumes a fresh screen where it starts unticked;
        // ticking it enables the login button clicked next.
        click(login, R.id.check_agree);
        click(login, R.id.btn_login);
    }
}
