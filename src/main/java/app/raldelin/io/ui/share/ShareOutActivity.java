/*
 * Turns a share from another app into a chat message, hands it to ChooseSessionActivity, and
 * always closes itself right after. onCreate unwraps the original ACTION_SEND intent; toMessage
 * takes either the text or the stream and sorts the stream by MIME type; copy first pulls the
 * stream into a local cache file, whose path goes into the message. Any exception along the way (a
 * refused source, an unreadable stream, missing video metadata) is printed in onCreate and nothing
 * is forwarded. Size limits instead show a toast and return null.
 */
package app.raldelin.io.ui.share;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.R;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.utils.MediaUtils;

import com.app.base.utils.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 其他应用分享进来的内容 (extra intent_msg 为原来的 ACTION_SEND): 文字、图片、动图、视频或文件,
 * 做成一条消息交给 ChooseSessionActivity 选择发给谁
 */
public class ShareOutActivity extends BaseActivity {

    /**
     * 30 MiB, which is 31,457,280 bytes: the cap for generic files.
     */
    private static final long MAX_FILE = 1024 * 1024 * 30;
    /**
     * 6 MiB, which is 6,291,456 bytes: the cap for videos. Images have no cap.
     */
    private static final long MAX_VIDEO = 1024 * 1024 * 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shared = getIntent().getParcelableExtra("intent_msg");
        MessageInfo msg = null;
        try {
            // A missing inner intent skips straight to finish.
            msg = shared == null ? null : toMessage(shared);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg != null) {
            Intent intent = new Intent(mContext, ChooseSessionActivity.class);
            intent.putExtra("jumpfrom", 1);
            intent.putExtra("forward_msg", msg);
            intent.putExtra("mimetype", shared.getType());
            startActivity(intent);
        }
        // Runs on every path, so the activity never stays on screen, whether or not anything was
        // forwarded.
        finish();
    }

    private MessageInfo toMessage(Intent shared) throws Exception {
        MessageInfo msg = new MessageInfo();
        msg.sendState = 0;
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // No stream means a text share. Missing or empty text yields null, and nothing is
        // forwarded.
        if (uri == null) {
            String text = shared.getStringExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            msg.typefile = 1;
            msg.content = text;
            return msg;
        }
        // A null MIME type becomes "", which matches neither image/ nor video/, so the stream is
        // handled as a generic file.
        String type = shared.getType() == null ? "" : shared.getType();
        // The copy happens before the size checks below, so an oversized stream is still written
        // to the cache before it is rejected.
        File file = copy(uri);
        String path = file.getAbsolutePath();
        if (type.startsWith("image/")) {
            boolean gif = type.equals("image/gif");
            msg.typefile = gif ? 8 : 2;
            msg.content = gif ? "[动态表情]" : "[图片]";
            msg.imgUrlS = path;
            msg.fileUrl = path;
        } else if (type.startsWith("video/")) {
            if (file.length() > MAX_VIDEO) {
                ToastUtils.showShort(mContext, getString(R.string.video_cannot_big));
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // parseLong throws on a missing duration, which aborts the share through onCreate's
            // catch.
            long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            // The thumbnail is written next to the copy, for example share/clip.mp4.jpg, and
            // serves as both the video thumbnail and the small image.
            String thumb = path + ".jpg";
            MediaUtils.saveMyBitmap(thumb, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
            msg.typefile = 9;
            msg.content = "[视频]";
            msg.videoUrl = path;
            msg.fileUrl = path;
            msg.videoThumbUrl = thumb;
            msg.imgUrlS = thumb;
            // Rounds up to whole seconds: 1500 ms gives (1500 + 999) / 1000 = 2, 3000 ms stays 3,
            // and 1 ms becomes 1.
            msg.videoTime = (int) ((ms + 999) / 1000);
        } else {
            if (file.length() > MAX_FILE) {
                ToastUtils.showShort(mContext, getString(R.string.max_length_6m));
                return null;
            }
            msg.typefile = 13;
            msg.content = "[文件]";
            msg.fileUrl = path;
            msg.fileName = file.getName();
            int dot = file.getName().lastIndexOf(".");
            // The extension keeps its dot: "report.final.pdf" gives ".pdf", and a name with no dot
            // gives "".
            msg.fileType = dot == -1 ? "" : file.getName().substring(dot);
            msg.fileSize = ResearchCommon.convertFileSize(file.length());
        }
        return msg;
    }

    /**
     * 分享来的是内容地址, 先复制成本应用缓存目录下的文件 (保留原来的文件名)
     */
    private File copy(Uri uri) throws Exception {
        // The canonical path has ".." and symlinks resolved before the comparison, so a file URI
        // that lands anywhere under this app's data directory is refused with SecurityException.
        if ("file".equals(uri.getScheme())) {
            String target = new File(uri.getPath()).getCanonicalPath();
            if (target.startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                throw new SecurityException();
            }
        } else if (uri.getAuthority() != null) {
            // Content URIs whose authority belongs to a provider in this package are refused as
            // well. Authorities that resolve to no provider give null and pass.
            ProviderInfo info = getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
            if (info != null && getPackageName().equals(info.packageName)) {
                throw new SecurityException();
            }
        }
        // The fallback name is the URI's last segment, replaced by the provider's DISPLAY_NAME
        // when that column is present and non-empty.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        // getName strips any directory part, so "../../x/a.txt" still lands as share/a.txt. A
        // later share with the same name overwrites the earlier copy.
        File file = new File(dir, new File(name).getName());
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return file;
    }

    /**
     * Empty, because the activity shows nothing of its own and finishes in onCreate.
     */
    @Override
    public void notifyByThemeChanged() {
    }
}
