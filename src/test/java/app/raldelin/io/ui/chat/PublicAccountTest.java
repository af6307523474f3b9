/*
 * Checks a public account's profile screen against data seeded on the test server. It then flips
 * the receive switch and confirms the change lands in both the local UserTable row and the
 * server's account detail. The profile is opened by id alone and fills in asynchronously, so the
 * name is awaited before any other field is read.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A public account's profile; its "receive messages" switch is kept by the server and on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {

    @Test
    public void theProfileShowsAndItsMessagesCanBeTurnedOff() {
        // addPublicAccount returns the account's id. The profile takes it as chatname and shows it
        // as the account number.
        String paid = server().addPublicAccount("Weather", "Daily forecasts");
        JsonObject ann = loggedInUser("Ann");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EdgelessNewSubscriptionActivity.class).putExtra("chatname", paid);
        EdgelessNewSubscriptionActivity profile = Robolectric.buildActivity(EdgelessNewSubscriptionActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.edgeless_name);
        await(() -> "Weather".equals(name.getText().toString()));
        assertEquals(paid, ((TextView) profile.findViewById(R.id.edgeless_number)).getText().toString());
        assertEquals("Daily forecasts", ((TextView) profile.findViewById(R.id.tv_function_content)).getText().toString());
        ToggleButton receive = profile.findViewById(R.id.top_chat_btn);
        // A fresh subscription starts with messages turned on.
        assertTrue(receive.isChecked());

        click(profile, R.id.top_chat_btn);
        assertFalse(receive.isChecked());
        // The click flips the toggle at once, but the saved value reaches the local row later, so
        // it is awaited. The server is only asked after that.
        await(() -> new UserTable(AbsTable.DBType.Readable).query(paid).isGetMsg == 0);
        assertEquals(0, post(ann, "user/api/paccountDetail", "fuid", paid).getAsJsonObject("data").get("isGetMsg").getAsInt());
    }
}
