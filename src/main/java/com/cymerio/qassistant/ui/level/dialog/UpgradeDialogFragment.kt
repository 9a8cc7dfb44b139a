/*
 * Shows a non-cancelable stage popup built from a StagePopupsResponse passed in the fragment
 * arguments, and reports to UpgradeViewModel that the popup was seen. newInstance stores the
 * response under "stage_resp", readArguments restores it into stagePopup, initView picks the
 * background, button text and destination by its code, and initViewModel creates mViewModel.
 * Reporting goes through reportPopupShown, which is reached from a delayed post in onResume, from
 * button clicks and from dismissAllowingStateLoss, so it can run several times for one showing.
 * mViewModel is lateinit, so initViewModel must have run before any of those paths reach
 * reportPopupShown with a non-null stagePopup.
 */
package com.cymerio.qassistant.ui.level.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.level.model.StagePopupsResponse
import com.cymerio.qassistant.ui.level.viewmodel.UpgradeViewModel
import com.cymerio.url.AppUrlCenter

class UpgradeDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * The key "stage_resp" must match the one read in readArguments; keeping the response in
         * arguments lets it be restored if the fragment is recreated.
         */
        fun newInstance(response: StagePopupsResponse): UpgradeDialogFragment {
            return UpgradeDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("stage_resp", response)
                arguments = bundle
            }
        }
    }

    fun getLogTag(): String {
        // With code 12 this gives "UpgradeDialogFragment_12"; before arguments are read it gives
        // "UpgradeDialogFragment_null".
        return "UpgradeDialogFragment_${stagePopup?.code}"
    }

    override fun dismissAllowingStateLoss() {
        // Reporting before the dismiss means every dismissal through this method reports,
        // including the close button and the missing-argument case.
        reportPopupShown()
        super.dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and outside touches cannot close the dialog.
        isCancelable = false
        return inflater.inflate(R.layout.dlg_qassistant_upgrade, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Report the popup as shown one second after it becomes visible
        requireView().findViewById<LinearLayout>(R.id.dialogContent).postDelayed({
            reportPopupShown()
        }, 1000)
    }

    private lateinit var mViewModel: UpgradeViewModel
    /**
     * Null until readArguments runs, and stays null if the bundle lacks "stage_resp".
     */
    private var stagePopup: StagePopupsResponse? = null

    override fun readArguments() {
        super.readArguments()
        stagePopup = arguments?.getParcelable("stage_resp")
        if (stagePopup == null) {
            // reportPopupShown does nothing here because stagePopup is null, so the uninitialised
            // mViewModel is not touched.
            dismissAllowingStateLoss()
        }
    }

    override fun initView() {
        super.initView()

        // Opens the level web page for the last logged-in uid without dismissing the dialog.
        requireView().findViewById<TextView>(R.id.myPowerBtn).setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getLevelUrl(LoginUtil.lastUid.toString()))
                .navigation()
            reportPopupShown()
        }

        // Requires stagePopup to be set, since the !! throws otherwise; codes other than 11, 12
        // and 13 keep the layout's default background and right button.
        when (stagePopup!!.code) {
            11 -> {
                requireView().findViewById<LinearLayout>(R.id.dialogContent).setBackgroundResource(R.mipmap.img_qassistant_stagepop_elite)
                requireView().findViewById<TextView>(R.id.rightBtn).setText(2131689756)
                requireView().findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                    ARouter.getInstance().build("/seeding/noviceShare").navigation()
                }
            }
            12 -> {
                requireView().findViewById<LinearLayout>(R.id.dialogContent).setBackgroundResource(R.mipmap.img_qassistant_stagepop_team)
                requireView().findViewById<TextView>(R.id.rightBtn).setText(2131689753)
                requireView().findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                    ARouter.getInstance().build("/invite/posters").navigation()
                    reportPopupShown()
                }
            }
            13 -> {
                requireView().findViewById<LinearLayout>(R.id.dialogContent).setBackgroundResource(R.mipmap.img_qassistant_stagepop_partner)
                requireView().findViewById<TextView>(R.id.rightBtn).setText(2131689754)
                requireView().findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                    ARouter.getInstance().build("/code/team").navigation()
                    reportPopupShown()
                }
            }
        }

        // This reports and then dismissAllowingStateLoss reports again, so one tap calls
        // reportPopupShown twice.
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            reportPopupShown()
            dismissAllowingStateLoss()
        }

    }

    override fun initViewModel() {
        super.initViewModel()
        // Scoped to this fragment, so the view model is kept for as long as the fragment is.
        mViewModel = ViewModelProviders.of(this).get(UpgradeViewModel::class.java)
    }

    private fun reportPopupShown() {
        // Without a response there is nothing to report, so the call is a no-op.
        stagePopup?.let {
            mViewModel.reportStagePopupStatus(it)
        }
    }

    override fun getDimAmount(): Float {
        // A value of 1.0 dims the content behind the dialog fully.
        return 1.0f
    }
}
