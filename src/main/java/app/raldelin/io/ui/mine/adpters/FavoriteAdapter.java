/*
 * Renders favorite entries of several kinds in one list, mapping item types 1, 2, 3, 8, 9 and 13
 * to text, picture, voice, picture, video and file layouts. convert first fills the common header
 * (avatar, nickname, relative time). It then dispatches on the item type to a method that parses
 * the item's content string into the matching Moving* object and fills the type-specific views.
 * Types 2 and 8 share one layout and one binding path.
 */
package app.raldelin.io.ui.mine.adpters;

import android.text.TextUtils;
import android.widget.ImageView;

import app.raldelin.io.R;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.entity.FavoriteItem;
import app.raldelin.io.entity.MovingContent;
import app.raldelin.io.entity.MovingFile;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.MovingVideo;
import app.raldelin.io.entity.MovingVoice;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;

import com.app.base.image.ImgLoadUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteAdapter extends BaseMultiItemQuickAdapter<FavoriteItem, BaseViewHolder> {
    public FavoriteAdapter(List<FavoriteItem> data) {
        super(data);
        addItemType(1, R.layout.item_favorite_text);
        addItemType(13, R.layout.item_favorite_file);
        addItemType(9, R.layout.item_favorite_video);
        addItemType(3, R.layout.item_favorite_voice);
        addItemType(8, R.layout.item_favorite_pic);
        addItemType(2, R.layout.item_favorite_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, FavoriteItem item) {
        // A null item returns early and leaves the recycled views unchanged.
        if (item == null) {
            return;
        }
        convertHeader(helper, item);
        // A type outside the switch gets only the header.
        switch (item.getItemType()) {
            case 1:
                convertText(helper, item);
                break;
            case 8:
            case 2:
                convertPic(helper, item);
                break;
            case 3:
                convertVoice(helper, item);
                break;
            case 9:
                convertVideo(helper, item);
                break;
            case 13:
                convertFile(helper, item);
                break;
        }
    }

    private void convertPic(BaseViewHolder helper, FavoriteItem item) {
        // Whitespace is stripped from the content before parsing; if parsing yields null, the
        // placeholder image is shown instead.
        MovingPic pic = MovingPic.getInfo(replaceBlank(item.content));
        if (pic == null) {
            helper.setImageResource(R.id.image_icon, R.drawable.image_progresstext);
            return;
        }
        String url = pic.urlsmall;
        // Images taller than three times their width prefer the large URL, others prefer the small
        // one, and each falls back to the other when it is empty. For example, 100x400 uses
        // urllarge because 400 > 300, while 100x300 uses urlsmall.
        if (pic.height > pic.width * 3) {
            url = pic.urllarge;
            if (TextUtils.isEmpty(url)) {
                url = pic.urlsmall;
            }
        } else {
            if (TextUtils.isEmpty(url)) {
                url = pic.urllarge;
            }
        }
        ImageView picImageView = helper.getView(R.id.image_icon);
        ImgLoadUtils.loadDefaleId(mContext, picImageView, url, R.drawable.image_progresstext_chat_big, R.drawable.image_progresstext);
    }

    private void convertVoice(BaseViewHolder helper, FavoriteItem item) {
        // A null parse returns without setting the duration text.
        MovingVoice info = MovingVoice.getInfo(item.content);
        if (info == null) {
            return;
        }
        helper.setText(R.id.voice_time, info.time + "s");
    }

    private void convertVideo(BaseViewHolder helper, FavoriteItem item) {
        MovingVideo info = MovingVideo.getInfo(item.content);
        if (info == null) {
            return;
        }

        // videoTime is split into minutes and seconds, and the seconds are zero-padded: 125 gives
        // m = 2, s = 5 and the text "2:05", while 600 gives "10:00".
        int m = info.videoTime / 60;// 分
        int s = info.videoTime % 60;// 秒

        helper.setText(R.id.video_time, m + ":"
                + ((s < 10) ? 0 + "" + s : s));

        if (info != null) {
            ImageView videoImageView = helper.getView(R.id.video_imagme);
            ImgLoadUtils.loadDefaleId(mContext, videoImageView, info.videoThumbUrl, R.drawable.image_progresstext);
        }
    }

    private void convertFile(BaseViewHolder helper, FavoriteItem item) {
        // Missing content, an empty file name and an empty size each get a fallback: the type icon
        // for null, the file_exception string and "0 B".
        MovingFile info = MovingFile.getInfo(item.content);
        if (info != null) {
            helper.setImageResource(R.id.file_type, ResearchCommon.getFileTypeResuosId(info.fileType));
            if (!TextUtils.isEmpty(info.filename)) {
                helper.setText(R.id.file_name, info.filename);
            } else {
                helper.setText(R.id.file_name, R.string.file_exception);
            }
            helper.setText(R.id.file_size, TextUtils.isEmpty(info.filesize) ? "0 B" : info.filesize);
        } else {
            helper.setImageResource(R.id.file_type, ResearchCommon.getFileTypeResuosId(null));
            helper.setText(R.id.file_name, R.string.file_exception);
            helper.setText(R.id.file_size, "0 B");
        }
    }

    private void convertText(BaseViewHolder helper, FavoriteItem item) {
        MovingContent info = MovingContent.getInfo(item.content);
        if (info != null) {
            // The text goes through EmojiUtil.getExpressionString with a pattern matching "emoji_"
            // followed by up to three digits; a null parse leaves the text unset.
            helper.setText(R.id.tvContent, EmojiUtil.getExpressionString(mContext, info.content, "emoji_[\\d]{0,3}"));
        }
    }

    private void convertHeader(BaseViewHolder helper, FavoriteItem item) {
        ImageView headImageView = helper.getView(R.id.header);
        ImgLoadUtils.loadDefaleId(mContext, headImageView, item.headsmall, R.drawable.contact_default_header);
        helper.setText(R.id.user_name, item.nickname == null ? "" : item.nickname);
        // createtime is in seconds. Multiplying by 1000L makes the product a long in milliseconds,
        // so a value like 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        helper.setText(R.id.time, FeatureFunction.calculaterReleasedTime(mContext, new Date(item.createtime * 1000L), item.createtime * 1000L, 0L));
    }
    /**
     * Returns an empty string for null input; otherwise it removes every whitespace character,
     * including tabs and line breaks.
     */
    public String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll("");
        }
        return dest;
    }
}
