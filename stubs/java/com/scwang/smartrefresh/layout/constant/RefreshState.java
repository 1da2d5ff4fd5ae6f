// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout, not served by the registry), handing on to the served 2.x library (com.scwang.smart.refresh): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** The layout's states; each maps to the 2.x RefreshState of the same name. */
public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    PullDownCanceled,
    PullUpCanceled,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    TwoLevelReleased,
    RefreshReleased,
    LoadReleased,
    Refreshing,
    Loading,
    TwoLevel,
    RefreshFinish,
    LoadFinish,
    TwoLevelFinish
}
