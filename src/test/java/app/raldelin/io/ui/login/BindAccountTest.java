/*
 * Binds a phone number to a logged-in e-mail account through the bind screen and its code screen.
 * It then proves the binding by logging in through the API with the phone and the password typed
 * during binding. The code is the one the test server last issued for "+86" plus the number, so
 * the test waits for that code before typing it. A number already registered to another account
 * must stop at an error dialog, with no code screen started. newPhone gives a fresh ten-digit
 * number on each call, so runs do not collide.
 */
package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.server;
import static app.raldelin.io.AppTestSupport.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.dialog.ErrorDia;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An e-mail account binds a phone number (with the issued code) and can then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    @Test
    public void anEmailAccountBindsAPhoneAndLogsInWithIt() {
        JsonObject user = loggedInUser("Ann");
        String phone = newPhone();
        Activity bind = fill(phone);
        // The bind screen starts the code screen only after the server answers, so the test waits
        // for the started intent.
        await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Activity code = Robolectric.buildActivity(BindingGetCodeActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        // The server keys its codes by country code plus number, so the "+86" prefix has to match.
        await(() -> server().lastCode("+86" + phone) != null);
        ((EditText) code.findViewById(R.id.et_code)).setText(server().lastCode("+86" + phone));
        click(code, R.id.buy_code);
        await(code::isFinishing);

        // The stored login now carries the number with its country code.
        assertEquals("+86" + phone, ResearchCommon.getLoginResult(code).phone);
        JsonObject again = check(post(null, "User/Api/login", "phone", phone, "country_code", "+86", "password", "abc12345"));
        // The uid is the same, so the phone was added to Ann's account rather than made into a new
        // one.
        assertEquals(user.get("uid").getAsString(), again.getAsJsonObject("data").get("uid").getAsString());
    }

    @Test
    public void aPhoneOfAnotherAccountIsRefused() {
        String phone = newPhone();
        // Bo is registered under the same full number first, so binding it to Ann must be refused.
        register("+86" + phone, "secret1", "Bo");
        loggedInUser("Ann");
        Activity bind = fill(phone);
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDia);
        assertEquals("This account is already registered", shownError());
        // No code screen was started.
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    static String newPhone() {
        // Example: a nanoTime of 123456789012 leaves 56789012, plus 1500000000 gives 1556789012; a
        // non-negative time always gives a number from 1500000000 to 1599999999.
        return String.valueOf(System.nanoTime() % 100000000L + 1500000000L);
    }

    /** The bind screen as the main screen opens it, in phone mode, with the number and a password sent. */
    private static Activity fill(String phone) {
        // The isSkip extra is set as the main screen passes it.
        Activity bind = Robolectric.buildActivity(BindingActivity.class, new Intent().putExtra("isSkip", true)).setup().get();
        // Switches the screen from e-mail to phone mode before the number is typed.
        click(bind, R.id.change_register_way);
        ((EditText) bind.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("abc12345");
        click(bind, R.id.buy_code);
        return bind;
    }
}
