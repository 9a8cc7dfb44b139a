/*
 * Shows flash-sale sessions above a paged goods list, driven by PanicBuyViewModel: a refresh
 * queries the latest sessions, and updateSessions picks a layout depending on whether sessions of
 * both type 1 and type 2 are present. Each show method inflates a layout into the frame container,
 * sets currentId, switches the adapter's income flag and requests the first page of goods.
 * Load-more then asks for later pages with the same currentId. Sessions are queried again on a
 * date change, when the countdown finishes, and when the one-shot Timer for a type 1 session
 * fires.
 */
package com.cymerio.seeding.ui.deadlines

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.http.UriProvider
import com.cymerio.seeding.ui.deadlines.adapter.ActivityPanicBuyingAdapter
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsInfo
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsRsp
import com.cymerio.seeding.ui.deadlines.model.FlashSellSessionGoodsRsp
import com.cymerio.seeding.ui.deadlines.model.PanicBuyViewModel
import com.cymerio.seeding.ui.deadlines.receiver.DateChangeListener
import com.cymerio.seeding.ui.deadlines.receiver.DateChangedReceiver
import com.cymerio.seeding.ui.deadlines.utils.formatRelativeTime
import com.cymerio.ui.widget.CountDownText
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Activity reachable through its ARouter path; it also receives date-change callbacks from
 * DateChangedReceiver.
 */
@Route(path = "/buy/panicNuy")
class PanicBuyActivity : BaseActivity(), DateChangeListener {

    // true while the coming-soon tab is shown
    private var comingSoonShown = false
    private lateinit var mViewModel: PanicBuyViewModel
    private var recyclerView: EmptyRecyclerView? = null
    private lateinit var mRefreshLayout: RefreshLayout
    /**
     * 0 comes from the intent default, 1 is set by the limited-time tab and 2 by the coming-soon
     * tab. Only 2 makes updateSessions open the coming-soon tab.
     */
    private var switchTab = 0
    private var container: FrameLayout? = null
    private var hourView: TextView? = null
    private var minuteView: TextView? = null
    private var countDownView: CountDownText? = null
    /**
     * Seconds left on the countdown. onTick overwrites it every tick, so re-inflating a tab
     * restarts the countdown from the remaining time.
     */
    private var ttlUnix = 0L
    /**
     * Start time in seconds; it is multiplied by 1000 before formatRelativeTime.
     */
    private var timeUnix = 0L
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private val mAdapter = ActivityPanicBuyingAdapter()
    /**
     * Session ids stay -1 until a sessions response assigns them. currentId feeds the goods
     * queries and the share links.
     */
    private var comingSoonId: Int = -1
    private var limitedId: Int = -1
    private var currentId: Int = -1
    private val dateReceiver = DateChangedReceiver()

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(PanicBuyViewModel::class.java)
        mViewModel.apply {
            latelySessions.observe(this@PanicBuyActivity, Observer<FlashSellLatelySessionsRsp> {
                // A null or empty response leaves the current layout and ids as they are.
                if (it != null && it.FlashSellLatelySessionsList.isNotEmpty()) {
                    updateSessions(it.FlashSellLatelySessionsList)
                }
            })

            goods.observe(this@PanicBuyActivity, Observer<FlashSellSessionGoodsRsp> {
                // Both indicators are finished on every result, null included, so neither spinner
                // stays stuck.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                if (it != null) {
                    // isFirst from the response chooses between replacing the list and appending a
                    // page.
                    if (it.isFirst) {
                        mAdapter.setData(it.FlashSaleList)
                    } else {
                        mAdapter.addGoods(it.FlashSaleList)
                    }
                }
                // A page of 15 or more items keeps load-more on; 14 items, or a null result,
                // switches it off as the last page.
                mRefreshLayout.setEnableLoadMore(it != null && it.FlashSaleList.size >= 15)
            })
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showComingSoonMain() {
        // Tab click handlers read this flag so that clicking the tab already shown does nothing.
        comingSoonShown = true
        mAdapter.updateShowIncome(true)
        // Clearing first is needed because switching tabs swaps one main layout for the other
        // inside the same container.
        container?.removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_coming_soon_main, null)
        container?.addView(view)
        view.bindCountDownViews()
        view.bindTabClicks()
        view.findViewById<TextView>(R.id.tvComingSoonTip).text = "${formatRelativeTime(timeUnix * 1000)}开抢"
        // Restarts the countdown from ttlUnix, which is either the type 2 session's value or the
        // last tick's remaining seconds.
        countDownView?.setup(ttlUnix)
        currentId = comingSoonId
        mViewModel.queryFlashSellSessionGoods(true, currentId)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showComingSoonOnly() {
        // Unlike the main variants, this does not clear the container; it relies on updateSessions
        // having just done so.
        mAdapter.updateShowIncome(true)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_coming_soon_only, null)
        container?.addView(view)
        view.findViewById<TextView>(R.id.tvComingSoonTip).text = "${formatRelativeTime(timeUnix * 1000)}开抢"
        currentId = comingSoonId
        mViewModel.queryFlashSellSessionGoods(true, currentId)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showLimitedTimeMain() {
        comingSoonShown = false
        mAdapter.updateShowIncome(false)
        container?.removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_limited_time_offer_main, null)
        container?.addView(view)
        view.bindCountDownViews()
        view.bindTabClicks()
        view.findViewById<TextView>(R.id.tvComingSoonTip).text = "${formatRelativeTime(timeUnix * 1000)}开抢"
        countDownView?.setup(ttlUnix)
        currentId = limitedId
        mViewModel.queryFlashSellSessionGoods(true, currentId)
    }

    @SuppressLint("InflateParams")
    private fun showLimitedTimeOnly() {
        mAdapter.updateShowIncome(false)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_activity_limited_time_offer_only, null)
        container?.addView(view)
        // There is no tab bar in this layout, so only the countdown views are bound.
        view.bindCountDownViews()
        countDownView?.setup(ttlUnix)
        currentId = limitedId
        mViewModel.queryFlashSellSessionGoods(true, currentId)
    }

    /**
     * Nulling both fields makes repeated calls harmless, from startCountDownTimer and from inside
     * the task itself.
     */
    private fun cancelTimers() {
        timerTask?.cancel()
        timerTask = null
        timer?.cancel()
        timer = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED)
        // Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
        // activity's.
        registerReceiver(dateReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(dateReceiver)
        cancelTimers()
    }

    override fun afterCreate() {
        super.afterCreate()
        container = findViewById(R.id.frameLayout)
        recyclerView = findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mRefreshLayout = (findViewById<View>(R.id.refreshLayout) as RefreshLayout).apply {
            // Refresh reloads sessions, which in turn reload goods. Load-more only fetches the
            // next goods page for currentId.
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
            setOnRefreshListener {
                mViewModel.queryFlashSellLatelySessions()
            }
            setOnLoadMoreListener {
                mViewModel.queryFlashSellSessionGoods(false, currentId)
            }
        }
        // Starts a refresh at once, so the refresh listener performs the first sessions query.
        mRefreshLayout.autoRefresh()
        findViewById<ImageView>(R.id.btnSharePanicBuy).setOnClickListener {
            // A fresh random UUID goes into share_action on every click.
            val showH5Url = UriProvider.baseUrl + "/share/flashSaleShowUrl?id=$currentId&module=FLASH_SALE&sale_id=$currentId&scene=LANDING_PAGE&share_action=${UUID.randomUUID()}"
            val shareH5Url = UriProvider.baseUrl + "/share/flashSaleShareUrl?id=$currentId"
            // The mini-program path gets index 1 when the coming-soon session is current and 0
            // otherwise.
            val currentIndex = if (currentId == comingSoonId) {
                1
            } else {
                0
            }
            val wxMpPath = "/pages/flashSale/index?shareid=${LoginUtil.lastUid}&activeid=$currentId&currentIndex=$currentIndex"
            (ARouter.getInstance().build("/goods/shareH5").withString("showH5Url", showH5Url).withString("shareH5Url", shareH5Url)
                    .withString("wxMpTitle", "限时抢购").withString("wxMpPath", wxMpPath)
                    .withString("ratio", "75:116")
                    .navigation() as BaseDialogFragment).show(supportFragmentManager, "share")
        }
        initViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_panic_buy
    }

    override fun initData() {
        super.initData()
        // Read in initData so that updateSessions can open the requested tab when the first
        // sessions arrive.
        switchTab = intent.getIntExtra("switchTab", 0)
        dateReceiver.setListener(this)
    }

    private fun View.bindTabClicks() {
        findViewById<LinearLayout>(R.id.rlTimeOffer).setOnClickListener {
            // switchTab is remembered so that a later sessions refresh reopens the tab the user
            // picked.
            switchTab = 1
            if (comingSoonShown) {
                showLimitedTimeMain()
            }
        }

        findViewById<LinearLayout>(R.id.rlComingSoon).setOnClickListener {
            switchTab = 2
            if (!comingSoonShown) {
                showComingSoonMain()
            }
        }
    }

    /**
     * ttlUnix is in seconds and is scheduled in milliseconds; for example, 90 becomes a 90000 ms
     * delay.
     */
    private fun startCountDownTimer(ttlUnix: Long) {
        cancelTimers()
        KLog.info("PanicBuyActivity", "即将开抢，启动了定时任务", null)
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                KLog.info("PanicBuyActivity", "即将开抢，执行了定时任务", null)
                // The task runs once on the Timer thread, requests fresh sessions and then
                // disposes of its own timer.
                mViewModel.queryFlashSellLatelySessions()
                cancelTimers()
            }
        }
        timer?.schedule(timerTask!!, ttlUnix * 1000)
    }

    @SuppressLint("InflateParams")
    private fun updateSessions(sessions: List<FlashSellLatelySessionsInfo>) {
        container?.removeAllViews()
        // Type 1 sessions lead to the coming-soon layouts and type 2 sessions to the limited-time
        // layouts.
        val hasBothTypes = sessions.any { it.type == 1 } && sessions.any { it.type == 2 }
        if (hasBothTypes) {
            // For each type, the last session in the list wins. For example, type 2 sessions with
            // ids 5 then 7 give limitedId 7.
            ttlUnix = sessions.filter { it.type == 2 }.map { it.ttlUnix }.last()
            timeUnix = sessions.filter { it.type == 1 }.map { it.timeUnix }.last()
            comingSoonId = sessions.filter { it.type == 1 }.map { it.id }.last()
            limitedId = sessions.filter { it.type == 2 }.map { it.id }.last()

            // A switchTab of 0 or 1 both open the limited-time tab.
            if (switchTab != 2) {
                showLimitedTimeMain()
            } else {
                showComingSoonMain()
                // The timer uses the type 1 session's ttlUnix, while the countdown shown was set
                // up from the type 2 value in ttlUnix.
                startCountDownTimer(sessions.filter { it.type == 1 }.map { it.ttlUnix }.last())
            }
        }

        // With a single session, or sessions of one type only, there is no tab bar, so only the
        // one-tab layout of the last session is shown.
        if (!hasBothTypes && sessions.isNotEmpty()) {
            // A last session whose type is neither 1 nor 2 leaves the container empty.
            val type = sessions.last().type
            ttlUnix = sessions.last().ttlUnix
            timeUnix = sessions.last().timeUnix
            if (type == 1) {
                comingSoonId = sessions.last().id
                showComingSoonOnly()
                startCountDownTimer(ttlUnix)
            } else if (type == 2) {
                limitedId = sessions.last().id
                showLimitedTimeOnly()
            }
        }
    }

    override fun onDateChanged() {
        mViewModel.queryFlashSellLatelySessions()
    }

    private fun View.bindCountDownViews() {
        hourView = findViewById(R.id.cdHourTv)
        minuteView = findViewById(R.id.cdMinuteTv)
        countDownView = findViewById(R.id.cdSecondTv)
        countDownView?.setCountDownListener(object : CountDownText.CountDownListener {
            override fun onTick(restSeconds: Long) {
                ttlUnix = restSeconds
                // Example: 3725 seconds gives hour 1 and minute 2, shown as "01" and "02", while
                // the seconds view shows "05".
                val hour = restSeconds / 60 / 60
                val minute = (restSeconds - hour * 60 * 60) / 60
                // Values below 10 get a leading zero; hours of 100 or more are printed in full.
                hourView?.text = if (hour >= 10) {
                    hour.toString()
                } else {
                    "0$hour"
                }
                minuteView?.text = if (minute >= 10) {
                    minute.toString()
                } else {
                    "0$minute"
                }
            }

            override fun onFinish() {
                KLog.info("PanicBuyActivity", "onFinish activity")
                // When the countdown ends, sessions are reloaded, which rebuilds the layout for
                // the next state.
                mViewModel.queryFlashSellLatelySessions()
            }
        })

        // The seconds view formats only the remainder modulo 60, padded to two digits.
        countDownView?.setUiListener { restSeconds ->
            restSeconds.rem(60).let {
                if (it < 10) {
                    "0$it"
                } else {
                    "$it"
                }
            }
        }
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }
}
