/*
 * Tests registration started from the login screen. RegisterActivity takes an account and password
 * and, once they pass its local checks and the server confirms the account is free, starts
 * RegisterGetCodeActivity. enterCode then submits the server's code. The right code leads to
 * SetAvatarAndNameActivity with the new uid and makes the account able to log in. Refusals are
 * judged by the ErrorDia text or toast, by no started screen, and by the server's own registration
 * check.
 */
package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.enterCode;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.SetAvatarAndNameActivity;

import com.app.base.dialog.ErrorDia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register an account from the login screen, with the code the server issued. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void anEmailAccountIsRegisteredAndTheLoginScreenOffersIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link starts RegisterActivity; that queued intent is handed to submit so the
        // register screen gets exactly the extras the login screen sent.
        click(login, R.id.tv_register);
        String email = newEmail();
        // The password mixes letters and digits, which passes the format check that rejects
        // digits-only passwords.
        Intent toCode = submit(shadowOf(login).getNextStartedActivity(), email, "abc12345");
        assertEquals(RegisterGetCodeActivity.class.getName(), toCode.getComponent().getClassName());

        RegisterGetCodeActivity code = Robolectric.buildActivity(RegisterGetCodeActivity.class, toCode).setup().get();
        // With true the test expects to go on to the profile screen; aWrongCodeCreatesNoAccount
        // passes false and expects no screen and an error toast.
        enterCode(code, email, true);
        Intent toProfile = shadowOf(code).getNextStartedActivity();
        assertEquals(SetAvatarAndNameActivity.class.getName(), toProfile.getComponent().getClassName());
        // The profile screen receives the new account's uid, so the account already exists on the
        // server at this point.
        assertFalse(toProfile.getStringExtra("uid").isEmpty());
        // Logging in on the server directly with the new credentials proves the account is usable,
        // whatever the screens show.
        check(post(null, "User/Api/login", "phone", email, "password", "abc12345"));
        // The original login screen, still alive, fills in the new account and password on its own
        // once registration completes, so the test polls for it.
        await(() -> email.equals(((EditText) login.findViewById(R.id.et_email)).getText().toString()));
        assertEquals("abc12345", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void aTakenAccountIsRefused() {
        String email = newEmail();
        register(email, "abc12345", "Ann");
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // fill enters an address that register has already taken, so the server's availability
        // check refuses it.
        fill(reg, email, "abc12345");
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDia);
        // This text comes from the server, unlike the resource string used for the password format
        // error.
        assertEquals("This account is already registered", shownError());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void aPasswordOfDigitsOnlyIsRefused() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(reg, newEmail(), "12345678");
        // No await is needed: the digits-only password is rejected locally and the error shows at
        // once with the app's own string.
        assertEquals(reg.getString(R.string.password_format_Verification_error), shownError());
    }

    @Test
    public void aWrongCodeCreatesNoAccount() {
        String email = newEmail();
        // A blank intent opens the register screen as if nothing had started it, which is enough
        // to reach the code screen.
        Intent toCode = submit(new Intent(), email, "abc12345");
        RegisterGetCodeActivity code = Robolectric.buildActivity(RegisterGetCodeActivity.class, toCode).setup().get();
        // Entering the wrong code must start no screen and only show a toast.
        enterCode(code, email, false);
        assertNull(shadowOf(code).getNextStartedActivity());
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        // The server's registration check still calls the account unregistered, so a wrong code
        // created nothing server-side.
        assertEquals("This account is not registered", post(null, "User/Apiother/check_regist", "phone", email)
                .getAsJsonObject("state").get("msg").getAsString());
    }

    /** Fills the register screen and asks for a code; returns the screen it opens. */
    private static Intent submit(Intent intent, String account, String password) {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(reg, account, password);
        // The server check runs in the background, so the code screen starts only after a delay;
        // peek keeps the intent queued for the get below.
        await(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return shadowOf(reg).getNextStartedActivity();
    }

    private static void fill(Activity reg, String account, String password) {
        ((EditText) reg.findViewById(R.id.phone_number)).setText(account);
        ((EditText) reg.findViewById(R.id.et_pwd)).setText(password);
        // Tapping the code button validates the fields and asks the server whether the account is
        // free; this is what makes the screen move on or show an error.
        click(reg, R.id.buy_code);
    }
}
