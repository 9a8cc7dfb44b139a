/*
 * Shows a list of CouponActive entries in a RecyclerView. Rows are inflated from one layout. Each
 * bind fills the holder's views from the CouponActive extension functions, sizes the time text and
 * routes the goods button. It also enables or disables the row backgrounds from isAvailable.
 * Callers replace the whole list through setData, which refreshes every row.
 */
package com.cymerio.howugo.ui.coupon.adpter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.goods.R
import com.cymerio.howugo.ui.coupon.model.CouponActive
import com.cymerio.howugo.ui.coupon.model.getCouponTag
import com.cymerio.howugo.ui.coupon.model.getMoneySpan
import com.cymerio.howugo.ui.coupon.model.getShortDiscountTitle
import com.cymerio.howugo.ui.coupon.model.getUsageTimeText

class ActivityCouponListAdapter : RecyclerView.Adapter<ActivityCouponHolder>() {

    var items = mutableListOf<CouponActive>()

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: ActivityCouponHolder, position: Int) {
        val item = items[position]
        holder.money.text = item.getMoneySpan()
        holder.couponTitle.text = item.getShortDiscountTitle()
        holder.couponRange.text = item.getCouponTag()
        holder.couponTime.text = item.getUsageTimeText()
        // Long validity texts shrink so they fit: a 33-character text gets 9sp, while a
        // 32-character one keeps 10sp.
        if (holder.couponTime.text.length > 32) {
            holder.couponTime.textSize = 9f
        } else {
            holder.couponTime.textSize = 10f
        }
        // Each bind replaces the listener, so a tap sends the coupon currently shown. The extras
        // are its name, its money converted to Int, its threshold and its id.
        holder.goodsBtn.setOnClickListener {
            ARouter.getInstance().build("/gather/gatherGoods")
                .withString("couponName", item.name)
                .withInt("couponMoney", item.money.toIntOrZero())
                .withInt("couponFullMoney", item.fullMoney)
                .withString("couponId", item.couponId)
                .navigation()
        }
        val isUsable = item.isAvailable
        holder.headerBg.isEnabled = isUsable
        holder.tailBg.isEnabled = isUsable
    }

    fun setData(list: List<CouponActive>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityCouponHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_coupon_activity, parent, false)
        return ActivityCouponHolder(view)
    }

}
