/*
 * Opens the country calling-code picker from the login screen for a result, filters it by typing
 * into its search field, and hands the picked code back to the login screen through Robolectric's
 * recorded result. The filtering happens after the text changes, so the tests wait on the list's
 * item count or on the no-result view. A search with no match must swap the list for the no-result
 * view.
 */
package app.raldelin.io.ui.login;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The country calling-code picker, searched and picked from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAreaTest {

    @Test
    public void aSearchedCountryGivesItsCodeToTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's mode is switched before its area code is tapped.
        click(login, R.id.use_what_login);
        click(login, R.id.area_num);
        // The picker is started for a result, so the request is read together with its request
        // code, which receiveResult later has to match.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        ChooseAreaActivity picker = Robolectric.buildActivity(ChooseAreaActivity.class, asked.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        ((EditText) picker.findViewById(R.id.searchcontent)).setText("kingdom");
        await(() -> list.getAdapter().getItemCount() == 1);
        // The list is laid out first, because findViewHolderForAdapterPosition returns null for a
        // position that has no laid-out holder.
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // "kingdom" is expected to match exactly one country, whose code is +44.
        assertEquals("+44", ((TextView) row.findViewById(R.id.text_num)).getText().toString());
        row.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The recorded result is delivered by hand, as the system would deliver it on return,
        // using the same intent the login screen started.
        shadowOf(login).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+44", ((TextView) login.findViewById(R.id.text_area_num)).getText().toString());
    }

    @Test
    public void aSearchWithNoMatchShowsNoResult() {
        // The "defalut" extra is passed as given; this test needs no login screen to start the
        // picker.
        ChooseAreaActivity picker = Robolectric.buildActivity(ChooseAreaActivity.class,
                new Intent().putExtra("defalut", true)).setup().get();
        ((EditText) picker.findViewById(R.id.searchcontent)).setText("zzqq");
        await(() -> picker.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, picker.findViewById(R.id.recycler_view).getVisibility());
    }
}
