package app.raldelin.io.ui.chat;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.click;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.pending;
import static app.raldelin.io.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import app.emoji.EmojiDatas;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.R;
import app.raldelin.io.animation.Animation;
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

/** C14: the emoji panel of the chat, and the sticker store it opens. */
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
        page.getAdapter().getView(1, null, page).findViewById(R.id.imageview).performClick();
        assertEquals(EmojiDatas.EMOJI_KEY[1], ((EditText) chat.findViewById(R.id.chat_edit)).getText().toString());
        click(chat, R.id.chat_send_btn);
        await(() -> {
            for (JsonElement m : pending(bob)) {
                String content = m.getAsJsonObject().get("content").getAsString();
                return EmojiDatas.EMOJI_KEY[1].equals(ChatSecure.decrypt(content, ChatSecure.getDecryptPassword(ann.get("uid").getAsString())));
            }
            return false;
        });
    }

    @Test
    public void aStickerPackFromTheStoreIsDownloadedAndUnpacked() throws Exception {
        server().addStickerPack("Cats", "Two cats", new byte[]{1}, zip("cat1.png", "cat2.png"), 2);
        loggedInUser("Ann");
        ChatActivity chat = openChatWith(otherUser("Bob"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.chat_emoji_btn);
        click(chat, R.id.image_one);
        Intent open = shadowOf(chat).getNextStartedActivity();
        EmotionStoreActivity store = Robolectric.buildActivity(EmotionStoreActivity.class, open).setup().get();
        RecyclerView packs = store.findViewById(R.id.recycler_view_vertical);
        View[] download = new View[1];
        await(() -> (download[0] = packs.findViewById(R.id.animation_download)) != null);
        download[0].performClick();
        Animation[] saved = new Animation[1];
        await(() -> (saved[0] = new AnimationTable(AbsTable.DBType.Readable).query(packId("Cats"))) != null);
        assertEquals(2, new File(saved[0].gif_folder).list().length);
    }

    private static String packId(String name) {
        for (JsonElement p : app.raldelin.io.AppTestSupport.post(null, "Animation/api/getlist").getAsJsonArray("data")) {
            if (name.equals(p.getAsJsonObject().get("gif_name").getAsString())) return p.getAsJsonObject().get("id").getAsString();
        }
        return null;
    }

    /** The emoji page of the open panel, once it is laid out and filled. */
    private static GridView firstEmojiPage(ChatActivity chat) {
        GridView[] page = new GridView[1];
        await(() -> (page[0] = chat.findViewById(R.id.gridview)) != null && page[0].getAdapter() != null);
        return page[0];
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
                javax.imageio.ImageIO.write(img, "png", zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
