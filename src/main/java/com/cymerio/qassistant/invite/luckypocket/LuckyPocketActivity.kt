/*
 * Shows one lucky pocket: it loads pocket details through LuckyPocketViewModel, observes the
 * result, and fills the sender, goods, receiver and tip sections, or shows the error page when the
 * pocket is null or has id 0. The initial load, the countdown finishing, pull-to-refresh and error
 * retry all go through loadPocketDetails, so one observer closes every loading path. afterCreate
 * runs initViewModels before the other setup because the countdown and refresh listeners read the
 * lateinit luckyViewModel. Each resume reports a page view through UpgradeViewModel and the share
 * report service.
 */
package com.cymerio.qassistant.invite.luckypocket

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket
import com.cymerio.qassistant.invite.luckypocket.viewmodel.LuckyPocketViewModel
import com.cymerio.qassistant.ui.level.model.StagePopupsResponse
import com.cymerio.qassistant.ui.level.viewmodel.UpgradeViewModel
import com.cymerio.ui.widget.CountDownText
import kotlinx.android.synthetic.main.activity_lucky_pocket.*

@Route(path = "/invite/luckypocket")
class LuckyPocketActivity: BaseActivity() {
    // Both view models are assigned only in initViewModels; reading either one earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var luckyViewModel: LuckyPocketViewModel
    private lateinit var upgradeViewModel: UpgradeViewModel
    // Splits the remaining time across three views: cdSecondTv runs the countdown and formats its
    // own seconds, while onTick writes hours and minutes into the neighbouring views.
    private fun initCountDown(){
        cdSecondTv.countDownListener = object: CountDownText.CountDownListener {
            override fun onFinish() {
                KLog.instance.info("LuckyPocketActivity","onFinish activity")
                // When the countdown ends the details are fetched again; the observer hides the
                // loader once the result arrives.
                luckyViewModel.loadPocketDetails()
                showLoading()
            }

            override fun onTick(l: Long) {
                // The value is treated as seconds, e.g. 3725 gives hour 1 and minute (3725 - 3600)
                // / 60 = 2, shown as "01" and "02", with cdSecondTv showing 3725 % 60 = 5 as "05".
                val hour = l / 3600
                val mini = (l - hour * 3600) / 60
                // Hours are not capped at 24; only values below 10 get a leading zero, so 100
                // hours shows as "100".
                cdHourTv.text = if(hour>=10) hour.toString() else "0$hour"
                cdMinuteTv.text = if(mini>=10) mini.toString() else "0$mini"
            }
        }
        cdSecondTv.uiListener = object : CountDownText.CountUiListener{
            override fun formatCountText(l: Long): CharSequence {
                val second = l % 60
                return  if(second>=10) second.toString() else "0$second"
            }
        }
    }
    private fun initViewModels(){
        upgradeViewModel = ViewModelProviders.of(this).get(UpgradeViewModel::class.java)
        luckyViewModel =  ViewModelProviders.of(this).get(LuckyPocketViewModel::class.java)
        // Every emission hides the loader and ends any refresh, whichever call started the load.
        luckyViewModel.pocket.observe(this, Observer<LuckyPocket>{
            hideLoading()
            refreshLayout.finishRefresh()
            if(it==null || it.id == 0){
                statusLayout.visibility = View.VISIBLE
                contentView.visibility = View.GONE
                showErrorPage(statusLayout)
            }else{
                showSender(it)
                applyLuckyGoods(it)
                showReceivers(it)
                // A null totalDays falls back to 5, the same value afterCreate shows before any
                // data arrives.
                showTip(it.totalDays?:5)
                contentView.visibility = View.VISIBLE
                statusLayout.visibility = View.GONE
            }
        })
        luckyViewModel.loadPocketDetails()
        showLoading()
    }

    private fun reportPageView(){
        upgradeViewModel.reportStagePopupStatus(StagePopupsResponse("1",1,11))
        // Reports the landing-page view with the last logged-in uid converted to a string.
        ARouter.getInstance().navigation(IShareReportService::class.java).reportShareExtras(mutableMapOf<String,String>().apply {
            this["module"] = "LUCKY_BAG"
            this["scene"] = "LUCKY_BAG"
            this["action"] = "VIEW_LANDING_PAGE"
            this["uid"] = LoginUtil.instance.getLastUid().toString()
        })
    }

    private fun showTip(num : Int){
        tipTv.text = getString(R.string.lucky_pocket_tip,num)
    }

    override fun afterCreate() {
        super.afterCreate()
        initViewModels()
        initCountDown()
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { luckyViewModel.loadPocketDetails() }
        showTip(5)
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int = R.layout.activity_lucky_pocket

    override fun onResume() {
        super.onResume()
        reportPageView()
    }
    // Keeps the status layout visible and the content hidden until the observer receives a usable
    // pocket.
    override fun onErrorRetry() {
        super.onErrorRetry()
        luckyViewModel.loadPocketDetails()
        showLoading()
        contentView.visibility = View.GONE
        statusLayout.visibility = View.VISIBLE
    }

    private fun applyLuckyGoods(pocket: LuckyPocket) {
        Glide.with(goodsImg).load(pocket.image).into(goodsImg)
        // The listener is replaced on each load, so a click always opens the goods of the latest
        // pocket.
        goodsImg.setOnClickListener {
            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", pocket.spuId)
                .navigation()
        }
        // Button state, label, condition text and countdown all come from the pocket, and setup
        // restarts the countdown with the new left time on each load.
        luckyBtn.isEnabled = pocket.isEnable()
        luckyBtn.text = pocket.getActionTitle(this)
        userCountTv.text = pocket.getConditionSpan(this)
        cdSecondTv.setup(pocket.getLeftTime())
        luckyBtn.setOnClickListener {

            // Status 1 opens the QR share dialog and status 2 or 4 opens the mini program; any
            // other status does nothing on click.
            when(pocket.status){
                1->showQrcode(pocket)
                2,4->openMiniProgram(pocket)
            }
        }
    }


    // The avatar shows list_avatar_bg while the image loads.
    private fun showSender(pocket: LuckyPocket) {
        nickTv.text = pocket.sender.nickName
        val placeHolder = R.drawable.list_avatar_bg
        Glide.with(avatarImg).load(pocket.sender.avatarUrl).placeholder(placeHolder).into(avatarImg)
        titleTv.text = pocket.getWelcomeSpan(this)
    }
    private fun openMiniProgram(pocket: LuckyPocket) {
        // Passes the pocket id and spuId as query values of a wxmp deep link opened with
        // ACTION_VIEW.
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("wxmp://navigation/pages/productDetail/productDetail?appId=WX_APP_ID&mpName=MP_ORIGINAL_ID&luckyBagId=${pocket.id}&spuid=${pocket.spuId}")))
    }
    private fun showQrcode(pocket: LuckyPocket){
         ARouter.getInstance().navigation(IShareQrcodeService::class.java).showShareQrcodeDialog(pocket.spuId,
             supportFragmentManager)
    }
    // Fills up to five receiver slots in order; entries beyond the fifth are not shown.
    private fun showReceivers(pocket: LuckyPocket){
        // The record count comes from getConsumedNum, not from the size of the received list.
        luckyRecordTv.text = getString(R.string.lucky_pocket_record,pocket.getConsumedNum())
        val user1 = buyerImg1 to buyerTv1
        val user2 = buyerImg2 to buyerTv2
        val user3 = buyerImg3 to buyerTv3
        val user4 = buyerImg4 to buyerTv4
        val user5 = buyerImg5 to buyerTv5
        val users = listOf(user1,user2,user3,user4,user5)
        val placeHolder = R.drawable.list_avatar_bg
        // Resets every slot to the empty image with a hidden name first, so slots left over from a
        // previous load do not keep stale receivers; with two receivers, slots three to five stay
        // empty.
        users.forEach {
            it.second.visibility = View.INVISIBLE
            it.first.setImageResource(R.drawable.lucky_buyer_empty)
        }
        val received = pocket.received
        if(!received.isEmpty()){
            buyerTv1.visibility = View.VISIBLE
            buyerTv1.text = received[0].getSplitName()
            // list_avatar_bg is used only as the error image here, so a slot keeps
            // lucky_buyer_empty while its avatar loads.
            Glide.with(buyerImg1).load(received[0].avatarUrl).error(placeHolder).into(buyerImg1)
        }
        if(received.size>1){
            buyerTv2.visibility = View.VISIBLE
            buyerTv2.text = received[1].getSplitName()
            Glide.with(buyerImg2).load(received[1].avatarUrl).error(placeHolder).into(buyerImg2)
        }
        if(received.size>2){
            buyerTv3.visibility = View.VISIBLE
            buyerTv3.text = received[2].getSplitName()
            Glide.with(buyerImg3).load(received[2].avatarUrl).error(placeHolder).into(buyerImg3)

        }
        if(received.size>3){
            buyerTv4.visibility = View.VISIBLE
            buyerTv4.text = received[3].getSplitName()
            Glide.with(buyerImg4).load(received[3].avatarUrl).error(placeHolder).into(buyerImg4)

        }
        if(received.size>4){
            buyerTv5.visibility = View.VISIBLE
            buyerTv5.text = received[4].getSplitName()
            Glide.with(buyerImg5).load(received[4].avatarUrl).error(placeHolder).into(buyerImg5)
        }
    }

}
