/*
 * Fills in the new-contact screen as the dialer opens it, then checks what the server's contact
 * book holds. The save is asynchronous, so a test waits for the screen to finish before it reads
 * the book through the Iptel/api/ipTel call. A second save of the same number must be stopped with
 * a toast, while the screen stays open and the book keeps a single entry.
 */
package app.raldelin.io.ui.ipphone.activity;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import app.raldelin.io.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add an IP-phone contact (kept on the server and on the phone); a number already in the book is refused. */
@RunWith(RobolectricTestRunner.class)
public class IpContactTest {

    @Test
    public void addAContact() {
        JsonObject ann = loggedInUser("Ann");
        CreateNewContactActivity add = addScreen("Carl", "5551234");
        ((EditText) add.findViewById(R.id.et_create_contact_mail)).setText("carl@example.com");
        // The mail is optional; the second test saves without one.
        click(add, R.id.btn_people_detail_save);

        await(add::isFinishing);
        JsonArray book = check(post(ann, "Iptel/api/ipTel")).getAsJsonArray("data");
        // Ann's book started empty, so exactly one entry means one save.
        assertEquals(1, book.size());
        assertEquals("Carl", book.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("5551234", book.get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void aNumberAlreadyInTheBookIsRefused() {
        JsonObject ann = loggedInUser("Ann");
        CreateNewContactActivity first = addScreen("Carl", "5551234");
        click(first, R.id.btn_people_detail_save);
        await(first::isFinishing);
        // The number is the same but the name differs, so the duplicate must be found by number,
        // not by name.
        CreateNewContactActivity again = addScreen("Carla", "5551234");
        click(again, R.id.btn_people_detail_save);

        // The toast is checked right after the click with no wait, so the refusal must already be
        // shown when the click returns.
        assertEquals(again.getString(R.string.people_already_have), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, check(post(ann, "Iptel/api/ipTel")).getAsJsonArray("data").size());
    }

    /** The new-contact screen as the dialer opens it ("add"), with a name and number typed. */
    private static CreateNewContactActivity addScreen(String name, String phone) {
        // The "type" extra of "add" is passed as the dialer passes it when adding a contact.
        CreateNewContactActivity add = Robolectric.buildActivity(CreateNewContactActivity.class, new Intent().putExtra("type", "add")).setup().get();
        ((EditText) add.findViewById(R.id.et_create_contact_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_create_contact_phone)).setText(phone);
        return add;
    }
}
