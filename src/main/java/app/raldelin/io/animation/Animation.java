/*
 * Describes one emoji set for the emoji panel. Sets parsed from JSON carry store metadata. After
 * setGif_folder names the unpacked directory, makeAnimationEmoji fills emojiList, and
 * getPagerConut turns gif_count into a page count, so for file sets the count is exact only after
 * that call. The set whose id is "emoji" is built from EmojiDatas instead of files and shows 21
 * per page; others show 8.
 */
package app.raldelin.io.animation;

import android.graphics.BitmapFactory;

import app.emoji.EmojiDatas;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 一套表情: id 为 "emoji" 的是内置小表情, 其余是从表情商店下载解压到 gif_folder 的动图表情包
 */
public class Animation {
    public static final String EMOJI_ID = "emoji";
    /** 内置小表情每页 21 个, 动图每页 8 个 */
    private static final int EMOJI_PAGE_SIZE = 21;
    private static final int GIF_PAGE_SIZE = 8;

    public String id;
    public String gif_name;
    public String gif_desc;
    public String gif_english_name;
    public String gif_english_desc;
    public String gif_cover;
    public String gif_location;
    public String gif_folder;
    public int gif_count;
    /**
     * Null until makeAnimationEmoji runs.
     */
    public ArrayList<AnimationEmoji> emojiList;

    public Animation() {
    }

    public Animation(JSONObject json) {
        // optString returns "" for missing keys, so absent text fields become empty strings, not
        // null.
        id = json.optString("id");
        gif_name = json.optString("gif_name");
        gif_desc = json.optString("gif_desc");
        gif_english_name = json.optString("gif_english_name");
        gif_english_desc = json.optString("gif_english_desc");
        gif_cover = json.optString("gif_cover");
        // isNull is true for both an explicit JSON null and a missing key, and gif_location is the
        // only field that keeps null in those cases.
        gif_location = json.isNull("gif_location") ? null : json.optString("gif_location");
        // optInt gives 0 when the key is missing.
        gif_count = json.optInt("gif_count");
    }

    /**
     * 建立表情列表: 内置小表情来自 EmojiDatas, 表情包来自解压目录中的图片
     */
    public void makeAnimationEmoji() {
        // Each call rebuilds the list rather than appending to it.
        emojiList = new ArrayList<>();
        if (EMOJI_ID.equals(id)) {
            // EMOJI_KEY and EMOJI_VALUE are read by the same index, so they must be the same
            // length. This branch leaves gif_count as it was.
            for (int i = 0; i < EmojiDatas.EMOJI_KEY.length; i++) {
                AnimationEmoji emoji = new AnimationEmoji();
                emoji.name = EmojiDatas.EMOJI_KEY[i];
                emoji.fileName = EmojiDatas.EMOJI_VALUE[i];
                emojiList.add(emoji);
            }
            return;
        }
        // With no folder, or one that can't be listed, the list stays empty and gif_count is
        // unchanged.
        File[] files = gif_folder == null ? null : new File(gif_folder).listFiles();
        if (files == null) {
            return;
        }
        // Sorting by path gives a stable order, since listFiles promises none.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image bounds without decoding pixels; a width of 0 or less means the
            // file isn't a decodable image and is skipped.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0) {
                continue;
            }
            AnimationEmoji emoji = new AnimationEmoji();
            emoji.path = file.getAbsolutePath();
            emoji.url = file.getAbsolutePath();
            emoji.fileName = file.getName();
            // For example, a 120 by 120 image gives "[120,120]".
            emoji.emojiSize = "[" + options.outWidth + "," + options.outHeight + "]";
            emojiList.add(emoji);
        }
        // The count covers only the images that decoded.
        gif_count = emojiList.size();
    }

    /**
     * 表情面板中这套表情占的页数
     */
    public int getPagerConut() {
        int pageSize = EMOJI_ID.equals(id) ? EMOJI_PAGE_SIZE : GIF_PAGE_SIZE;
        // Rounds up: 50 images at 8 per page gives (50 + 7) / 8 = 7 pages, and a count of 0 gives
        // 0 pages.
        return (gif_count + pageSize - 1) / pageSize;
    }

    public String getId() {
        return id;
    }

    public String getGif_name() {
        return gif_name;
    }

    public String getGif_desc() {
        return gif_desc;
    }

    public String getGif_english_name() {
        return gif_english_name;
    }

    public String getGif_english_desc() {
        return gif_english_desc;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    public String getGif_location() {
        return gif_location;
    }

    public void setGif_folder(String gif_folder) {
        this.gif_folder = gif_folder;
    }
}
