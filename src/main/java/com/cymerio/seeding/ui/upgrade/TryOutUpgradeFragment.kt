/*
 * Shows upgrade progress: a title, a progress count, overlapping avatars and a progress panel,
 * filled from UpgradeViewModel.upgradeProgress. onActivityCreated first draws default
 * placeholders, then wires navigation to the novice share screen and to an explanation web page,
 * then requests progress. Each emission replaces the placeholders, and a null emission restores
 * them. loadUpgradeProgress lets callers request progress again through the same observer.
 */
package com.cymerio.seeding.ui.upgrade

import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.seeding.AppUrlCenter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.upgrade.model.UpgradeViewModel
import kotlinx.android.synthetic.main.fragment_try_out_upgrade_tip.*

class TryOutUpgradeFragment : BaseFragment() {

    private lateinit var viewModel: UpgradeViewModel

    // Set in initView and nullable, so the observer can run before or without it.
    private var progressLayout: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_try_out_upgrade_tip
    }

    override fun initViewModel() {
        super.initViewModel()

        viewModel = ViewModelProviders.of(this).get(UpgradeViewModel::class.java)
        viewModel.upgradeProgress.observe(this, Observer { resp ->
            if (resp != null) {
                if (isAdded) {
                    // The panel is visible only when stage equals 30; the isAdded check skips this
                    // update when the fragment is not attached.
                    progressLayout?.isVisible = resp.stage == 30
                }
                tvUpgradeProgress.text = resp.upgradeProgress
                ivUpgradeOverlap.setData(resp.buyerAvatarUrls)
            } else {
                // A null response resets the same views to the defaults drawn in
                // onActivityCreated.
                progressLayout?.isVisible = false
                ivUpgradeOverlap.setDefaultData(listOf("", "", "", "", ""))
                tvUpgradeProgress.text = buildDefaultProgressText()
            }
        })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Stays null if the layout lacks this id, which the observer tolerates through ?. calls.
        progressLayout = rootView?.findViewById(R.id.rlTryOutUpgradeProgress)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title string resource is parsed as HTML, so its markup becomes styled text.
        tvNewerUpgradeTitle.text = Html.fromHtml(getString(R.string.newer_upgrade_title))

        ivUpgradeOverlap.setDefaultData(listOf("", "", "", "", ""))

        tvUpgradeProgress.text = buildDefaultProgressText()

        btnTryOutGoShare.setOnClickListener {
            ARouter.getInstance().build("/seeding/noviceShare").navigation(context)
        }

        rlUpgradeProgress.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getUpgradeExplainUrl()).navigation()
        }

        // The request is made after defaults are drawn, so a response always overwrites the
        // placeholders and not the reverse.
        viewModel.requestUpgradeProgress()
    }

    fun buildDefaultProgressText(): CharSequence {
        // Example: only index 0 to 1, the leading 0 of 0/10, is colored, set to 19 dp and made
        // bold; /10 keeps the view's own style.
        return SpannableString("0/10").apply {
            setSpan(ForegroundColorSpan(RuntimeInfo.appContext.getSupportColor(R.color.c_FF1F35)),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(19, true),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Re-requests progress; the result reaches the views through the observer registered in
    // initViewModel.
    fun loadUpgradeProgress() {
        viewModel.requestUpgradeProgress()
    }
}
