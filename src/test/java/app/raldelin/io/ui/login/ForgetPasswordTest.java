/*
 * Walks the forgotten-password flow across three screens: the account screen checks the account
 * with the server, the code screen takes the issued code, and the new-password screen sets the new
 * password. Each screen is built from the intent the previous one started, and askFor and
 * codeScreen wrap the first two steps. The last argument of enterCode chooses whether the right
 * code is typed. A refusal shows either as an ErrorDia dialog, read with shownError, or as a
 * toast, and in both cases no next screen is started.
 */
package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.enterCode;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.dialog.ErrorDia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: the account is checked, the issued code is entered, a new password is set. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void aNewPasswordReplacesTheForgottenOne() {
        String email = newEmail();
        register(email, "secret1", "Ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        // The intent the login screen started is used, so the account screen opens with the extras
        // the app gives it.
        Activity verify = codeScreen(askFor(shadowOf(login).getNextStartedActivity(), email));
        // true types the code the server issued, so the code screen moves on to the new-password
        // screen.
        enterCode(verify, email, true);
        Activity set = Robolectric.buildActivity(SetUpNewPasswordActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.new_pwd)).setText("fresh2024");
        ((EditText) set.findViewById(R.id.confirm_pwd)).setText("fresh2024");
        click(set, R.id.ok);
        await(set::isFinishing);
        assertEquals(set.getString(R.string.modity_success), ShadowToast.getTextOfLatestToast());

        // With the old password the API login answers with state code 1, while the new password
        // logs in through the app and reaches the main screen.
        assertEquals(1, post(null, "User/Api/login", "phone", email, "password", "secret1").getAsJsonObject("state").get("code").getAsInt());
        assertEquals(MainActivity.class.getName(), logInThroughTheApp(email, "fresh2024").getComponent().getClassName());
    }

    @Test
    public void anUnknownAccountIsRefused() {
        // An empty intent is enough here, because the account was never registered and the server
        // check refuses it.
        Activity forget = askFor(new Intent(), newEmail());
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDia);
        assertEquals("This account is not registered", shownError());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeGoesNoFurther() {
        String email = newEmail();
        register(email, "secret1", "Ann");
        Activity verify = codeScreen(askFor(new Intent(), email));
        // false types a wrong code, which the screen refuses with a toast.
        enterCode(verify, email, false);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void theTwoNewPasswordsMustMatch() {
        // The screen is opened directly with phone and code extras, skipping the first two
        // screens, since only the match of the two fields is under test.
        Activity set = Robolectric.buildActivity(SetUpNewPasswordActivity.class,
                new Intent().putExtra("phone", newEmail()).putExtra("code", "123456")).setup().get();
        ((EditText) set.findViewById(R.id.new_pwd)).setText("fresh2024");
        ((EditText) set.findViewById(R.id.confirm_pwd)).setText("fresh2025");
        click(set, R.id.ok);
        // The error is checked with no wait after the click, so the mismatch error must be shown
        // at once.
        assertEquals(set.getString(R.string.check_pwd_hint), shownError());
        assertTrue(!set.isFinishing());
    }

    /** The forgot-password screen with the account entered and sent. */
    private static Activity askFor(Intent intent, String account) {
        Activity forget = Robolectric.buildActivity(ForgetPwdActity.class, intent).setup().get();
        ((EditText) forget.findViewById(R.id.phone_edit)).setText(account);
        click(forget, R.id.ok_btn);
        return forget;
    }

    private static Activity codeScreen(Activity forget) {
        // The account screen starts the code screen only after the server answers, so the wait is
        // on the started intent; peeking leaves that intent for getNextStartedActivity below.
        await(() -> shadowOf(forget).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ForgetPwdSmsVerificationActivity.class, shadowOf(forget).getNextStartedActivity()).setup().get();
    }
}
