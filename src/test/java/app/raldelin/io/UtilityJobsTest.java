/*
 * Tests three standalone helpers without starting the full app, since @Config swaps in a plain
 * Application. ChatSecure must round-trip text under a key derived from a user id, GzipUtil must
 * inflate zlib batches, including a truncated one, and PinYin must turn Chinese names into sort
 * keys. The zlib input comes from the local deflate helper, so the test controls exactly which
 * bytes GzipUtil receives.
 */
package app.raldelin.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.raldelin.io.service.GzipUtil;
import app.raldelin.io.sortlist.PinYin;
import com.app.base.utils.md5.ChatSecure;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Message encryption, socket batch inflation, pinyin sorting keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityJobsTest {

    @Test
    public void secretTextOpensOnlyWithTheSendersKey() {
        // The key is derived from the sender's id; decrypting with the key of a different id must
        // not give the text back.
        String sealed = ChatSecure.encrypt("你好 hello", ChatSecure.getDecryptPassword("1001"));
        assertNotEquals("你好 hello", sealed);
        assertEquals("你好 hello", ChatSecure.decrypt(sealed, ChatSecure.getDecryptPassword("1001")));
        assertNotEquals("你好 hello", ChatSecure.decrypt(sealed, ChatSecure.getDecryptPassword("1002")));
    }

    @Test
    public void zlibBatchInflatesAndATruncatedOneStops() throws Exception {
        String batch = "{\"id\":\"1\"}\r\n{\"id\":\"2\"}";
        byte[] packed = deflate(batch.getBytes("UTF-8"));
        assertEquals(batch, GzipUtil.decompress(packed, GzipUtil.GZIP_ENCODE_UTF_8));
        // a cut batch returns what it could read, and does not loop forever
        String cut = GzipUtil.decompress(Arrays.copyOf(packed, packed.length / 2), GzipUtil.GZIP_ENCODE_UTF_8);
        // The prefix check shows that nothing was made up past the cut; the text that came back
        // serves as the failure message.
        assertTrue(cut, cut.length() < batch.length() && batch.startsWith(cut));
    }

    @Test
    public void chineseNamesSortByPinyin() {
        assertEquals("zhangsan", PinYin.getPingYin("张三"));
        // Head chars take the first pinyin letter of each Chinese character and keep Latin letters
        // as they are: 张三Ab gives z, s, A, b.
        assertEquals("zsAb", PinYin.getPinYinHeadChar("张三Ab"));
    }

    /**
     * Produces standard zlib output, header included, with java.util.zip. The loop is needed
     * because each deflate call fills at most 256 bytes, and finished() turns true only after
     * finish() has been called and all output has been drained.
     */
    private static byte[] deflate(byte[] in) {
        Deflater d = new Deflater();
        d.setInput(in);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (!d.finished()) out.write(buf, 0, d.deflate(buf));
        return out.toByteArray();
    }
}
