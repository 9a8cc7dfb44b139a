/*
 * Shows one product's promotion and coupon list in a full-width dialog anchored to the bottom of
 * the screen. The product arrives through the "goods" argument set by newInstance. initData reads
 * it, dismisses the dialog when it is missing, fills the views, and then subscribes to the host's
 * product LiveData if the host implements OnUpdateGoodsListener. Each update replaces the stored
 * product and runs applyGoodsDetails again, which resets the promotion banner, the countdown
 * listeners and the coupon list.
 */
package com.cymerio.howugo.ui.coupon

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import com.cymerio.howugo.ui.coupon.adpter.ActivityCouponListAdapter
import com.cymerio.howugo.ui.goods.OnUpdateGoodsListener
import com.cymerio.howugo.ui.goods.model.ActivityInfo
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.ui.widget.CountDownText
import kotlinx.android.synthetic.main.dialog_goods_activity_coupon.*

class CouponActivityDialogFragment : BaseDialogFragment() {
    // Null until initData reads the argument; if it stays null, later LiveData updates are ignored
    // too.
    private var goodsDetails: GoodsDetailsResp? = null
    // Assigned in initData, so it must not be used before that call.
    lateinit var mAdapter: ActivityCouponListAdapter


    companion object {
        fun newInstance(goodsDetails: GoodsDetailsResp) = CouponActivityDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable("goods", goodsDetails)
            }
        }
    }

    // Window attributes are applied here because the dialog window exists by now; the layout is
    // stretched full width at content height and slides in from the bottom.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.apply {
            val params = attributes
            params.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT //宽度为屏幕全宽
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setWindowAnimations(R.style.DialogUpDownAnimation)
            attributes = params
            setGravity(Gravity.BOTTOM)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_goods_activity_coupon, container, false)
    }


    override fun initData() {
        super.initData()
        goodsDetails = arguments?.getParcelable("goods")
        mAdapter = ActivityCouponListAdapter()
        // observeGoodsUpdates subscribes even after a dismiss caused by a missing product, but its
        // callback ignores updates while goodsDetails is null.
        onDataLoaded()
        observeGoodsUpdates()
    }

    private fun onDataLoaded() {
        if (goodsDetails == null) {
            dismissAllowingStateLoss()
            return
        }
        applyGoodsDetails()
    }

    private fun observeGoodsUpdates() {
        if (activity is OnUpdateGoodsListener) {
            (activity as OnUpdateGoodsListener).getGoodsDetailsLiveData()?.observe(this, Observer { spuInfo ->
                if (goodsDetails != null) {
                    goodsDetails = spuInfo
                    applyGoodsDetails()
                }
            })
        }
    }

    private fun applyGoodsDetails() {
        // Both callers reach this only with goodsDetails set.
        val goodsDetails = goodsDetails ?: throw NullPointerException()
        applyActivityInfo(goodsDetails.spuinfo.actInfo)
        cdSecondTv.setCountDownListener(object : CountDownText.CountDownListener {
            override fun onTick(ends: Long) {
                // ends is the number of remaining seconds. For example, 3725 gives hours 1, shown
                // as "01", and minutes (3725 - 3600) / 60 = 2, shown as "02". Values from 10 up
                // get no leading zero, so 100 hours shows as "100".
                val timeUnit = 3600L
                val hours = ends / timeUnit
                val tenNumber = 10
                val minutes = (ends - timeUnit * hours) / 60
                // 小时
                cdHourTv.text = if (hours >= tenNumber) hours.toString() else "0$hours"
                // 分钟
                cdMinuteTv.text = if (minutes >= tenNumber) minutes.toString() else "0$minutes"

            }

            override fun onFinish() {
                KLog.info("CouponActivityDialogFragment", "onFinish activity")
            }
        })
        cdSecondTv.setUiListener {
            // Only the seconds within the current minute are shown; for example, 3725 % 60 = 5
            // renders as "05".
            val realSeconds = it % 60
            return@setUiListener (if (realSeconds >= 10) realSeconds.toString() else "0$realSeconds")

        }

        // Throws if the fragment is no longer attached to a context.
        rvCouponList.layoutManager = LinearLayoutManager(context ?: throw NullPointerException())
        rvCouponList.adapter = mAdapter
        mAdapter.setData(goodsDetails.spuinfo.getNormalCouponList())

        closeBtn.setOnClickListener { dismissAllowingStateLoss(); }

    }

    fun showDialog(fragmentManager: FragmentManager?) {
        // A null manager makes this a no-op; the fixed tag identifies the dialog within that
        // manager.
        fragmentManager?.let {
            super.show(fragmentManager, "CouponActivityDialogFragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun applyActivityInfo(actInfo: ActivityInfo?) {
        // 当前显示什么活动样式，  即将开始，进行中
        if (actInfo == null || !actInfo.isEnable) {
            readyLayout.visibility = View.GONE
            readyTimeTv.visibility = View.GONE
            processingLayout.visibility = View.GONE
            cdSecondTv.visibility = View.GONE
            if (actInfo?.isFixedPrice == true) {
                fixedPriceLayout.visibility = View.VISIBLE
                fixedPriceTv.text = actInfo.fixedPriceTitle
                fixedPriceLayout.setOnClickListener {
                    // Opens the gathered-goods page for this activity, passing its id as a string
                    // and activity type 2.
                    ARouter.getInstance().build("/gather/gatherGoods")
                        .withString("activityTitle", actInfo.fixedPriceTitle2)
                        .withString("activityId", actInfo.id.toString())
                        .withInt("activityType", 2)
                        .navigation()
                }
            }
            return
        }

        // Ready-to-start is checked before processing; an enabled activity that is neither leaves
        // every activity view unchanged.
        if (actInfo.isReadyStart) {
            // 即将开始
            readyLayout.visibility = View.VISIBLE
            readyLayout.setOnClickListener {
                // 跳转疯狂抢购频道页 即将开始tab
                ARouter.getInstance().build("/buy/panicNuy").withInt("switchTab", 2).navigation()
            }
            readyTimeTv.text = actInfo.readyTimeSpan()
        } else if (actInfo.isProcessing) {
            // 进行中
            processingLayout.visibility = View.VISIBLE
            processingLayout.setOnClickListener {
                // 跳转疯狂抢购频道页 进行中tab
                ARouter.getInstance().build("/buy/panicNuy").withInt("switchTab", 1).navigation()
            }
            // remainSeconds starts the countdown whose hour, minute and second text is formatted
            // by the listeners in applyGoodsDetails.
            cdSecondTv.setup(actInfo.remainSeconds)
        }
    }

}
