package app.raldelin.io.ui.setting;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import app.raldelin.io.R;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.module.LoginAccountModule;
import app.raldelin.io.ui.login.LoginActivity;

import com.app.base.dialog.ErrorDia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account page, and change password from it: a new login is needed afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void theAccountPageShowsTheIdAndOpensChangePassword() {
        loggedIn();
        Activity account = Robolectric.buildActivity(AccountAct.class).setup().get();
        assertNotNull(findText(account.getWindow().getDecorView(), ResearchCommon.getUserId(account)));
        clickText(account.getWindow().getDecorView(), account.getString(R.string.modify_pwd));
        assertEquals(ModifyPwdAct.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewPasswordNeedsANewLogin() {
        String email = loggedIn();
        Activity modify = change("abc12345", "xyz98765");
        await(() -> shadowOf(modify).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertNull(ResearchCommon.getLoginResult(modify));
        assertEquals("", new LoginAccountModule().getAllLoginAccount(modify).get(0).getPassword());
        check(post(null, "User/Api/login", "phone", email, "password", "xyz98765"));
        assertEquals(1, post(null, "User/Api/login", "phone", email, "password", "abc12345").getAsJsonObject("state").get("code").getAsInt());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        loggedIn();
        Activity modify = change("abc99999", "xyz98765");
        await(() -> ShadowDialog.getLatestDialog() instanceof ErrorDia);
        assertEquals("The old password is wrong", shownError());
        assertNotNull(ResearchCommon.getLoginResult(modify));
    }

    @Test
    public void theNewPasswordMustDifferFromTheOld() {
        loggedIn();
        Activity modify = change("abc12345", "abc12345");
        assertEquals(modify.getString(R.string.new_old_pwd_not_equalse), shownError());
    }

    private static String loggedIn() {
        String email = newEmail();
        register(email, "abc12345", "Ann");
        logInThroughTheApp(email, "abc12345");
        return email;
    }

    private static Activity change(String old, String fresh) {
        Activity modify = Robolectric.buildActivity(ModifyPwdAct.class).setup().get();
        ((EditText) modify.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) modify.findViewById(R.id.new_pwd)).setText(fresh);
        ((EditText) modify.findViewById(R.id.confirm_pwd)).setText(fresh);
        click(modify, R.id.ok);
        return modify;
    }
}
