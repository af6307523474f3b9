/*
 * Holds the response of the list request: a request state and the entries, each with an id, its
 * chat type and a local category.
 */
package app.raldelin.io.module;

import com.app.base.utils.rxnet.bean.HttpStateBean;

import java.util.List;

/**
 * 黑名单/免打扰列表 (User/Api/getsetmsglist): data 每项 id 为用户或群 id, type 为聊天类型 (1 单聊)
 */
public class BlackFreeListMoudle {

    private HttpStateBean state;
    private List<ListData> data;

    public HttpStateBean getState() {
        return state;
    }

    public List<ListData> getData() {
        return data;
    }

    public static class ListData {
        public String id;
        public int type;
        /** 本地使用: 列表的类别 */
        public int msgType;
    }
}
