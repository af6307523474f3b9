/*
 * Favorite entry for a multi-type list. getItemType returns typefile, so the adapter picks a
 * layout per entry, and content must be deserialized according to that same type.
 */
package app.raldelin.io.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 收藏项; content 是按 typefile 序列化的 MovingContent/MovingPic/MovingVoice/MovingVideo/MovingFile
 */
public class FavoriteItem implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String nickname;
    public String headsmall;
    public int typefile;
    public String content;
    public long createtime;

    @Override
    public int getItemType() {
        return typefile;
    }
}
