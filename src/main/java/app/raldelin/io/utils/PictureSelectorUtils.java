/*
 * Applies the shared selection limit to a picture selector model: 1 image in single mode,
 * otherwise 9.
 */
package app.raldelin.io.utils;

import com.luck.picture.lib.PictureSelectionModel;

/**
 * 图片选择器的共用配置
 */
public class PictureSelectorUtils {
    private static final int MAX_SELECT = 9;

    /**
     * @param isSingle 只选一张, 否则最多 9 张
     * @param isCrop   选后裁剪(头像); 当前的图片选择器不提供裁剪, 此项不起作用
     */
    public void initPictureSelector(PictureSelectionModel model, boolean isSingle, boolean isCrop) {
        model.maxSelectNum(isSingle ? 1 : MAX_SELECT);
    }
}
