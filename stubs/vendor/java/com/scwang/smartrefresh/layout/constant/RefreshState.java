/*
 * Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout), which no registry
 * serves: only the members the app calls.
 */
package com.scwang.smartrefresh.layout.constant;

/** The states a refresh layout passes through. */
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
    TwoLevelFinish;

    public boolean isOpening() {
        return this == Refreshing || this == Loading || this == TwoLevel;
    }

    public boolean isFinishing() {
        return this == RefreshFinish || this == LoadFinish || this == TwoLevelFinish;
    }
}
