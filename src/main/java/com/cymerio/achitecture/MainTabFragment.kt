package com.cymerio.achitecture

/**
 * A page of the main screen's tabs. The tab controller adds it under tabTag() and tells it when
 * it is selected, unselected, reselected, tapped twice or asked to reload; the page itself has
 * view, listener, data and load hooks.
 */
abstract class MainTabFragment : BaseFragment() {

    /**
     * The default is the class's simple name. Two tabs of the same class therefore share a tag
     * unless this is overridden.
     */
    open fun getTabName(): String = javaClass.simpleName

    /**
     * The tag the tab is added to the FragmentManager under.
     */
    fun tabTag(): String = getTabName()

    open fun initView() {}

    open fun initListener() {}

    /**
     * The base initViews runs first, then initView, then initListener.
     */
    override fun initViews() {
        super.initViews()
        initView()
        initListener()
    }

    open fun onTabSelected() {}

    open fun onTabUnselected() {}

    open fun onReselected() {}

    open fun onDoubleSelected() {}

    open fun onReloadSelected() {}
}
