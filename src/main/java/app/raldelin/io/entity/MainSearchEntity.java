/*
 * Holds one search result row, filled entirely through the ten-argument constructor. The fields
 * are public and can still be changed afterwards.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 搜索结果的一项; sortKey 为分组标题, olwerModle 为显示方式 (1 联系人/群, 2 聊天记录)
 */
public class MainSearchEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sortKey;
    public int typeChat;
    public String nickname;
    public String content;
    public String headSmall;
    public long time;
    public int olwerModle;
    public String uid;
    public String searchContent;
    public String remarkname;

    /**
     * Arguments follow the field order. typeChat, olwerModle and several Strings sit side by side
     * with the same types, so swapped arguments still compile.
     */
    public MainSearchEntity(String sortKey, int typeChat, String nickname, String content, String headSmall,
                            long time, int olwerModle, String uid, String searchContent, String remarkname) {
        this.sortKey = sortKey;
        this.typeChat = typeChat;
        this.nickname = nickname;
        this.content = content;
        this.headSmall = headSmall;
        this.time = time;
        this.olwerModle = olwerModle;
        this.uid = uid;
        this.searchContent = searchContent;
        this.remarkname = remarkname;
    }
}
