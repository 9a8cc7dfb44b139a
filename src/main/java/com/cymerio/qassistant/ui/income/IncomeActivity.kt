/*
 * Shows the seller's income and runs the cash-out flow. IncomeViewModel publishes SellerInfo
 * through LiveData, which updateSellerInfo renders, and a fragment pager fills the page area.
 * Tapping cash asks the certify service for certification state. Certified users get a dialog that
 * copies a fixed text and calls openWx; others are sent to certification, and a RESULT_OK return
 * shows the same dialog. findViews reads the lateinit mPageAdapter, so initData must have created
 * it first.
 */
package com.cymerio.qassistant.ui.income

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.certify.ICertifyService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.openWx
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.income.adapter.IncomeFragmentAdapter
import com.cymerio.qassistant.ui.profile.model.SellerInfo
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.widget.toast.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_income.*

@Route(path = "/income/base")
class IncomeActivity : BaseActivity() {
    companion object {
        /**
         * Ties the certification screen's result back to onActivityResult.
         */
        private const val CERTIFY_REQUEST_CODE = 0x01
    }

    lateinit var mViewModel: IncomeViewModel

    lateinit var mPageAdapter: IncomeFragmentAdapter

    fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(IncomeViewModel::class.java)
        // Null emissions are ignored; loading starts once the observer is registered.
        mViewModel.getSellerInfo().observe(this, Observer { it ?: return@Observer; updateSellerInfo(it) })
        mViewModel.loadSellerInfo()
    }

    fun updateSellerInfo(seller: SellerInfo) {
        numberTv.text = seller.cumulativeIncomeStr
        cashableTv.text = getString(R.string.income_collect_hint, seller.cashable)
        // The cashable hint shows only when ownmi is above zero; otherwise it is removed from
        // layout.
        cashableTv.visibility = if (seller.ownmi > 0) View.VISIBLE else View.GONE
    }

    fun showCopyTipDialog() {
        val contentViewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_copy_tip_content_layout, null)
        // The tip string is rendered as HTML markup.
        contentViewLayout.findViewById<TextView>(R.id.msgTv).text = Html.fromHtml(getString(R.string.copy_beforjump_shop_tip))
        AlertDialog.Builder(this).apply {
            setView(contentViewLayout)
            setTitle(R.string.copy_success)
            setNegativeButton(R.string.cancel)
            setPositiveButton(R.string.i_know_jump_shop, object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Copies the fixed text, then dismisses, shows a toast and calls openWx on the
                    // application context.
                    ClipboardManagerUtil.copyToClipboard(this@IncomeActivity, "示例商店")
                    dialog.dismiss()
                    toast(this@IncomeActivity, R.string.jumpto_shopping_mall)
                    RuntimeInfo.appContext.openWx()
                }
            })
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only a successful certification continues to the copy dialog; other results are
            // ignored.
            CERTIFY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                showCopyTipDialog()
            }
        }
    }

    override fun initData() {
        super.initData()
        mPageAdapter = IncomeFragmentAdapter(supportFragmentManager)
    }

    override fun getLayoutId(): Int = R.layout.activity_income

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun findViews() {
        viewPager.adapter = mPageAdapter
        // Shows zero through the same colored price span until seller info arrives.
        numberTv.text = SellerInfo.buildColoredPriceSpan(0)
        cashRecordBtn.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getMoneyListUrl())
                .navigation()
        }
        cashBtn.setOnClickListener {
            // Certification state is fetched on the io scheduler and handled on the main thread,
            // where the dialog and toast must run. Errors are only logged.
            ARouter.getInstance().navigation(ICertifyService::class.java)
                .observeCertifyState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> {
                    if (it == true) {
                        showCopyTipDialog()
                    } else {
                        // Not certified yet: ask the user to certify first
                        toast(this, R.string.not_authorized)
                        // Started for a result with CERTIFY_REQUEST_CODE so that onActivityResult
                        // can resume the flow.
                        ARouter.getInstance().build("/certify/action").navigation(this, CERTIFY_REQUEST_CODE)
                    }
                }, Consumer<Throwable> { KLog.error("IncomeActivity", "ICertifyService", it) })
        }
    }

    override fun getDefaultBarFlags(): Int = 192
}
