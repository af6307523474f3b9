/*
 * Robolectric tests for the full-screen picture viewer reached by tapping a picture that a friend
 * sends to Ann. openReceivedPicture logs Ann in, befriends the sender, sends the PNG built by
 * picture through the test server, and returns the viewer once its image is showing. It also sets
 * the field me, which the favorites check uses. Native graphics mode makes Bitmap and Canvas draw
 * real pixels, so the PNG can hold a readable QR code. A long press on the image opens the
 * viewer's menu, whose items favorite the picture or read the code.
 */
package app.raldelin.io;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static app.raldelin.io.AppTestSupport.mainScreenOnline;
import static app.raldelin.io.AppTestSupport.makeFriends;
import static app.raldelin.io.AppTestSupport.openChatWith;
import static app.raldelin.io.AppTestSupport.otherUser;
import static app.raldelin.io.AppTestSupport.post;
import static app.raldelin.io.AppTestSupport.sendUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.raldelin.io.entity.Login;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A received picture in the full-screen viewer (favorite it); read the QR code inside it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageTest {

    @Test
    public void aReceivedPictureOpensFullScreenAndIsKeptAsFavorite() {
        JsonObject bob = otherUser("Bob");
        // A plain grey picture with no code in it.
        ShowImageActivity viewer = openReceivedPicture(bob, picture(null));
        viewer.findViewById(R.id.imageview).performLongClick();
        // The like item in the long-press menu saves the picture as a favorite.
        ShadowDialog.getLatestDialog().findViewById(R.id.like_item).performClick();
        // A one-slot array lets the lambda below keep the last list it fetched.
        JsonArray[] favorites = new JsonArray[1];
        // Polls Ann's favorites on the server until exactly one is there.
        await(() -> (favorites[0] = post(me, "user/api/favoriteList").getAsJsonArray("data")).size() == 1);
        // The favorite is recorded against Bob, who sent the picture.
        assertEquals(bob.get("uid").getAsString(), favorites[0].get(0).getAsJsonObject().get("fuid").getAsString());
    }

    @Test
    public void theQrCodeInAPictureOpensThatUsersProfile() {
        JsonObject carl = otherUser("Carl");
        ShowImageActivity viewer = openReceivedPicture(otherUser("Bob"), picture(carl.get("uid").getAsString()));
        viewer.findViewById(R.id.imageview).performLongClick();
        // The read-code item must be visible for a picture that holds a code.
        View read = ShadowDialog.getLatestDialog().findViewById(R.id.identification_qr_code);
        assertEquals(View.VISIBLE, read.getVisibility());
        read.performClick();
        // Reading Carl's code must start his profile with a Login whose uid is his, and close the
        // viewer.
        Intent profile = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(carl.get("uid").getAsString(), ((Login) profile.getSerializableExtra("user")).uid);
        assertTrue(viewer.isFinishing());
    }

    /**
     * Ann, set by openReceivedPicture.
     */
    private JsonObject me;

    /** A friend sends a picture; the user taps it in the chat. */
    private ShowImageActivity openReceivedPicture(JsonObject friend, byte[] png) {
        me = loggedInUser("Ann");
        makeFriends(me, friend);
        mainScreenOnline();
        // The chat is opened with storage write permission.
        ChatActivity chat = openChatWith(friend, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2, "image" and "image" are passed as they stand to make a picture message.
        sendUpload(friend, me.get("uid").getAsString(), 2, "image", "image", "photo.png", png);
        ListView list = chat.findViewById(R.id.chat_list);
        await(() -> list.getCount() == 1);
        // Tapping the picture in the row starts the viewer.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_sendPicture).performClick();
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        ImageView shown = viewer.findViewById(R.id.imageview);
        // The image loads after the viewer is built, so the test waits until it has a drawable.
        await(() -> shown.getDrawable() != null);
        return viewer;
    }

    /** A grey picture; with a uid, the user's QR code (as the app draws it) on a white card in it. */
    private static byte[] picture(String uid) {
        // 500 by 500 pixels. The code drawn below spans 75 to 425 on both axes.
        Bitmap picture = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.LTGRAY);
        if (uid != null) {
            // The code comes from the app's own generator at 350 by 350 pixels.
            Bitmap qr = FeatureFunction.create2DCode(RuntimeEnvironment.getApplication(), false, uid, 350, 350);
            // A white card from 60 to 440 leaves a 15-pixel white margin around the code, so its
            // edge stands out from the grey.
            canvas.drawRect(60, 60, 440, 440, new android.graphics.Paint() {{ setColor(Color.WHITE); }});
            canvas.drawBitmap(qr, 75, 75, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the code's pixels stay exact.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
