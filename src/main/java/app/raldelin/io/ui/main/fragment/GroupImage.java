/*
 * Builds the avatar list for a group session and draws it as a combined grid image. Avatars come
 * from UserImgCache: room member ids are mapped to cached image values. If the cache has no ids
 * for the room, the session's comma-separated heading is used as-is, or, if that is empty, the
 * logged-in user's small head image. Every result is cut to at most MAX_GROUP_IMAGE entries before
 * loadWeChatGroupImg hands it to CombineBitmap.
 */
package app.raldelin.io.ui.main.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.UserImgCache;

import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

public class GroupImage {


    /**
     * Upper bound on the number of cells in the combined group image.
     */
    public static final int MAX_GROUP_IMAGE = 9;

    public static final String[] getGroupImageToArray(Context context, String room, Session session) {
        String list =  UserImgCache.getCache().getRoomUserIds(room);
        String[] users;
        String[] imgs = null;
        if (TextUtils.isEmpty(list)) {
            // In this fallback, the heading entries are used directly as image values, unlike the
            // cache branch, which looks each id up.
            if (session.heading != null && !session.heading.equals("")) {
                users = session.heading.split(",");
            } else {
                users = new String[]{ResearchCommon.getLoginResult(context).headsmall};
            }

            if (users != null && users.length != 0) {
                // Keeps the first entries up to the cap; for example, 12 heading entries give 9
                // images and 3 give 3.
                imgs = new String[users.length < MAX_GROUP_IMAGE ? users.length : MAX_GROUP_IMAGE];
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i] = users[i];
                }

            }
        } else {
            if(!TextUtils.isEmpty(list)) {
                String list2 = UserImgCache.getCache().getRoomUserIds(session.getFromId());

                users = list.split(",");
                // Same cap by a different comparison: a room of 12 ids keeps the first 9, and
                // "a,b" keeps 2.
                imgs = new String[users.length <= MAX_GROUP_IMAGE ? users.length : MAX_GROUP_IMAGE];
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i] = UserImgCache.getCache().getImg(users[i]);
                    
                    Log.d("dfcewferferferfer", "image: " + imgs[i]);
                }
            }
        }
        // Null only if the fallback split gives no entries, for example a heading made only of
        // commas.
        return imgs;
    }


    /**
     * Draws the images into one 180-pixel square in the grid layout, with a 10-pixel light grey
     * gap, and uses the placeholder for any image that cannot be loaded.
     */
    public static void loadWeChatGroupImg( String[] imgs, int placeHolder, Context context, ImageView imageView) {
        CombineBitmap.init(context)
                .setLayoutManager(new WechatLayoutManager())
                .setSize(180)
                .setUrls(imgs)
                .setImageView(imageView)
                .setGap(10)
                .setGapColor(Color.parseColor("#E8E8E8"))
                .setPlaceholder(placeHolder)
                .build();
    }


    /**
     * Single-image variant with no layout manager, size or gap settings.
     */
    private static void loadSingNiceImage(String img_url, int placeHolder, Context context, ImageView imageView) {
        CombineBitmap.init(context)
                .setUrls(img_url)
                .setImageView(imageView)
                .setPlaceholder(placeHolder)
                .build();
    }
}
