/*
 * Profile tab: shows the user's avatar, nickname, seller income and order figures, agent binding
 * and level, and an operation-centre grid, and sends taps to routed screens or WeChat mini
 * programs. initViewModel creates three view models and observes their LiveData, and each observer
 * writes straight into the views. The same four refresh requests run on reload, on tab select once
 * the view exists, in onStart while the tab is visible, and on a LogoutReturnEvent with isLogout.
 * The visible flag is set by the tab callbacks and gates both the onStart refresh and the login
 * redirect in onLogout. Withdrawing checks certification first; if it fails, the certify screen is
 * opened with request code 1, and a RESULT_OK reply there also shows the share dialog.
 */
package com.cymerio.qassistant.ui.profile

import android.annotation.SuppressLint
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
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.component.certify.ICertifyService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.smallAvatar
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.qassistant.MainActivity
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel
import com.cymerio.qassistant.ui.profile.adapter.OnCenterItemClickListener
import com.cymerio.qassistant.ui.profile.adapter.OperationCenterAdapter
import com.cymerio.qassistant.ui.profile.model.CenterType
import com.cymerio.qassistant.ui.profile.model.OperationCenter
import com.cymerio.qassistant.ui.profile.model.OperationCenterModel
import com.cymerio.qassistant.ui.profile.model.buildPrefixedPriceSpan
import com.cymerio.qassistant.ui.profile.viewmodel.ProfileViewModel
import com.cymerio.qassistant.ui.profile.viewmodel.SellerViewModel
import com.cymerio.share.WxOpener
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.widget.toast.toast
import com.cymerio.wx.WxPlatformApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_profile.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the adapter's item-click listener, so grid taps arrive in onCenterItemClick.
 */
class ProfileFragment : MainTabFragment(), OnCenterItemClickListener {
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var sellerViewModel: SellerViewModel
    private lateinit var agentViewModel: V2SellerViewModel
    /**
     * Both seller flags are rewritten on every sellerStatus emission and fall back to false when
     * the status is null; only tryOutSeller is read, by showMallDialog.
     */
    private var qualifySeller = false
    private var tryOutSeller = false
    /**
     * True only between onTabSelected and onTabUnselected.
     */
    private var visible = false
    /**
     * Passed to setupImmersionBar each time this tab is selected.
     */
    private val navBarHeight = 320
    /**
     * Uses the lateinit view models, so it needs initViewModel to have run first.
     */
    override fun onReloadSelected() {
        profileViewModel.requestUserInfoIfNeeded()
        sellerViewModel.refreshSellerInfo()
        agentViewModel.fetchSellStatus()
        sellerViewModel.loadOperationCenterData()
    }

    override fun onTabSelected() {
        // Set before the view check, so a selection that comes before view creation still lets
        // onStart do the refresh.
        visible = true
        if (activity is BaseActivity) {
            (activity as BaseActivity).setupImmersionBar(navBarHeight)
        }
        // onTabSelected can be called before the fragment's view is created, when the view models
        // are not yet initialised; onStart then refreshes.
        if (isViewCreated()) {
            profileViewModel.requestUserInfoIfNeeded()
            sellerViewModel.refreshSellerInfo()
            agentViewModel.fetchSellStatus()
            sellerViewModel.loadOperationCenterData()
        }
    }

    override fun onTabUnselected(){
        visible = false
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun getTabName(): String = "ProfileFragment"

    /**
     * Providers are scoped to this fragment and observers are bound to its lifecycle, not the
     * view's.
     */
    override fun initViewModel() {
        super.initViewModel()
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        sellerViewModel = ViewModelProviders.of(this).get(SellerViewModel::class.java)
        agentViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        profileViewModel.loggedInLive.observe(this, Observer { logged ->
            KLog.debug(TAG, "initViewModel $logged")
        })
        // The observed value is passed to smallAvatar as an image address.
        profileViewModel.avatarUrlLive.observe(this, Observer {avatarUrl->
            Glide.with(context!!)
                .load(avatarUrl.smallAvatar())
                .placeholder(R.drawable.me_avatar_default)
                .error(R.drawable.me_avatar_default)
                .into(userIconImg)
        })
        // A null userInfo leaves the nickname text unchanged.
        profileViewModel.userInfoLive.observe(this, Observer { userInfo->
            userInfo?.run {
                userNameTv.text = this.nick
            }

        })
        sellerViewModel.sellerInfoLive.observe(this, Observer { sellerInfo ->
            sellerInfo?.run {
                // Stage 0 ends the session: a toast is shown and LoginUtil.logout is called; any
                // other stage fills the income and order fields.
                if (stage == 0) {
                    toast("您当前已经不是示例会员身份")
                    LoginUtil.logout()
                } else {
                    tvCumulativeIncome.text = cumulativeIncome2
                    tvToBeConfirmedIncome.text = notSureIncome2
                    tvTodayIncome.text = todayIncome
                    tvCanCashInCome.text = cashable2
                    tvTotalNum.text = orders.toString()
                    tvTodayNum.text = todayorders.toString()
                }
            } ?: run {
                // A null sellerInfo resets the four money fields to zero spans: cashable uses size
                // 14 with the "¥" prefix, the others size 16 with the default prefix. The
                // order-count fields keep their previous text.
                tvCanCashInCome.text = 0.buildPrefixedPriceSpan(14, "¥")
                tvCumulativeIncome.text = 0.buildPrefixedPriceSpan(16)
                tvToBeConfirmedIncome.text = 0.buildPrefixedPriceSpan(16)
                tvTodayIncome.text = 0.buildPrefixedPriceSpan(16)
            }
        })
        agentViewModel.sellerStatus.observe(this, Observer {sellerStatus->

            tryOutSeller = sellerStatus?.isTryOutSeller()?:false
            qualifySeller = sellerStatus?.isQualifySeller()?:false
            // A missing status or an empty bindAgentId counts as unbound: default level icon,
            // fixed label, and the try-out tip shown. The formal tip's visibility is not touched
            // on this path.
            if (sellerStatus == null || sellerStatus.bindAgentId.isEmpty()) {
                ivLevelImg.setImageResource(R.drawable.icon_profiel_no_header)
                tvAgentName.text = "待签约"
                tvTryOutLevelTip.visibility = View.VISIBLE
            } else {
                tvAgentName.text = sellerStatus.bindAgentName
                ivLevelImg.setImageResource(sellerStatus.levelResId)
                // 30 shows the try-out tip, 50 the formal tip
                when(sellerStatus.stage){
                    30 -> {
                        tvTryOutLevelTip.visibility = View.VISIBLE
                        tvFormalLevelTip.visibility = View.GONE
                    }
                    50 -> {
                        tvTryOutLevelTip.visibility = View.GONE
                        tvFormalLevelTip.visibility = View.VISIBLE
                    }
                    else -> {
                        tvTryOutLevelTip.visibility = View.GONE
                        tvFormalLevelTip.visibility = View.GONE
                    }
                }
            }
            // Stage and master flag choose the grid items. A null status gives getCenterItems(30,
            // false), the same as a try-out status that is not agent master.
            operationCenterAdapter.updateItems(OperationCenter().getCenterItems(sellerStatus?.stage?:30, sellerStatus?.isAgentMaster()?:false))
        })
        // A null value leaves the adapter's current data in place.
        sellerViewModel.operationCenterDataLive.observe(this, Observer {
            it?.run {
                operationCenterAdapter.setCenterDataList(this.getCenterDataList())
            }
        })
    }

    /**
     * Created at construction, so it already exists when the observers above call updateItems.
     */
    private val operationCenterAdapter: OperationCenterAdapter = OperationCenterAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Avatar and settings button open the same account route.
        userIconImg.setOnClickListener{
            ARouter.getInstance().build("/account/info")
                .navigation(it.context)
        }
        settingsBtn.setOnClickListener{
            ARouter.getInstance().build("/account/info")
                .navigation(it.context)
        }
        btnCash.setOnClickListener {
            toWithdrawCash()
        }
        cl_selling.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url",AppUrlCenter.saleListUrl)
                .navigation()
        }
        operationCenterAdapter.setOnCenterItemClickListener(this)
        // The click listener is set before the adapter is attached to the grid.
        gvSellerOperationsCenter.adapter = operationCenterAdapter
        tvCustomerService.setOnClickListener {
            // Each help entry opens a mini program with the same app id and user name, a different
            // page path, and the type from loadMiniProgramType.
            WxOpener().openMiniProgram(
                it.context,
                WxPlatformApp.appId,
                "gh_placeholder",
                "pages/costomer/service/index",
                loadMiniProgramType()
            )
        }
        tvBusinessSchool.setOnClickListener {
            WxOpener().openMiniProgram(
                it.context,
                WxPlatformApp.appId,
                "gh_placeholder",
                "pages/my/help/courseList",
                loadMiniProgramType()
            )
        }
        tvCommonProblem.setOnClickListener {
            WxOpener().openMiniProgram(
                it.context,
                WxPlatformApp.appId,
                "gh_placeholder",
                "pages/my/help/helpList",
                loadMiniProgramType()
            )
        }
        tvTutorWeChat.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url",AppUrlCenter.tutorWechatUrl)
                .navigation()
        }
        rlLevel.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getLevelUrl(LoginUtil.lastUid.toString()))
                .navigation()
        }
        tvFormalLevelTip.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getUpgradeExplainUrl(LoginUtil.lastUid.toString()))
                .navigation()
        }
        tvTryOutLevelTip.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getUpgradeExplainUrl(LoginUtil.lastUid.toString()))
                .navigation()
        }
        tvTutorWeChat.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url",AppUrlCenter.tutorWechatLink)
                .navigation()
        }
    }

    /**
     * Release builds always use type 0. Debug builds read the "mini_program" preference and
     * default to 0.
     */
    private fun loadMiniProgramType(): Int {
        return if (RuntimeInfo.isDebug) {
            CommonPref.getInstance().getIntOrDefault("mini_program", 0)
        } else {
            0
        }
    }

    private fun showMallDialog() {
        // Inflated with a null parent, because the dialog builder hosts the view.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_mall, null)
        val tvMsg = view.findViewById<TextView>(R.id.msgTv)
        // The message HTML is picked by tryOutSeller, so it reflects the last sellerStatus that
        // was observed.
        tvMsg.text = Html.fromHtml(getString(if(tryOutSeller) R.string.tips_share_mall_try_out_seller else R.string.tips_share_mall_formal_seller))
        AlertDialog.Builder(context!!)
                .setView(view)
                .setTitle(R.string.tips_share_mall_title)
                .setNegativeButton(R.string.text_cancel)
                .setPositiveButton(R.string.text_copy, object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Copies the fixed store text, then closes the dialog and confirms with a
                        // toast.
                        ClipboardManagerUtil.copyToClipboard(context, "示例店铺")
                        dialog.dismiss()
                        toast(R.string.copy_ok)
                    }
                })
                .show()
    }

    @SuppressLint("CheckResult")
    private fun toWithdrawCash() {
        // The certification check runs on the io scheduler and its result is handled on the main
        // thread. Only an exact true opens the dialog; false or null goes to certification.
        ARouter.getInstance().navigation(ICertifyService::class.java).observeCertifyState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it == true) {
                    showMallDialog()
                } else {
                    toast(R.string.need_certify)
                    val postcard = ARouter.getInstance().build("/certify/action")
                    // completion resolves the route's destination class, so an explicit Intent can
                    // start it through the fragment's own startActivityForResult. Its result then
                    // reaches onActivityResult below.
                    LogisticsCenter.completion(postcard)
                    startActivityForResult(Intent(activity, postcard.destination), 1)
                }
            }) {
                // Failures are only logged; the user gets no toast.
                KLog.error(TAG, "ICertifyService", it)
            }
    }

    /**
     * As a sticky subscriber, this also receives the last LogoutReturnEvent posted before
     * registration, when register is called in onCreate.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun logoutAgainCheckAccount(logoutReturnEvent: LogoutReturnEvent) {
        if (logoutReturnEvent.isLogout) {
            profileViewModel.requestUserInfoIfNeeded()
            sellerViewModel.refreshSellerInfo()
            agentViewModel.fetchSellStatus()
            sellerViewModel.loadOperationCenterData()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the certify launch in toWithdrawCash; a cancelled or failed
        // result does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showMallDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events are still delivered
        // while the view is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        // Inside MainActivity the login screen opens only if this tab is showing; in any other
        // host it always opens.
        if (activity is MainActivity) {
            if (visible) {
                ARouter.getInstance()
                    .build("/login/login")
                    .navigation()
            }
        } else {
            ARouter.getInstance()
                .build("/login/login")
                .navigation()
        }
    }

    fun onPageShow() {}
    fun onPageHide() {}
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Covers coming back to the foreground while this tab is the one shown.
        if(visible){
            profileViewModel.requestUserInfoIfNeeded()
            sellerViewModel.refreshSellerInfo()
            agentViewModel.fetchSellStatus()
            sellerViewModel.loadOperationCenterData()
        }
    }

    override fun onCenterItemClick(centerData: OperationCenterModel) {
        // H5_PATH items load optionRoad as a URL in the web route; every other type uses
        // optionRoad directly as a router path.
        when (centerData.optionType) {
            CenterType.H5_PATH -> {
                ARouter.getInstance().build("/web/jsbridge")
                    .withString("url",centerData.optionRoad).navigation()
            }
            else -> {
                ARouter.getInstance().build(centerData.optionRoad).navigation()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val TAG = "ProfileFragment"


        /**
         * Uses the default constructor and passes no arguments.
         */
        fun newInstance(): ProfileFragment = ProfileFragment()
    }

}
