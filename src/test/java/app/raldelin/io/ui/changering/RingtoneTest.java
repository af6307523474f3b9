package app.raldelin.io.ui.changering;

import static app.raldelin.io.AppTestSupport.clickText;
import static app.raldelin.io.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.greendao.bean.DbRingBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * J12: the ringtone list (no screen of this tree opens it: started here with the extras its code reads):
 * a tapped tone is marked (and played) and OK returns it; a tone already set is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    @Test
    public void aTappedToneIsReturned() throws Exception {
        File bell = tone("bell.mp3");
        BaseActivity list = open(bell, tone("chime.mp3"), null);
        list.getTitleRightText().performClick();
        assertFalse(list.isFinishing());
        clickText(list.getWindow().getDecorView(), "bell.mp3");
        View row = findText(list.getWindow().getDecorView(), "bell.mp3");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_check).getVisibility());
        list.getTitleRightText().performClick();
        assertTrue(list.isFinishing());
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(bell, shadowOf(list).getResultIntent().getSerializableExtra("sendFiles"));
    }

    @Test
    public void aToneAlreadySetIsRefused() throws Exception {
        File bell = tone("bell.mp3");
        BaseActivity list = open(bell, tone("chime.mp3"), new DbRingBean(bell));
        clickText(list.getWindow().getDecorView(), "bell.mp3");
        assertEquals(list.getString(R.string.ring_already_had), ShadowToast.getTextOfLatestToast());
        list.getTitleRightText().performClick();
        assertFalse(list.isFinishing());
    }

    private static File tone(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), new byte[2048]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return f;
    }

    private static BaseActivity open(File a, File b, DbRingBean stored) {
        Bundle files = new Bundle();
        files.putSerializable("sendFile", new ArrayList<>(java.util.Arrays.asList(a, b)));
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
