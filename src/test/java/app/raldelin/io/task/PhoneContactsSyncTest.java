/*
 * Registers a user under a fresh phone number and installs an address-book provider that returns
 * that number. It then opens ContactActivity to check the server-matched contact is listed under
 * its address-book name and can be asked to be a friend. Robolectric creates AddressBook itself,
 * so the static number field is how the test hands the number to it.
 */
package app.raldelin.io.task;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.ui.contacts.ContactActivity;
import app.raldelin.io.ui.contacts.VerifyFriendActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's address book is matched with the server; registered people show in "phone contacts". */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsSyncTest {
    /**
     * The test sets this before the provider is queried, and AddressBook reads it on every query.
     */
    static String number;

    /** The phone's address book: one person. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so the four values are placed only by
            // position, with the name second and the number third.
            MatrixCursor c = new MatrixCursor(projection);
            // The number is written with a plus sign and a space after its first two digits, so
            // 8613900000042 appears as +86 13900000042. The match below passes only if the app
            // reads through that formatting.
            c.addRow(new Object[]{1, "Bob Mobile", "+" + number.substring(0, 2) + " " + number.substring(2), 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void registeredPersonInTheAddressBookIsListedAndCanBeAsked() {
        // Builds a unique number: nanoTime modulo 10^8 plus 10^8 is nine digits starting with 1,
        // and substring(1) keeps the last eight, zero-padded. A remainder of 42 gives 100000042,
        // then 00000042, then 8613900000042.
        number = "86139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
        JsonObject bob = register(number, "secret1", "Bob");
        loggedInUser("Ann");
        // Registering under the contacts authority routes the app's address-book queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The contacts permission is granted before any screen starts, so reading the address book
        // is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(MainActivity.class).setup();

        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Rows exist as child views only after a layout pass, which getChildAt below relies on.
        layOut(rows);
        assertEquals("Bob", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob Mobile", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_sub)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.tv_action).performClick();
        android.content.Intent ask = shadowOf(contacts).getNextStartedActivity();
        assertEquals(VerifyFriendActivity.class.getName(), ask.getComponent().getClassName());
        // The friend-request screen receives the matched user, identified by the registered
        // account's uid.
        assertEquals(bob.get("uid").getAsString(), ((Login) ask.getSerializableExtra("user")).uid);
    }
}
