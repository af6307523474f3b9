/*
 * Holds three paging numbers with getters only; nothing in this class assigns them, so they stay 0
 * unless written from outside.
 */
package com.app.base.utils.rxnet.bean;

/**
 * 接口返回的分页信息 "pageInfo", hasMore 为 1 时还有下一页
 */
public class HttpPageBean {
    private int hasMore;
    private int page;
    private int pageCount;

    public int getHasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }
}
