/*
 * Adds nothing to JZMediaSystem; it only passes the player to the superclass constructor.
 */
package app.raldelin.io.widget.jzplayer;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * 播放器内核: 系统 MediaPlayer
 */
public class MyJzMeidaSystem extends JZMediaSystem {

    public MyJzMeidaSystem(Jzvd jzvd) {
        super(jzvd);
    }
}
