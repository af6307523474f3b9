package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.register;
import static org.junit.Assert.assertEquals;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A2: log in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensTheMainScreenAndKeepsTheUser() {
        String email = newEmail();
        JsonObject user = register(email, "secret1", "Ann");
        assertEquals(MainActivity.class.getName(), logInThroughTheApp(email, "secret1").getComponent().getClassName());
        assertEquals(user.get("uid").getAsString(), ResearchCommon.getUserId(RuntimeEnvironment.getApplication()));
    }
}
