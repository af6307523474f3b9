/*
 * Writes a seven-byte file to the external cache and asks each of the three FileProvider
 * subclasses for a content URI to it, under the authority its caller uses. It then queries each
 * URI through the content resolver. The display name and size returned must match the file, which
 * shows each provider's path configuration covers the external cache directory.
 */
package app.raldelin.io.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three file providers hand out content:// URIs (update install, opening a download, sharing a backup) naming the file. */
@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {

    @Test
    public void eachProviderServesTheFileItNamed() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File file = new File(c.getExternalCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // "payload" is seven bytes in UTF-8, which is the size asserted below.
            out.write("payload".getBytes("UTF-8"));
        }
        // the authorities as MainActivity (install), FileLoadActivity (open) and FileServerAct (share) name them
        Uri install = MyFileProvider.getUriForFile(c, "com.edgelesschat.mm.provider", file);
        Uri open = MyDownFileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", file);
        Uri share = BaseProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".baseprovider", file);
        // The same file goes through all three providers, so one failure shows which authority or
        // provider does not resolve it.
        for (Uri uri : new Uri[]{install, open, share}) {
            assertEquals("content", uri.getScheme());
            try (Cursor info = c.getContentResolver().query(uri, null, null, null, null)) {
                // A FileProvider query gives one row holding the requested openable columns, so
                // the cursor is moved onto it before reading.
                info.moveToFirst();
                assertEquals("update.apk", info.getString(info.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                assertEquals(7, info.getLong(info.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }
}
