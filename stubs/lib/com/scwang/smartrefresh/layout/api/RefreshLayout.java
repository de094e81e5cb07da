// Stand-in for SmartRefreshLayout v1's api.RefreshLayout (v1 not served by the registry): the
// handle a refresh/load-more listener gets to close the running refresh or load.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();
}
