/*
 * Exercises the chat's emoji panel and the three kinds of sets it holds: built-in emoji, stickers
 * downloaded from the store, and favourite gifs kept on the server. Sends are checked on the
 * server through Bob's pending messages. Store downloads are checked through the local
 * AnimationTable row and the unpacked folder. The panel is rebuilt asynchronously when sets are
 * added or removed, so the page helper polls and re-taps a set's tab until its grid has the
 * expected number of cells. Set 0 is the emoji, set 1 the favourites with the "+" cell first, and
 * set 2 the first store pack.
 */
package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.check;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.logInThroughTheApp;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.newEmail;
import static app.raldelin.io.AppTestSupport.nextStarted;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.register;
import static app.raldelin.io.AppTestSupport.server;
import static app.raldelin.io.AppTestSupport.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.emoji.EmojiDatas;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.MyGifExpressionLibraryActivity;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.chatui.EmojiLayout;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.ui.mine.EmotionStoreActivity;

import com.app.base.utils.md5.ChatSecure;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji panel of the chat, and the sticker store it opens. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    @Test
    public void anEmojiPickedInThePanelGoesOutWithTheText() {
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        ChatActivity chat = openChatWith(bob);
        click(chat, R.id.chat_emoji_btn);
        GridView page = firstEmojiPage(chat);
        // Tapping cell 1 of the emoji page puts EMOJI_KEY[1] into the edit box.
        page.getAdapter().getView(1, null, page).findViewById(R.id.imageview).performClick();
        assertEquals(EmojiDatas.EMOJI_KEY[1], ((EditText) chat.findViewById(R.id.chat_edit)).getText().toString());
        click(chat, R.id.chat_send_btn);
        // Message content is stored encrypted, so it is decrypted with the password derived from
        // Ann's uid before being compared with the key.
        await(() -> {
            // Only the first pending message is decrypted, because the lambda returns on it. An
            // empty list falls through to false, so the wait polls again.
            for (JsonElement m : pending(bob)) {
                String content = m.getAsJsonObject().get("content").getAsString();
                return EmojiDatas.EMOJI_KEY[1].equals(ChatSecure.decrypt(content, ChatSecure.getDecryptPassword(ann.get("uid").getAsString())));
            }
            return false;
        });
    }

    @Test
    public void aStickerPackFromTheStoreIsDownloadedAndSentFromThePanel() throws Exception {
        // The pack has a one-byte cover, a zip of two PNGs and a count of 2, which matches the two
        // files checked after download.
        server().addStickerPack("Cats", "Two cats", new byte[]{1}, zip("cat1.png", "cat2.png"), 2);
        JsonObject bob = otherUser("Bob");
        JsonObject ann = loggedInUser("Ann");
        makeFriends(ann, bob);
        ChatActivity chat = openChatWith(bob, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_emoji_btn);
        // image_one in the open panel starts the sticker store.
        click(chat, R.id.image_one);
        Intent open = shadowOf(chat).getNextStartedActivity();
        EmotionStoreActivity store = Robolectric.buildActivity(EmotionStoreActivity.class, open).setup().get();
        RecyclerView packs = store.findViewById(R.id.recycler_view_vertical);
        View[] download = new View[1];
        // The store fills its list from the server, so the download button is polled until its row
        // exists.
        await(() -> (download[0] = packs.findViewById(R.id.animation_download)) != null);
        download[0].performClick();
        Animation[] saved = new Animation[1];
        // The saved row is looked up by the server's id for the pack, which packId finds by name.
        await(() -> (saved[0] = new AnimationTable(AbsTable.DBType.Readable).query(packId("Cats"))) != null);
        // The two entries in the zip give two files in the pack's folder.
        assertEquals(2, new File(saved[0].gif_folder).list().length);

        // the store's broadcast puts the pack in the panel, after the emoji and the favourites
        GridView page = page(chat, 2, 2);
        page.getAdapter().getView(0, null, page).findViewById(R.id.imageview).performClick();
        await(() -> pending(bob).size() == 1);
        JsonObject sent = pending(bob).get(0).getAsJsonObject();
        // The sticker goes out with typefile 8.
        assertEquals(8, sent.get("typefile").getAsInt());
        assertTrue(sent.getAsJsonObject("image").get("urlsmall").getAsString().startsWith(serverUrl())); // uploaded
    }

    @Test
    public void aFavouriteGifIsSentFromThePanelAndDeletedInMyGifs() {
        JsonObject bob = otherUser("Bob");
        String email = newEmail();
        // Ann is registered by API with a known email and password, so the app can log in as her
        // later through its own screens.
        JsonObject ann = register(email, "secret1", "Ann");
        makeFriends(ann, bob);
        // The favourite is on the server before the app logs in, so the panel has to load it from
        // there.
        check(post(ann, "user/api/addgif", "gifname", "wave", "url", serverUrl() + "/files/wave.gif")); // kept from another phone
        logInThroughTheApp(email, "secret1");
        // Copies the appkey from the app's own login into ann, so the later post(ann, ...) calls
        // carry the key the phone holds.
        ann.addProperty("appkey", ResearchCommon.getLoginAppkey(RuntimeEnvironment.getApplication()));
        ChatActivity chat = openChatWith(bob, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_emoji_btn);
        GridView page = page(chat, 1, 2); // "+", then the favourite
        page.getAdapter().getView(1, null, page).findViewById(R.id.imageview).performClick();
        await(() -> pending(bob).size() == 1);
        // The sent image's url is the favourite's own url on the server.
        assertEquals(serverUrl() + "/files/wave.gif", pending(bob).get(0).getAsJsonObject().getAsJsonObject("image").get("urlsmall").getAsString());

        // Cell 0, the "+", opens the gif library screen instead of sending anything.
        page.getAdapter().getView(0, null, page).findViewById(R.id.imageview).performClick();
        MyGifExpressionLibraryActivity mine = Robolectric.buildActivity(MyGifExpressionLibraryActivity.class,
                nextStarted(chat, MyGifExpressionLibraryActivity.class)).setup().get();
        GridView gifs = mine.findViewById(R.id.gif_gridview);
        await(() -> gifs.getAdapter() != null && gifs.getCount() == 1);
        // right_text_btn before the item click and del_btn after it delete the one gif. The wait
        // below confirms the server's list is empty.
        click(mine, R.id.right_text_btn);
        shadowOf(gifs).performItemClick(0);
        click(mine, R.id.del_btn);
        await(() -> post(ann, "user/api/gifList").getAsJsonArray("data").size() == 0);
        // The panel drops the favourite, leaving only the "+" cell; page polls until set 1 is down
        // to one cell.
        page(chat, 1, 1);
    }

    private static String packId(String name) {
        // The pack list is fetched with no user. The first pack whose gif_name matches gives its
        // id, and no match gives null.
        for (JsonElement p : app.raldelin.io.AppTestSupport.post(null, "Animation/api/getlist").getAsJsonArray("data")) {
            if (name.equals(p.getAsJsonObject().get("gif_name").getAsString())) return p.getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    /** The first page of the open panel's set at that place in its strip, once the set has that many cells. */
    private static GridView page(ChatActivity chat, int set, int cells) {
        LinearLayout strip = chat.findViewById(R.id.scroll_linearLayou);
        ViewPager pager = chat.findViewById(R.id.viewpager);
        GridView[] page = new GridView[1];
        await(() -> {
            // Until the strip has a tab at index set, the panel has not yet been built with that
            // set.
            if (strip.getChildCount() <= set) return false;
            strip.getChildAt(set).performClick(); // again when the panel was rebuilt meanwhile
            // The grid is taken from the pager's current page, so the tab tap above must come
            // first.
            page[0] = ((EmojiLayout.MyTypePagerAdapter) pager.getAdapter()).getView(pager.getCurrentItem()).findViewById(R.id.gridview);
            // A grid with no adapter yet, or with a different count, means the set is still
            // loading; the next poll tries again.
            return page[0].getAdapter() != null && page[0].getCount() == cells;
        });
        return page[0];
    }

    /** The emoji page of the open panel, once it is laid out and filled. */
    private static GridView firstEmojiPage(ChatActivity chat) {
        GridView[] page = new GridView[1];
        // Polls until a gridview exists in the chat and has its adapter, since the panel lays out
        // after the button tap.
        await(() -> (page[0] = chat.findViewById(R.id.gridview)) != null && page[0].getAdapter() != null);
        return page[0];
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry holds a real 8 by 8 RGB PNG, written with the JVM's imaging classes
                // straight into the zip stream.
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
                javax.imageio.ImageIO.write(img, "png", zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
