/*
 * Holds one article of an official-account push (title, cover image URL and link URL); with
 * private fields and only getters, values arrive by deserialization or reflection.
 */
package app.raldelin.io.adapter.chat.msgbean;

import java.io.Serializable;

/**
 * 公众号推送中的一篇文章: 标题、封面图、链接
 */
public class SubPubMsgBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String img_url;
    private String link_url;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLink_url() {
        return link_url;
    }
}
