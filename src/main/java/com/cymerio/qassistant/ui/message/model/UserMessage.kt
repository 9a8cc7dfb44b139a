/*
 * Models one user message about an order: its goods, its income and reward amounts, and a type bit
 * set. It derives display text from these, and equality compares all eight constructor fields.
 */
package com.cymerio.qassistant.ui.message.model

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.time.formatDateTime
import com.cymerio.qassistant.R
import com.cymerio.qassistant.utils.formatPrice

class UserMessage(
        val msgTitle: String,//message title
        val goods: List<UserMsgContent>,
        val createTime: Long,
        val orderNo: String,
        val income: Int,
        val reward: Int,
        val buyId: String,
        val type: Int
) {

    /**
     * Negative income gives an empty string. Fan messages show only the income through a string
     * resource. Other messages show 赚 and the income, then + and 奖 with the reward when reward is
     * positive.
     */
    val amountText: CharSequence
        get() {
            return if (income >= 0) {//此处如果income==0 是否需要加入"赚{}"
                if (isFansMessage) {
                    RuntimeInfo.appContext.getString(R.string.string_format_msg_list_income, formatPrice(income))
                } else {
                    val builder = StringBuilder()
                    // Always true here because the outer branch already requires income >= 0, so
                    // the builder is never empty before the reward is appended.
                    if (income >= 0) {
                        builder.append("赚" + formatPrice(income))
                    }
                    if (reward > 0) {
                        if (builder.isNotEmpty()) builder.append("+")
                        builder.append("奖" + formatPrice(reward))
                    }
                    builder.toString()
                }
            } else {
                ""
            }
        }

    //判断是不是粉丝推广消息/是不是推荐有奖消息
    val isFansMessage: Boolean
        get() = type and 0x2 != 0

    /**
     * Checks bit 0x4 of type. Bits can combine, so type 6 is both a fan message and a reward
     * message.
     */
    val isRewardMessage: Boolean
        get() = type and 0x4 != 0

    /**
     * Needs both bit 0x8 and a buyId that LoginUtil reports as the current user.
     */
    val isMyBuyMessage: Boolean
        get() = LoginUtil.get().isCurrentUser(buyId) && type and 0x8 != 0

    // createTime is in seconds
    val createTimeText: CharSequence
        get() = formatDateTime(createTime.times(1000))

    /**
     * goods uses List equality, so item order matters and UserMsgContent's own equals applies.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserMessage) return false
        return  (msgTitle == other.msgTitle
                && goods == other.goods
                && createTime == other.createTime
                && orderNo == other.orderNo
                && income == other.income
                && reward == other.reward
                && buyId == other.buyId
                && type == other.type)
    }

    /**
     * Folds the same eight fields as equals with the multiplier 31, so equal messages get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = msgTitle.hashCode()
        result = 31 * result + goods.hashCode()//goods
        result = 31 * result + createTime.hashCode()//createTime
        result = 31 * result + orderNo.hashCode()//orderNo
        result = 31 * result + income//income
        result = 31 * result + reward //reward
        result = 31 * result + buyId.hashCode()//buyId
        result = 31 * result + type//type
        return result
    }

    override fun toString(): String {
        return "UserMessage(msgTitle=$msgTitle, goods=$goods, createTime=$createTime, orderNo=$orderNo, income=$income, reward=$reward, buyId=$buyId, type=$type)"
    }




}
