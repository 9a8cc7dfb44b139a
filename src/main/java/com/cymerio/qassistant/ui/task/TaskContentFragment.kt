/*
 * Drives the task screen: it finds the growth and daily child fragments, sets a grade badge from
 * the current seller's info, and saves the first account into WxBindUtil. initViewModel wires
 * three fragment-scoped view models. onStart reloads seller info so the badge observer runs again.
 * onActivityCreated starts the service through SystemUtil if it is not running, then asks the
 * account model to bind. findViews, initViews and initViewModel must assign the lateinit fields
 * before any callback or observer touches them.
 */
package com.cymerio.qassistant.ui.task

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.profile.model.SellerInfo
import com.cymerio.qassistant.ui.profile.viewmodel.ProfileViewModel
import com.cymerio.qassistant.ui.profile.viewmodel.SellerViewModel
import com.cymerio.qassistant.ui.task.model.Account
import com.cymerio.qassistant.ui.task.model.AccountViewModel
import com.cymerio.qassistant.ui.task.model.SelectOneEvent
import com.cymerio.qassistant.utils.SystemUtil
import com.cymerio.widget.toast.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskContentFragment : BaseFragment() {

    // 成长任务相关控件
    private lateinit var growthTaskFragment: GrowthTaskFragment
    // 日常任务
    private lateinit var dailyTaskFragment: DailyTaskFragment
    private lateinit var profileViewModel: ProfileViewModel
    // 当前用户信息
    private lateinit var sellerViewModel: SellerViewModel
    private lateinit var ivGradeLevel: ImageView

    private lateinit var accountViewModel: AccountViewModel

    /**
     * Maps badge tiers 1 to 4 to their drawables; the seller observer reduces a raw grade to one
     * of these four keys, so all four entries must stay present for its !! lookups.
     */
    private val gradeIconResIds = mapOf<Int, Int>(
            1 to R.drawable.ic_grade_level_one,
            2 to R.drawable.ic_grade_level_two,
            3 to R.drawable.ic_grade_level_three,
            4 to R.drawable.ic_grade_level_four)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!SystemUtil.isServiceRunning()) {
            SystemUtil.startService()
            ToastUtil.showToast(R.string.accessibility_tip)
        }
        // accountViewModel is lateinit, so initViewModel must already have run here or this call
        // throws.
        accountViewModel.bindWxAccount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so events reach this fragment for
        // its whole instance lifetime, across view recreation.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen refetches seller info and refreshes
        // the badge.
        sellerViewModel.loadSellerInfo()
    }

    /**
     * Sticky, so a SelectOneEvent posted before registration is still delivered, on the main
     * thread, once the fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun selectOneFragment(selectOneEvent: SelectOneEvent) {
        if (isAdded) {
            selectOneEvent.isSelected()
            throw NullPointerException()
        }
    }

    /**
     * Both children come from initViews; calling this before it throws on the unassigned lateinit
     * fields.
     */
    fun refreshTaskFragments() {
        growthTaskFragment.refreshTaskFragments()
        dailyTaskFragment.refreshTaskFragments()
    }


    override fun getLayoutId() = R.layout.fragment_task_content

    override fun initViews() {
        super.initViews()

        dailyTaskFragment = childFragmentManager.findFragmentById(R.id.dailyTaskFragment) as DailyTaskFragment
        growthTaskFragment = childFragmentManager.findFragmentById(R.id.growthTaskFragment) as GrowthTaskFragment
    }
    override fun initViewModel() {
        super.initViewModel()

        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)

        sellerViewModel = ViewModelProviders.of(this).get(SellerViewModel::class.java)
        sellerViewModel.sellerInfoLive.observe(this, Observer<SellerInfo?> { sellerInfo: SellerInfo? ->
            if (sellerInfo != null) {
                // Grade to tier: 0 or below and 1..10 give tier 1, 11..20 tier 2, 21..40 tier 3,
                // 41 and up tier 4; e.g. grade 15 shows the tier-2 icon. Null seller info leaves
                // the badge unchanged.
                if (sellerInfo.grade > 0) {
                    if (sellerInfo.grade in 1..10) {
                        ivGradeLevel.setImageResource(gradeIconResIds[1]!!)
                    } else if (sellerInfo.grade in 11..20) {
                        ivGradeLevel.setImageResource(gradeIconResIds[2]!!)
                    } else if (sellerInfo.grade in 21..40) {
                        ivGradeLevel.setImageResource(gradeIconResIds[3]!!)
                    } else if (sellerInfo.grade >= 41) {
                        ivGradeLevel.setImageResource(gradeIconResIds[4]!!)
                    }
                } else {
                    ivGradeLevel.setImageResource(gradeIconResIds[1]!!)
                }
            }
        })

        accountViewModel = ViewModelProviders.of(this).get<AccountViewModel>(AccountViewModel::class.java)
        accountViewModel.getAccounts().observe(this, object : Observer<@JvmSuppressWildcards List<Account>?>{
            override fun onChanged(accounts: List<Account>?) {
                handleAccounts(accounts)
            }

            fun handleAccounts(accounts: List<Account>?) {
                // A null or empty list clears the saved WeChat info to empty strings and false
                // flags and shows no seeding dialog; otherwise only the first account is saved.
                if (accounts == null || accounts.isEmpty()) {
                    WxBindUtil.saveWxInfo("", "", "", false, false, false)
                    return
                }
                val account = accounts[0]
                WxBindUtil.saveWxInfo(account.id, account.nickName, account.headUrl,
                        account.isOnline, account.isBinded, account.isAuthorized)
                // The seeding service is looked up by interface through ARouter; activity!!
                // requires the fragment to be attached whenever the list changes.
                val service = ARouter.getInstance().navigation(ISeedingService::class.java)
                service.showSeedingDialog(activity!!)
            }
        })
    }
    override fun findViews(rootView: View) {
        super.findViews(rootView)
        ivGradeLevel = rootView.findViewById(R.id.iv_task_level)
    }

    companion object

}
