/*
 * Exercises MyFavoriteActivity against favourites stored on the server with keep. The list helper
 * starts the activity with given extras, waits for the adapter to hold server data, then lays the
 * rows out so children exist. Child 0 of the RecyclerView holds the search box (etSearch is found
 * under it), so the first favourite is child 1. Tests follow the screens each action starts:
 * detail, search, delete dialog, and the send-to-chat dialog whose message Bob must then have
 * pending.
 */
package app.raldelin.io.ui.mine;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.layOut;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;
import app.raldelin.io.entity.Session;

import com.app.base.utils.md5.ChatSecure;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My favourites: listed from the server, opened, searched, deleted, and sent on to a chat. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void keptTextIsListedAndOpensItsDetail() {
        JsonObject me = loggedInUser("Ann");
        keep(me, "meet at noon");
        // An empty intent means no fromType extra, so a tap opens the detail instead of sending.
        RecyclerView rows = list(new Intent());
        assertEquals("meet at noon", text(rows, R.id.tvContent));
        // Child 1 is the first favourite row, because child 0 holds the search header.
        rows.getChildAt(1).performClick();
        // The started intent is read off the list's own activity and then used to build the detail
        // screen by hand.
        Intent detail = shadowOf((android.app.Activity) rows.getContext()).getNextStartedActivity();
        FavoriteDetailActivity shown = Robolectric.buildActivity(FavoriteDetailActivity.class, detail).setup().get();
        assertEquals("meet at noon", ((TextView) shown.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void searchFindsOnlyTheMatchingOne() {
        JsonObject me = loggedInUser("Ann");
        keep(me, "apples");
        keep(me, "pears");
        RecyclerView rows = list(new Intent());
        EditText box = rows.findViewById(R.id.etSearch);
        box.setText("pea");
        // Only the search IME action starts FavoriteSearchAct; typing alone starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf((android.app.Activity) rows.getContext()).getNextStartedActivity();
        FavoriteSearchAct found = Robolectric.buildActivity(FavoriteSearchAct.class, search).setup().get();
        RecyclerView hits = found.findViewById(R.id.recycler_view);
        // The search screen loads asynchronously; exactly one hit proves that "apples" was
        // filtered out.
        await(() -> hits.getAdapter() != null && ((BaseQuickAdapter<?, ?>) hits.getAdapter()).getData().size() == 1);
        layOut(hits);
        assertEquals("pears", ((TextView) hits.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void longPressDeletesOnTheServer() {
        JsonObject me = loggedInUser("Ann");
        keep(me, "old note");
        RecyclerView rows = list(new Intent());
        // A long press opens a dialog whose det_item entry deletes the favourite.
        rows.getChildAt(1).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.det_item).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(rows.getContext().getString(R.string.del_fav_success), ShadowToast.getTextOfLatestToast());
        // The server list is read again with page "0"; zero entries proves the delete reached the
        // server and was not only removed from the view.
        assertEquals(0, check(post(me, "user/api/favoriteList", "page", "0")).getAsJsonArray("data").size());
    }

    @Test
    public void pickedFavouriteIsSentToTheChat() {
        JsonObject me = loggedInUser("Ann");
        JsonObject bob = otherUser("Bob");
        makeFriends(bob, me);
        keep(me, "see you");
        // mainScreenOnline comes before the list opens; it is also why a tip dialog may show
        // alongside the send-to dialog below.
        mainScreenOnline();
        Session chat = new Session();
        chat.setFromId(bob.get("uid").getAsString());
        // The session is built by hand with these values and handed to the list as the chat would
        // hand it.
        chat.type = 100;
        chat.name = "Bob";
        // fromType 1 together with the session_facorite extra switches a row tap from opening the
        // detail to sending the favourite to that session.
        RecyclerView rows = list(new Intent().putExtra("fromType", 1).putExtra("session_facorite", chat));
        // The tap opens a confirm dialog; the filter keeps only dialogs with but_ok and reduce
        // takes the last one shown.
        rows.getChildAt(1).performClick();
        // the main screen may show its own tip dialog meanwhile: take the "send to" one
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.but_ok) != null).reduce((a, b) -> b).get()
                .findViewById(R.id.but_ok).performClick();
        await(() -> pending(bob).size() == 1);
        // The pending message's content is sealed, so comparing it needs the decryption step
        // below.
        String sealed = pending(bob).get(0).getAsJsonObject().get("content").getAsString();
        // The password is derived from the sender's uid (Ann's), not the receiver's.
        assertEquals("see you", ChatSecure.decrypt(sealed, ChatSecure.getDecryptPassword(me.get("uid").getAsString())));
    }

    private static void keep(JsonObject user, String text) {
        // The text is spliced unescaped into a JSON string, so it must contain no quote or
        // backslash, or the stored content breaks.
        check(post(user, "user/api/favorite", "fuid", user.get("uid").getAsString(), "content",
                "{\"content\":\"" + text + "\",\"typefile\":\"1\"}"));
    }

    /** My favourites (no present caller: started as the chat would start it), once the server's list shows. */
    private static RecyclerView list(Intent extras) {
        // Copying the extras into a new intent and then setting the class lets callers pass a bare
        // intent with only extras.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), MyFavoriteActivity.class);
        RecyclerView rows = Robolectric.buildActivity(MyFavoriteActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
        // The wait needs more than zero items; an adapter that exists but is empty means the
        // server reply has not arrived yet.
        await(() -> rows.getAdapter() != null && ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() > 0);
        // Without a layout pass the RecyclerView has no child views, so getChildAt would return
        // null.
        layOut(rows);
        return rows;
    }

    private static String text(RecyclerView rows, int id) {
        return ((TextView) rows.getChildAt(1).findViewById(id)).getText().toString();
    }
}
