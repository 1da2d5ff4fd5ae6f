// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout, not served by the registry), handing on to the served 2.x library (com.scwang.smart.refresh): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** What a 1.x header may ask of the layout that holds it. */
public interface RefreshKernel {

    RefreshLayout getRefreshLayout();

    RefreshKernel setState(RefreshState state);
}
