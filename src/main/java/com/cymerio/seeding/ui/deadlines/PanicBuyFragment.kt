/*
 * Shows a header for flash-sale sessions of type 1 and type 2 above a ViewPager of activity pages.
 * Each session list from the ViewModel's latelySessions LiveData goes to handleSessions. When both
 * types are present, handleSessions shows one of two switchable main views. When only one is
 * present, it shows an "only" view whose click handler is a fixed singleton. Fields such as
 * ttlUnix, timeUnix and comingSoonShown carry state between those views, and initCountDown rebinds
 * the countdown text views to whichever header is current. A refresh can come from reloadData, the
 * countdown finishing, a one-shot Timer or a date-change broadcast, and each of these resets
 * comingSoonShown to false.
 */
package com.cymerio.seeding.ui.deadlines

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.adapter.ActivityAdapter
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsInfo
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsRsp
import com.cymerio.seeding.ui.deadlines.model.PanicBuyViewModel
import com.cymerio.seeding.ui.deadlines.receiver.DateChangeListener
import com.cymerio.seeding.ui.deadlines.receiver.DateChangedReceiver
import com.cymerio.seeding.ui.deadlines.utils.formatRelativeTime
import com.cymerio.ui.widget.CountDownText
import java.util.Timer
import java.util.TimerTask

class PanicBuyFragment : BaseFragment(), DateChangeListener {
    /**
     * Assigned in initViewModel; every refresh path calls it, so they throw if they run before
     * that.
     */
    private lateinit var mViewModel: PanicBuyViewModel
    private var adapter: ActivityAdapter? = null
    private lateinit var mFrameLayout: LinearLayout
    private lateinit var viewPager: ViewPager
    private var panicBuyLayout: LinearLayout? = null
    private var hourText: TextView? = null
    private var minuteText: TextView? = null
    private var countDownText: CountDownText? = null
    /**
     * Remaining countdown seconds; onTick overwrites it, so a header rebuilt after a switch
     * resumes from the current value.
     */
    private var ttlUnix: Long = 0
    /**
     * Start time of the type-1 session, multiplied by 1000 before it is passed to
     * formatRelativeTime.
     */
    private var timeUnix: Long = 0
    /**
     * Stays -1 until a session of the matching type has been handled.
     */
    private var comingSoonId: Int = -1
    private var limitedOfferId: Int = -1
    /**
     * True only while the both-types "coming soon" main view is displayed; both click handlers in
     * bindClickListeners branch on it.
     */
    private var comingSoonShown: Boolean = false
    private val dateChangeReceiver = DateChangedReceiver()
    private var countDownTimer: Timer? = null
    private var countDownTask: TimerTask? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_panic_buying
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        panicBuyLayout = rootView.findViewById(R.id.llPanicBuy)
        mFrameLayout = rootView.findViewById(R.id.frameLayoutView)
        // This local shadows the field, which is assigned only after configuration.
        val viewPager: ViewPager = rootView.findViewById(R.id.vpActivity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.isNestedScrollingEnabled = false
        }
        viewPager.adapter = adapter
        this.viewPager = viewPager
    }

    override fun initData() {
        super.initData()
        // The adapter is created here, so this assignment is what attaches it to the pager;
        // viewPager must already be set by initView, or the lateinit access throws.
        adapter = ActivityAdapter(childFragmentManager)
        viewPager.adapter = adapter
        // Routes date-change broadcasts to onDateChanged.
        dateChangeReceiver.setListener(this)
    }

    override fun initViewModel() {
        super.initViewModel()
        mViewModel = ViewModelProviders.of(this).get(PanicBuyViewModel::class.java)
        mViewModel.latelySessions.observe(this, Observer<FlashSellLatelySessionsRsp> {
            // A null or empty response hides the header and leaves the previous header views
            // untouched.
            panicBuyLayout?.isVisible = it != null && it.FlashSellLatelySessionsList.isNotEmpty()
            if (it != null && it.FlashSellLatelySessionsList.isNotEmpty()) {
                adapter?.updateSessionsInfo(it.FlashSellLatelySessionsList)
                handleSessions(it.FlashSellLatelySessionsList)
            }
        })
    }

    fun reloadData() {
        // 仅响应可见状态下的变化
        if(!isVisible) {
            return
        }
        KLog.d("PanicBuyFragment", "reloadData ")
        mViewModel.queryFlashSellLatelySessions()
        comingSoonShown = false
    }

    @SuppressLint("InflateParams")
    private fun handleSessions(sessions: List<FlashSellLatelySessionsInfo>) {
       // Only handleSessions clears the frame; the "only" loaders add without removing, so this
       // prevents headers from stacking.
       mFrameLayout.removeAllViews()
        // 两个活动一起存在的时候
        val hasBothTypes = sessions.any { it.type == 1 } && sessions.any { it.type == 2 }
        if(hasBothTypes){
            // 取出“限时优惠”活动时间信息
            val activitySessions = sessions.filter {
                it.type == 2
            }
            // first() cannot throw here because hasBothTypes guarantees at least one session of
            // each type; the first session of each type in list order is used.
            activitySessions.map {
                it.ttlUnix
            }.first().let {
                ttlUnix = it
            }
            // 取出“即将开抢”活动时间信息
            val comingSessions = sessions.filter {
                it.type == 1
            }
            comingSessions.map {
                it.timeUnix
            }.first().let {
                timeUnix = it
            }
            comingSessions.map {
                it.id
            }.first().let {
                tempComingId ->
                comingSoonId = tempComingId
            }
            activitySessions.map {
                it.id
            }.first().let {
                tempLimitId->
                limitedOfferId = tempLimitId
            }
            // The limited-time view comes first, which matches comingSoonShown being false after
            // any refresh.
            showLimitedTimeOfferMain()
            // The timer uses the type-1 session's own ttl, while the visible countdown tracks the
            // type-2 ttl.
            comingSessions.map {
                it.ttlUnix
            }.first().let {
                startCountDownTimer(it)
            }
        }

        // Only the first session is read; a type other than 1 or 2 leaves the cleared frame empty.
        if(!hasBothTypes && sessions.isNotEmpty()){
            val type = sessions.first().type
            ttlUnix = sessions.first().ttlUnix
            timeUnix = sessions.first().timeUnix
            // 只有“即将开抢”
            if(type == 1) {
                comingSoonId = sessions.first().id
                loadComingSoonOnly()
                // Only type 1 gets a timer; a type-2 countdown triggers its refresh through
                // onFinish.
                startCountDownTimer(ttlUnix)
            }
            // 只有“限时优惠”
            else if(type == 2) {
                limitedOfferId = sessions.first().id
                loadLimitedTimeOfferOnly()
            }
        }
    }

    /**
     * Both main layouts contain llTimeOffer and tvComingSoonTip, so these handlers are reassigned
     * on every switch.
     */
    private fun bindClickListeners(it: View) {
        // 切换到限时优惠
        it.findViewById<LinearLayout>(R.id.llTimeOffer).setOnClickListener {
            // While the limited-time view is shown, this tap navigates with switchTab 1; otherwise
            // it switches back to the limited-time view.
            if(!comingSoonShown) {
                ARouter.getInstance().build("/buy/panicNuy")
                        .withInt("switchTab" , 1)
                        .navigation()
                return@setOnClickListener
            }
            showLimitedTimeOfferMain()
            comingSoonShown = false
        }
        // 切换到即将开抢
        it.findViewById<TextView>(R.id.tvComingSoonTip).setOnClickListener {
            // The first tap from the limited-time view switches to the coming-soon view; a tap
            // while that view is shown navigates with switchTab 2.
            if(!comingSoonShown) {
                this@PanicBuyFragment.showComingSoonMain()
                comingSoonShown = true
                return@setOnClickListener
            }

            ARouter.getInstance().build("/buy/panicNuy")
                    .withInt("switchTab" , 2)
                    .navigation()
        }
    }

    /**
     * Cached main headers are inflated once and reused across switches.
     */
    private var comingSoonView: View? = null
    private var limitedTimeOfferView: View? = null

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showComingSoonMain() {
        if(comingSoonView == null){
            comingSoonView = LayoutInflater.from(context).inflate(R.layout.layout_coming_soon_main_view, null)
        }
        comingSoonView?.let {
            mFrameLayout.removeAllViews()
            mFrameLayout.addView(it)

            // Must run before setup, because it rebinds countDownText to this view.
            initCountDown(it)

            bindClickListeners(it)

            it.findViewById<TextView>(R.id.tvComingSoonTip).text =
                    "${formatRelativeTime(timeUnix * 1000)}开抢"

            // For example, if 90 seconds remained when the user switched, the new view restarts at
            // 90.
            countDownText?.setup(ttlUnix)

            // Page 1 pairs with the coming-soon header and page 0 with the limited-time one.
            viewPager.currentItem = 1

            adapter?.refreshFragment(1)
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun loadComingSoonOnly() {
        val comingSoonOnlyView = LayoutInflater.from(context).inflate(R.layout.layout_only_coming_soon_view, null)
        // Adds 8dp of top padding and 6dp of bottom padding; context!! throws if the fragment is
        // detached.
        comingSoonOnlyView.setPadding(0, context!!.dp2Px(8f), 0, context!!.dp2Px(6f))
        mFrameLayout.addView(comingSoonOnlyView)

        comingSoonOnlyView.findViewById<TextView>(R.id.tvComingSoonTime).text =
                "${formatRelativeTime(timeUnix * 1000)}开抢"

        adapter?.refreshFragment(0)

        comingSoonOnlyView.setOnClickListener(ComingSoonOnlyClickListener)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showLimitedTimeOfferMain() {
        if(limitedTimeOfferView == null){
            limitedTimeOfferView = LayoutInflater.from(context).inflate(R.layout.layout_limited_time_offer_main_view, null)
        }

        limitedTimeOfferView?.let {
            mFrameLayout.removeAllViews()
            mFrameLayout.addView(it)

            initCountDown(it)

            bindClickListeners(it)

            it.findViewById<TextView>(R.id.tvComingSoonTip).text =
                    "${formatRelativeTime(timeUnix * 1000)}开抢"

            countDownText?.setup(ttlUnix)

            viewPager.currentItem = 0

            adapter?.refreshFragment(0)
        }
    }

    @SuppressLint("InflateParams")
    private fun loadLimitedTimeOfferOnly() {
        val limitedTimeOfferOnlyView = LayoutInflater.from(context).inflate(R.layout.layout_only_limited_time_offer_view, null)
        limitedTimeOfferOnlyView.setPadding(0, context!!.dp2Px(8f), 0, context!!.dp2Px(6f))
        mFrameLayout.addView(limitedTimeOfferOnlyView)

        initCountDown(limitedTimeOfferOnlyView)

        countDownText?.setup(ttlUnix)

        adapter?.refreshFragment(0)

        limitedTimeOfferOnlyView.setOnClickListener(LimitedTimeOfferOnlyClickListener)
    }

    /**
     * The ttl is in seconds and is scheduled in milliseconds; for example, 300 becomes a 300000 ms
     * delay. A new session list replaces any pending task.
     */
    private fun startCountDownTimer(ttl: Long){
        cancelTimer()
        KLog.i("PanicBuyFragment", "即将开抢，启动了定时任务", null)
        countDownTimer = Timer()
        countDownTask = object : TimerTask() {
            override fun run() {
                KLog.i("PanicBuyFragment", "即将开抢，执行了定时任务", null)
                mViewModel.queryFlashSellLatelySessions()
                comingSoonShown = false
                // The one-shot task cancels itself and its Timer after the refresh.
                cancelTimer()
            }

        }
        // A negative ttl gives a negative delay, which Timer.schedule rejects with
        // IllegalArgumentException.
        countDownTimer?.schedule(countDownTask, ttl * 1000)
    }

    /**
     * Does nothing for fields that are already null, so repeated calls are harmless.
     */
    private fun cancelTimer() {
        countDownTask?.cancel()
        countDownTask = null
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun initCountDown(view: View) {
        this.hourText = view.findViewById(R.id.cdHourTv)
        this.minuteText = view.findViewById(R.id.cdMinuteTv)
        this.countDownText = view.findViewById(R.id.cdSecondTv)
        countDownText?.setCountDownListener(object : CountDownText.CountDownListener {
            override fun onTick(seconds: Long) {
                this@PanicBuyFragment.ttlUnix = seconds

                // For example, 3725 seconds gives hour 1 and minute (3725 - 3600) / 60 = 2, shown
                // as "01" and "02". Hours above 99 show three digits.
                val hour = seconds /  3600
                val minute = (seconds -  3600 * hour) / 60

                hourText?.text = if (hour >= 10) "$hour" else "0$hour"
                minuteText?.text = if (minute >= 10) "$minute" else "0$minute"
            }

            // When the countdown ends, the session list is reloaded, which rebuilds the header.
            override fun onFinish() {
                KLog.i("PanicBuyFragment", "onFinish activity")
                mViewModel.queryFlashSellLatelySessions()
                comingSoonShown = false
            }
        })
        countDownText?.setUiListener(CountDownSecondsFormatter)
    }



    /**
     * Dropping the cached headers makes the next view hierarchy inflate fresh ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        comingSoonView = null
        limitedTimeOfferView = null
    }

    /**
     * The receiver is unregistered and any pending refresh timer is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(dateChangeReceiver)
        cancelTimer()
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        // The system sends ACTION_DATE_CHANGED when the date rolls over.
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        context?.registerReceiver(dateChangeReceiver, filter)
    }

    /**
     * Unlike reloadData, this reload has no visibility check.
     */
    override fun onDateChanged() {
        mViewModel.queryFlashSellLatelySessions()
        comingSoonShown = false
    }
}
