// Stand-in for SmartRefreshLayout 1.x (not served here): what refresh and load-more listeners get to finish with.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
