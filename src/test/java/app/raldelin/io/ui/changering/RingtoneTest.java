/*
 * Drives the ringtone list screen with tone files written into the app's files directory, each
 * registered with the shadow media player so the screen can prepare and play it. The open helper
 * packs the tones, a title and a ring flag into the "bundle" extra and, when given a stored ring,
 * adds it under "bundle2". Each test then taps rows by their text and reads the result code,
 * result intent, latest toast or the screen's private player. The third test needs the server: it
 * fetches the served tone list, downloads each file to the bean's local path, and lists those
 * beside one local tone.
 */
package app.raldelin.io.ui.changering;

import static app.raldelin.io.AppTestSupport.await;
import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static app.raldelin.io.AppTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.greendao.bean.DbRingBean;
import app.raldelin.io.module.SettingRingModel;

import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The ringtone list (no screen of this tree opens it: started here with the extras its code reads):
 * a tapped tone is marked (and played) and OK returns it; a tone already set is refused; the server's tones,
 * fetched by the ring model and downloaded, are listed beside the phone's own and play.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    @Test
    public void aTappedToneIsReturned() throws Exception {
        File bell = tone("bell.mp3");
        BaseActivity list = open(null, bell, tone("chime.mp3"));
        // Pressing OK before any tone is chosen must leave the screen open, as the next assertion
        // checks.
        list.getTitleRightText().performClick();
        assertFalse(list.isFinishing());
        clickText(list.getWindow().getDecorView(), "bell.mp3");
        View row = findText(list.getWindow().getDecorView(), "bell.mp3");
        // Walks up from the matched text view to the row that is a direct child of the list,
        // because the check mark is looked up on the whole row and not on the text view.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_check).getVisibility());
        list.getTitleRightText().performClick();
        assertTrue(list.isFinishing());
        // The choice comes back with result code 1 and the chosen File under "sendFiles"; it is
        // compared with the same File the test passed in, so the paths must match.
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(bell, shadowOf(list).getResultIntent().getSerializableExtra("sendFiles"));
    }

    @Test
    public void aToneAlreadySetIsRefused() throws Exception {
        File bell = tone("bell.mp3");
        // The stored ring wraps the same file as the first tone, so tapping that tone hits the
        // already-set rule.
        BaseActivity list = open(new DbRingBean(bell), bell, tone("chime.mp3"));
        clickText(list.getWindow().getDecorView(), "bell.mp3");
        assertEquals(list.getString(R.string.ring_already_had), ShadowToast.getTextOfLatestToast());
        // Since the tap was refused, no tone is selected and OK keeps the screen open.
        list.getTitleRightText().performClick();
        assertFalse(list.isFinishing());
    }

    @Test
    public void theServersTonesAreListedBesideThePhonesAndPlay() throws Exception {
        loggedInUser("Ann");
        List<DbRingBean> served = new ArrayList<>();
        // The callback only adds tones when the answer carries data, and the last argument hands
        // the stream through unchanged.
        new SettingRingModel().getBellList(0, "", new MyObserve<HttpResultBean<List<DbRingBean>>>() {
            @Override
            public void onResult(HttpResultBean<List<DbRingBean>> answer) {
                if (answer.getData() != null) served.addAll(answer.getData());
            }
        }, upstream -> upstream);
        // Waits until the callback has added at least one served tone.
        await(() -> !served.isEmpty());
        List<File> files = new ArrayList<>(Arrays.asList(tone("bell.mp3")));
        for (DbRingBean ring : served) { // downloaded where the model places it
            File f = new File(ring.getLoaclPath());
            try (InputStream in = new URL(ring.getUrl()).openStream()) {
                // The whole download is read into memory and written where the bean's local path
                // points, then its size is checked against the bean's length.
                Files.write(f.toPath(), in.readAllBytes());
            }
            assertEquals(ring.getLength(), f.length());
            // Gives each download a 1500 ms duration and no preparation delay, so the shadow
            // player can prepare and start it like the local tones.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
            files.add(f);
        }
        BaseActivity list = open(null, files.toArray(new File[0]));
        assertNotNull(findText(list.getWindow().getDecorView(), "bell.mp3"));
        // Relies on the server offering a tone named "ding.mp3"; tapping it must start playback,
        // and the player field is private, so it is read through reflection.
        clickText(list.getWindow().getDecorView(), "ding.mp3");
        java.lang.reflect.Field player = ShowAllMusicActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(list)).isPlaying());
    }

    /**
     * Writes 2048 zero bytes under the given name in the app's files directory, overwriting any
     * file of that name, and registers the path with a 3000 ms duration and no preparation delay.
     */
    private static File tone(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), new byte[2048]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return f;
    }

    /**
     * Builds the intent in the shape the screen reads: the tones as a serializable ArrayList under
     * "sendFile" in "bundle", with title "music" and isRing true, plus a one-element ring list
     * under "localrings" in "bundle2" when stored is non-null. setup() runs create, start and
     * resume before the activity is returned.
     */
    private static BaseActivity open(DbRingBean stored, File... tones) {
        Bundle files = new Bundle();
        files.putSerializable("sendFile", new ArrayList<>(Arrays.asList(tones)));
        files.putString("titleName", "music");
        files.putBoolean("isRing", true);
        Intent intent = new Intent().putExtra("bundle", files);
        if (stored != null) {
            Bundle rings = new Bundle();
            rings.putSerializable("localrings", new ArrayList<>(java.util.Collections.singletonList(stored)));
            intent.putExtra("bundle2", rings);
        }
        return Robolectric.buildActivity(ShowAllMusicActivity.class, intent).setup().get();
    }
}
