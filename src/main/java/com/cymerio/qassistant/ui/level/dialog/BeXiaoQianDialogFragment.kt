/*
 * Non-cancelable dialog urging the user to join, whose content can be replaced by a remote popup
 * config. initData creates the V2SellerViewModel and observes its popup, onStart asks it to fetch
 * the config, and the observer swaps the default layout for a Glide-loaded image when the config
 * carries a web background. The join button routes to the join screen and closes the dialog; the
 * back key opens a bottom dialog instead, and onLogout closes this one.
 */
package com.cymerio.qassistant.ui.level.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.BottomDialogFragment
import com.cymerio.qassistant.ui.OnBottomLogoutListener
import com.cymerio.qassistant.ui.level.model.ConfigAppPopup
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel

/**
 * 引导成为小千的弹窗
 *
 */
class BeXiaoQianDialogFragment : BaseDialogFragment(), OnBottomLogoutListener {
    /**
     * Assigned in initData and read in onStart, so initData has to have run first or the lateinit
     * access throws.
     */
    private lateinit var mViewModel: V2SellerViewModel

    companion object {
        fun newInstance(): BeXiaoQianDialogFragment = BeXiaoQianDialogFragment()
    }

    override fun getWidthRatio(): Float = 0.8f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        isCancelable = false
        // Returns true for every key, so no key event reaches the dialog's default handling; back
        // on key-down opens BottomDialogFragment in this fragment's child manager.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    BottomDialogFragment.newInstance().showDialog(childFragmentManager)
                }
                true
            } else {
                true
            }
        }
        return inflater.inflate(R.layout.dialog_be_xiaoqian, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first.
        mViewModel.fetchDialogConfig()
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.btnBeXiaoQian).setOnClickListener {
            ARouter.getInstance()
                .build("/level/join")
                .navigation(context)
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        mViewModel.popup.observe(this, Observer<ConfigAppPopup> {
            // Only a non-empty background beginning with http, in any letter case, switches the
            // layout; otherwise the default image and text stay.
            if (it != null && it.background.isNotEmpty() &&
                (it.background.startsWith("http", true) ||
                        it.background.startsWith("https", true))
            ) {
                requireView().findViewById<ImageView>(R.id.ivBeXiaoqianImg).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llDefaultContent).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.ivDialogContentImg).visibility =
                    View.VISIBLE
                Glide.with(context!!).load(it.background)
                    .into(requireView().findViewById<ImageView>(R.id.ivDialogContentImg))
                // An empty buttonText keeps the layout's own label.
                if (it.buttonText.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.btnBeXiaoQian).text = it.buttonText
                }
            }
        })
    }

    override fun onLogout() {
        dismissAllowingStateLoss()
    }
}
