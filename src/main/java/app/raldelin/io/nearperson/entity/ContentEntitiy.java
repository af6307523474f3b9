/*
 * Serializable holder of four public string fields with a fixed serialVersionUID; it carries no
 * behaviour.
 */
package app.raldelin.io.nearperson.entity;

import java.io.Serializable;

/**
 * 打招呼的一条内容: 发送者名字、内容、时间、类型
 */
public class ContentEntitiy implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String content;
    public String time;
    public String type;
}
