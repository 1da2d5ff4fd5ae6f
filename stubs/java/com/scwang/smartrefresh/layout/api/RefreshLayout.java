// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout, not served by the registry), handing on to the served 2.x library (com.scwang.smart.refresh): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The 1.x refresh layout type. It is the 2.x RefreshLayout (every 2.x call works on it) plus a
 * setRefreshHeader that takes a 1.x header.
 */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);
}
