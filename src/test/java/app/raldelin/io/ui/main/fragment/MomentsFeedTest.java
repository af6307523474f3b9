/*
 * Tests the moments feed on page 0 of MainActivity against the test server. Moments, pictures and
 * replies are posted straight to the server as Ann or Bob, and the test then waits for the feed to
 * show them. Actions in the feed are confirmed on the server through moment, which reads one
 * moment's detail. row and loaded locate a moment's list row and tell a picture the server sent
 * apart from the placeholder resource.
 */
package app.raldelin.io.ui.main.fragment;

import static app.raldelin.io.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.R;
import app.raldelin.io.newactivity.PraiseActivity;
import app.raldelin.io.ui.find.ForwardLoopActivity;
import app.raldelin.io.ui.find.MyMovingMessageListActivity;
import app.raldelin.io.ui.main.MainActivity;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The moments feed (tab 0): a friend's moment, its pictures, like, comment, the likes list, the notices list, deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class MomentsFeedTest {

    @Test
    public void likeAndCommentAFriendsMoment() {
        JsonObject bob = otherUser("Bob");
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann");
        makeFriends(ann, bob);
        // Bob posts directly to the server, so the feed must fetch it rather than show something
        // created on the device.
        check(post(bob, "friend/api/add", "content", "Sunny day", "visible", "", "type", "0"));
        // Bob has only this one moment, so entry 0 of his feed is it.
        String id = feed(bob).get(0).getAsJsonObject().get("id").getAsString();
        // Starting MainActivity with the intent the login screen produced gives it the same extras
        // as after a real login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Sunny day"));
        int[] header = new int[2];
        main.findViewById(R.id.imgLeft).getLocationInWindow(header);
        // The header's top must sit at or below the system status bar height, so the header isn't
        // drawn under the status bar.
        assertTrue(header[1] >= main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android")));
        assertFalse(main.findViewById(R.id.llPl).isShown()); // the comment row shows only while commenting

        click(main, R.id.give_praise);
        // The like is sent in the background; the test polls the server until Ann's uid is in the
        // praise list.
        await(() -> moment(bob, id).getAsJsonArray("praiselist").toString().contains(ann.get("uid").getAsString()));
        click(main, R.id.give_commentaries);
        // Tapping comment reveals the comment row that was hidden before.
        assertTrue(main.findViewById(R.id.llPl).isShown());
        ((EditText) main.findViewById(R.id.friendsloop_edit_comment)).setText("Lovely");
        click(main, R.id.friendsloop_btn_comment);
        // The comment is confirmed on the server first, then in the feed, so a local-only update
        // wouldn't pass.
        await(() -> moment(bob, id).getAsJsonArray("replylist").toString().contains("Lovely"));
        await(() -> shows(main.getWindow().getDecorView(), "Lovely"));

        // The likes row is read only after the animations end, since they can still change the
        // row's children.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the like's animation, and the rows' change animations, end
        // The first child of the praised layout is the entry that opens the likes list.
        View likes = ((ViewGroup) main.findViewById(R.id.praised_layout)).getChildAt(0);
        likes.performClick();
        Intent intent = nextStarted(main, PraiseActivity.class);
        Activity praise = Robolectric.buildActivity(PraiseActivity.class, intent).setup().get();
        // The likes screen loads its list in the background and must name Ann, who liked the
        // moment.
        await(() -> shows(praise.getWindow().getDecorView(), "Ann"));
    }

    /**
     * The 1500dp screen height gives room to lay out both moments and the grid's second row, which
     * row and the grid checks need to exist.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void aFriendsPicturesShowAsPagesAsAGridAndOnTheRepostScreen() throws Exception {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        // One 40 by 30 picture is reused for every upload; only whether it loads matters, not what
        // it shows.
        byte[] png = png();
        // The text fields go as name and value pairs, and each picture as its field name, file
        // name and bytes, one field per index from 0picture to 3picture.
        multipart(bob, "friend/api/add", new String[]{"content", "Four", "visible", ""},
                "0picture", "a.png", png, "1picture", "b.png", png, "2picture", "c.png", png, "3picture", "d.png", png);
        multipart(bob, "friend/api/add", new String[]{"content", "One", "visible", ""}, "0picture", "a.png", png);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Four"));
        View one = row(main, "One"), four = row(main, "Four");
        ViewPager pages = four.findViewById(R.id.userinfo_pictrue_viewpager);
        // Page mode shows pictures in a ViewPager; both moments' first page must show the
        // downloaded picture.
        await(() -> loaded(pages.getChildAt(0).findViewById(R.id.userinfo_imageview)));
        await(() -> loaded(((ViewPager) one.findViewById(R.id.userinfo_pictrue_viewpager)).getChildAt(0).findViewById(R.id.userinfo_imageview)));
        // Neither short text is long enough to bring up the lay_full_text label.
        assertFalse(shows(main.getWindow().getDecorView(), main.getString(R.string.lay_full_text)));

        // imgRight2 switches the feed to grid mode, where one picture shows in imgSigle and
        // several in a GridView.
        main.findViewById(R.id.imgRight2).performClick(); // the grid mode
        await(() -> loaded(row(main, "One").findViewById(R.id.imgSigle)));
        GridView grid = row(main, "Four").findViewById(R.id.grid);
        // All four cells must exist and the last one must have loaded before its position is
        // measured.
        await(() -> grid.getChildCount() == 4 && loaded(grid.getChildAt(3)));
        // The fourth cell starts the second row; its bottom within the grid's height shows the
        // grid is tall enough for both rows.
        assertTrue(grid.getChildAt(3).getBottom() <= grid.getHeight()); // the second row shows whole

        row(main, "Four").findViewById(R.id.give_share).performClick();
        // The repost screen gets the moment through the share intent and must lay out the same
        // four pictures.
        ForwardLoopActivity forward = Robolectric.buildActivity(ForwardLoopActivity.class, nextStarted(main, ForwardLoopActivity.class)).setup().get();
        GridView onRepost = forward.findViewById(R.id.grid);
        await(() -> onRepost.getChildCount() == 4 && loaded(onRepost.getChildAt(3)));
    }

    @Test
    public void aFriendsCommentOnMyMomentIsInTheNotices() {
        JsonObject bob = otherUser("Bob");
        String email = newEmail();
        JsonObject ann = register(email, "secret1", "Ann");
        makeFriends(ann, bob);
        check(post(ann, "friend/api/add", "content", "My cat", "visible", "", "type", "0"));
        String id = feed(ann).get(0).getAsJsonObject().get("id").getAsString();
        // Bob's reply is posted straight to Ann's moment on the server, with Ann's uid as fuid,
        // before Ann logs in.
        check(post(bob, "Friend/Api/shareReply", "fsid", id, "content", "Cute cat", "fuid", ann.get("uid").getAsString(), "rflag", "0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logInThroughTheApp(email, "secret1")).setup().get();
        // The notice tip appears only after the feed loads, so both its presence and its
        // visibility are polled.
        await(() -> main.findViewById(R.id.rllTip) != null && main.findViewById(R.id.rllTip).isShown());

        main.findViewById(R.id.rllTip).performClick();
        Intent intent = nextStarted(main, MyMovingMessageListActivity.class);
        Activity notices = Robolectric.buildActivity(MyMovingMessageListActivity.class, intent).setup().get();
        // The notices screen lists Bob's reply text.
        await(() -> shows(notices.getWindow().getDecorView(), "Cute cat"));
    }

    @Test
    public void deleteMyOwnMoment() {
        JsonObject ann = loggedInUser("Ann"), bob = otherUser("Bob");
        makeFriends(ann, bob);
        // Bob is made a friend so his feed could include Ann's moment before it is deleted.
        check(post(ann, "friend/api/add", "content", "Posted by mistake", "visible", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shows(main.getWindow().getDecorView(), "Posted by mistake"));
        click(main, R.id.del_item);
        // The delete asks for confirmation, and only the confirm button removes the moment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        await(() -> !shows(main.getWindow().getDecorView(), "Posted by mistake"));
        // Bob has no moments of his own, so an empty feed for him shows the moment is gone from
        // the server too, not just from Ann's list.
        assertEquals(0, feed(bob).size());
    }

    /** The feed's row that shows the text. */
    private static View row(MainActivity main, String text) {
        // The climb stops at the RecyclerView's direct child, which is the whole feed row holding
        // this text.
        View v = findText(main.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Shown, with the picture from the server in it rather than the placeholder. */
    private static boolean loaded(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Placeholders come from resources, while a picture decoded from the server has no
        // resource id, which Robolectric reports as -1.
        return image.isShown() && d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new image has all its pixels zero, so the picture is plain black; the PNG encoding
        // gives a real image for the server to store.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    static JsonObject moment(JsonObject user, String id) {
        // check confirms the server accepted the request, and the moment's fields, including
        // praiselist and replylist, are under data.
        return check(post(user, "friend/api/detail", "fsid", id)).getAsJsonObject("data");
    }

}
