/*
 * Covers profile field editing: EditProfileActivity starts sub-screens for results, and the test
 * builds each one from the captured intent. It then feeds the sub-screen's result back through
 * receiveResult, because Robolectric does not deliver results between activities on its own. Each
 * test waits for the field's tvContent to update and then reads the user detail from the server to
 * prove the value was saved. The last test opens UserInfoAct with a Login parsed from the server's
 * detail reply.
 */
package app.raldelin.io.ui.mine;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.find.UserInfoAct;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile field helpers: the 'other' gender picker and the nickname editor of "edit profile"; the read-only info list. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFieldsTest {

    @Test
    public void otherGenderPickedIsSavedOnTheServer() {
        JsonObject me = loggedInUser("Ann");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit, R.id.opt_sex);
        // Item 2 of the gender dialog is the entry that opens SexOtherActivity for a result, which
        // the next line captures.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        SexOtherActivity other = Robolectric.buildActivity(SexOtherActivity.class, pick).setup().get();
        // Item 1 of the other-gender list is the one that produces "Transgender" in the asserts
        // below.
        shadowOf((ListView) other.findViewById(R.id.sex_other_list)).performItemClick(1);
        // The result code and intent come from the sub-activity's shadow, so whatever it set on
        // its own is what the editor receives.
        shadowOf(edit).receiveResult(pick, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        await(() -> "Transgender".equals(((TextView) edit.findViewById(R.id.opt_sex).findViewById(R.id.tvContent)).getText().toString()));
        assertEquals("Transgender", detail(me).get("gender").getAsString());
    }

    @Test
    public void nicknameMustHaveTwoToTwentyCharacters() {
        JsonObject me = loggedInUser("Ann");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit, R.id.opt_nickname);
        Intent write = shadowOf(edit).getNextStartedActivityForResult().intent;
        WriteUserInfoActivity name = Robolectric.buildActivity(WriteUserInfoActivity.class, write).setup().get();
        EditText box = name.findViewById(R.id.et_content);
        // A single character is under the two-character minimum, so saving must toast
        // nickName_limit and keep the editor open.
        box.setText("A");
        name.getTitleRightText().performClick();
        assertEquals(name.getString(R.string.nickName_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        box.setText("Annie");
        name.getTitleRightText().performClick();
        // RESULT_OK is passed directly; the result intent still comes from WriteUserInfoActivity
        // once "Annie" is accepted.
        shadowOf(edit).receiveResult(write, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        await(() -> "Annie".equals(((TextView) edit.findViewById(R.id.opt_nickname).findViewById(R.id.tvContent)).getText().toString()));
        assertEquals("Annie", detail(me).get("nickname").getAsString());
    }

    @Test
    public void infoListLabelsAnEmailAccount() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        // The Login is parsed from the same detail endpoint the app uses, so the screen gets the
        // server's real field set, email included.
        Login user = new Gson().fromJson(check(post(me, "user/api/detail", "fuid", bob.get("uid").getAsString())).get("data"), Login.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoAct.class).putExtra("user", user);
        RecyclerView rows = Robolectric.buildActivity(UserInfoAct.class, intent).setup().get().findViewById(R.id.recyclerView);
        layOut(rows);
        // Row 0 shows the nickname.
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        // Row 3 is the email row; both its label and its value are checked.
        TextView key = rows.getChildAt(3).findViewById(R.id.tvName);
        assertEquals(key.getContext().getString(R.string.profile_email), key.getText().toString());
        assertEquals(bob.get("email").getAsString(), ((TextView) rows.getChildAt(3).findViewById(R.id.tvContent)).getText().toString());
    }

    private static JsonObject detail(JsonObject me) {
        // Passing the caller's own uid as fuid fetches that caller's saved profile.
        return check(post(me, "user/api/detail", "fuid", me.get("uid").getAsString())).getAsJsonObject("data");
    }
}
