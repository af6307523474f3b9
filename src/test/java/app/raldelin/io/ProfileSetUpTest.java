/*
 * Drives, under Robolectric, the profile screen that a fresh login opens, with real HTTP calls to
 * register accounts and read profiles back. Each test registers an account through newAccount,
 * logs in through the app, and builds SetAvatarAndNameActivity from the intent that login
 * produced. Sub-screens such as the name editor, area picker, province and city lists are built
 * from the intents the profile screen starts, and returnResult hands their results back. The tests
 * cover the full path to the main screen, the province-and-city path for a phone whose saved
 * location says China, and the refusal to submit without a nickname.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.main.MainActivity;
import app.raldelin.io.ui.mine.WriteUserInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first profile set-up (nickname, sex, interest, region) after a login with no profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSetUpTest {

    @Test
    public void aNewAccountNamesItselfAndReachesTheMainScreen() {
        // The returned intent is the one the login started; for an account that has never named
        // itself it must point at the profile screen.
        Intent toProfile = logInThroughTheApp(newAccount(), "secret1");
        assertEquals(SetAvatarAndNameActivity.class.getName(), toProfile.getComponent().getClassName());
        // Location and storage are granted before the profile screen is built, so they are already
        // in place when its setup and the area picker run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetAvatarAndNameActivity profile = Robolectric.buildActivity(SetAvatarAndNameActivity.class, toProfile).setup().get();

        click(profile, R.id.ll_nickName);
        // peekNextStartedActivity leaves the intent queued, so returnResult can later pop that
        // same intent and pass it to receiveResult as the request.
        Activity name = Robolectric.buildActivity(WriteUserInfoActivity.class, shadowOf(profile).peekNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.et_content)).setText("Cleo");
        ((app.raldelin.io.base.BaseActivity) name).getTitleRightText().performClick();
        returnResult(profile, name);

        click(profile, R.id.ll_sex);
        // The server later reports gender "1" for the option picked in this dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.linearlayout_waman).performClick();
        click(profile, R.id.llInterest);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Travel");

        click(profile, R.id.ll_location);
        Activity area = Robolectric.buildActivity(app.raldelin.io.ui.mine.EditAdressActivity.class,
                shadowOf(profile).peekNextStartedActivity()).setup().get();
        ListView countries = area.findViewById(R.id.lv_all_country);
        // The country list fills asynchronously, so no row is clicked until the adapter exists.
        await(() -> countries.getAdapter() != null);
        clickText(countries, "Norway");
        returnResult(profile, area);

        click(profile, R.id.register_successful_btn);
        // The main screen is started asynchronously after the submit, so the test waits for a
        // queued start before popping it.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Cleo", ResearchCommon.getLoginResult(profile).nickname);
        // A second account reads the profile through the detail API, which proves the server
        // stored it and not only the local login result.
        JsonObject seen = check(post(otherUser("Dan"), "user/api/detail", "fuid", ResearchCommon.getUserId(profile))).getAsJsonObject("data");
        assertEquals("Cleo", seen.get("nickname").getAsString());
        assertEquals("1", seen.get("gender").getAsString());
        // A country outside China comes back whole in provinceid, so Norway is read back as
        // "Norway".
        assertEquals("Norway", seen.get("provinceid").getAsString());
    }

    @Test
    public void aChineseProvinceAndCityComeBackToTheProfile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetAvatarAndNameActivity profile = Robolectric.buildActivity(SetAvatarAndNameActivity.class,
                logInThroughTheApp(newAccount(), "secret1")).setup().get();
        // The location is saved before the area picker opens, so the picker can mark China as the
        // current area.
        RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", 0).edit().putString("latitude", "38.04")
                .putString("longitude", "114.51").putString("country", "中国").commit(); // the phone is in China
        click(profile, R.id.ll_location);
        Activity area = Robolectric.buildActivity(app.raldelin.io.ui.mine.EditAdressActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView countries = area.findViewById(R.id.lv_all_country);
        await(() -> countries.getAdapter() != null);
        await(() -> ((View) findText(countries, "China").getParent()).findViewById(R.id.tv_now_area).isShown()); // marked as current
        clickText(countries, "China");
        Activity province = Robolectric.buildActivity(ProvinceActivity.class, shadowOf(area).getNextStartedActivity()).setup().get();
        clickText(province.getWindow().getDecorView(), "河北");
        Activity city = Robolectric.buildActivity(CityActivity.class, shadowOf(province).getNextStartedActivity()).setup().get();
        clickText(city.getWindow().getDecorView(), "石家庄");

        // Province and city are joined by one space in the location row.
        assertEquals("河北 石家庄", ((TextView) profile.findViewById(R.id.tv_location)).getText().toString());
        // Picking a city finishes all three picker screens together, not only the city screen.
        assertTrue(city.isFinishing() && province.isFinishing() && area.isFinishing());
    }

    @Test
    public void noProfileIsSentWithoutANickname() {
        SetAvatarAndNameActivity profile = Robolectric.buildActivity(SetAvatarAndNameActivity.class,
                logInThroughTheApp(newAccount(), "secret1")).setup().get();
        // Earlier starts are dropped so that the null check below can only see a start caused by
        // the submit button.
        shadowOf(profile).clearNextStartedActivities();
        click(profile, R.id.register_successful_btn);
        // With the nickname still empty, the submit shows the nickname_limit toast instead of
        // sending.
        assertEquals(profile.getString(R.string.nickName_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(!profile.isFinishing());
    }

    /** An account registered over HTTP that has not named itself yet. */
    private static String newAccount() {
        String email = newEmail();
        // The code request of type 0 must come first, because regist is checked against the code
        // the test server last issued for this address, read back through lastCode.
        check(post(null, "user/apiother/getCode", "phone", email, "type", "0"));
        check(post(null, "User/Api/regist", "phone", email, "password", "secret1", "code", server().lastCode(email)));
        return email;
    }

    /**
     * Hands a finished sub-screen's result to its caller: the caller's next queued start is popped
     * as the request and paired with the result code and intent the called screen set. The called
     * screen must already be finishing, and its start must be the next one queued on the caller,
     * otherwise the wrong intent is paired.
     */
    private static void returnResult(Activity caller, Activity called) {
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(called).getResultCode(),
                shadowOf(called).getResultIntent());
    }
}
