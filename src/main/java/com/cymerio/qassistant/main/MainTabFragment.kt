package com.cymerio.qassistant.main

import com.cymerio.achitecture.BaseFragment

/**
 * Base for main-screen tab fragments: each supplies a tab name and its own view, listener, data
 * and loading steps.
 */
abstract class MainTabFragment : BaseFragment() {
    abstract fun getTabName(): String

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    abstract fun loadData()
}
