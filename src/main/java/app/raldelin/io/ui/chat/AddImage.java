/*
 * Describes one entry of a chat action panel: a drawable icon, a display label and an integer
 * command code. The CMD_ constants give each command a distinct number from 1 to 11, and CMD_FILE
 * is 8 while CMD_RED_PACKET_BSV is 9, so their numeric order differs from their declared order.
 */
package app.raldelin.io.ui.chat;

import android.graphics.drawable.Drawable;

/**
 * @description: 按钮
 */
public class AddImage {
    /**
     * 摄像拍
     */
    public static final int CMD_CARMEAR = 1;
    /***
     * 图片
     */
    public static final int CMD_PICTURE = 2;

    /**
     * 收藏
     */
    public static final int CMD_COLLECTION = 3;

    /**
     * 阅后即焚
     */
    public static final int CMD_BURNING = 4;

    /**
     * 位置
     */
    public static final int CMD_LOCATION = 5;

    /**
     * 语音
     */
    public static final int CMD_VOICE_CALL = 6;

    /**
     * 视频
     */
    public static final int CMD_VIDEO_CALL = 7;
    /**
     * BSV溯源红包
     */
    public final static int CMD_RED_PACKET_BSV = 9;

    /**
     * 文件
     */
    public final static int CMD_FILE = 8;

    /**
     * 个人红包
     */
    public final static int CMD_RED_PACKET = 10;

    /**
     * 赏金
     */
    public final static int CMD_REWARD = 11;


    /**
     * Despite its name this holds a Drawable object, not a URL string; getImageUrl and setImageUrl
     * read and write this same field.
     */
    public Drawable imageUrl;
    public String addname;
    /**
     * Public, so it can be read directly or through getCmd. Neither the setter nor the constructor
     * checks that the value matches a CMD_ constant.
     */
    public int cmd;

    /**
     * Leaves imageUrl and addname null and cmd 0, and 0 matches none of the CMD_ constants.
     */
    public AddImage() {
    }

    public AddImage(Drawable imageUrl, String addname, int cmd) {
        this.imageUrl = imageUrl;
        this.addname = addname;
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Drawable getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(Drawable imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddname() {
        return addname;
    }

    public void setAddname(String addname) {
        this.addname = addname;
    }


}
