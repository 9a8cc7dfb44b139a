/*
 * Tab fragment whose buttons open app screens by ARouter path. Listeners are attached in
 * onActivityCreated, once the view exists. The scan button picks between the account page and the
 * login page from LoginUtil's state, and the moments buttons pass fixed extras to their targets.
 */
package com.cymerio.qassistant.ui

import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.R

internal class TestFragment : MainTabFragment() {

    companion object {
        fun newInstance(): TestFragment {
            return TestFragment()
        }
    }

    fun onPauseHook() {

    }

    fun onStopHook() {

    }

    fun onDestroyHook() {

    }

    override fun getTabName(): String = "TestFragment"

    fun onResumeHook() {

    }

    public override fun getLayoutId(): Int = 2131427645

    override fun showLoading() {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.scanBtn).setOnClickListener {
            // Login is checked at click time rather than when the listener is set, so logging in
            // or out later changes where the button leads.
            if (LoginUtil.instance.isLoggedIn()) {
                ARouter.getInstance().build("/account/info").navigation(it.context)
            } else {
                ARouter.getInstance().build("/login/login").navigation()
            }
        }
        requireView().findViewById<Button>(R.id.selectBtn).setOnClickListener {
            ARouter.getInstance().build("/assistant/create").navigation()
        }

        requireView().findViewById<Button>(R.id.taskBtn).setOnClickListener {

        }

        // Passes a fixed timestamp string under the key time; the extra names must match what the
        // target route reads.
        requireView().findViewById<Button>(R.id.momentsBtn).setOnClickListener {
            ARouter.getInstance()
                .build("/moments/list")
                .withString("time", "2020-02-28 22:30:00")
                .navigation()
        }

        // taskDrawableLeft carries a resource id as an int, alongside the task text string.
        requireView().findViewById<Button>(R.id.sampleBtn).setOnClickListener {
            ARouter.getInstance()
                .build("/moments/samples")
                .withString("taskContent", "用小千助手发布一条朋友圈")
                .withInt("taskDrawableLeft", 2131166235)
                .navigation()
        }
    }
}
