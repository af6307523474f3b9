/*
 * Lists drawable resource ids for 15 chat backgrounds as two parallel arrays, one of small images
 * and one of full images. The same index in both arrays refers to the same numbered background.
 */
package app.raldelin.io.chatui;

import app.raldelin.io.R;

public class ChatBKgndReSource {
    /**
     * Small images; index i pairs with bkgndRealSource[i], so both arrays must keep the same
     * length and order. The array is public, static and not final, so any caller can change its
     * entries.
     */
    public static int[] bkgndSource = {
            R.drawable.chat_bkgnd_small_1,
            R.drawable.chat_bkgnd_small_2,
            R.drawable.chat_bkgnd_small_3,
            R.drawable.chat_bkgnd_small_4,
            R.drawable.chat_bkgnd_small_5,
            R.drawable.chat_bkgnd_small_6,
            R.drawable.chat_bkgnd_small_7,
            R.drawable.chat_bkgnd_small_8,
            R.drawable.chat_bkgnd_small_9,
            R.drawable.chat_bkgnd_small_10,
            R.drawable.chat_bkgnd_small_11,
            R.drawable.chat_bkgnd_small_12,
            R.drawable.chat_bkgnd_small_13,
            R.drawable.chat_bkgnd_small_14,
            R.drawable.chat_bkgnd_small_15
    };

    /**
     * Full-size images in the same order as bkgndSource, so a choice made by index in the small
     * list selects the matching full image here.
     */
    public static int[] bkgndRealSource = {
            R.drawable.chat_bkgnd_1,
            R.drawable.chat_bkgnd_2,
            R.drawable.chat_bkgnd_3,
            R.drawable.chat_bkgnd_4,
            R.drawable.chat_bkgnd_5,
            R.drawable.chat_bkgnd_6,
            R.drawable.chat_bkgnd_7,
            R.drawable.chat_bkgnd_8,
            R.drawable.chat_bkgnd_9,
            R.drawable.chat_bkgnd_10,
            R.drawable.chat_bkgnd_11,
            R.drawable.chat_bkgnd_12,
            R.drawable.chat_bkgnd_13,
            R.drawable.chat_bkgnd_14,
            R.drawable.chat_bkgnd_15
    };
}
