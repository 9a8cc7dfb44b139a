/*
 * Holds a headline message ready for display, with the title already a CharSequence, and builds
 * its earning label as plain or styled text. Only msgId and isExpand can change after
 * construction.
 */
package com.cymerio.qassistant.news.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.cymerio.qassistant.utils.formatPrice

class NewsMessage(
    var msgId: Long,
    val uid: String,
    val nick: String,
    val avatar: String,
    val title: CharSequence,
    val mi: Int,
    val goods: List<HeadlineGoods>,
    var isExpand: Boolean = false
) {

    /**
     * Gives the same text as buildEarnText but with no spans.
     */
    fun getEarnText(): CharSequence = "赚${mi.formatPrice()}"

    /**
     * Relies on the prefix 赚 being one char. For a label of length n, chars 0 and 1 get the
     * relative size and chars 2 to n-1 are bold.
     */
    fun buildEarnText(relativeSize: Float = 0.9f): CharSequence {
        return SpannableString("赚${mi.formatPrice()}").also {
            // Needs the formatted price to be at least one char long; otherwise the end index 2
            // passes the text length and setSpan throws.
            it.setSpan(RelativeSizeSpan(relativeSize), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.setSpan(StyleSpan(Typeface.BOLD), 2, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Gives false for both empty and single-item lists.
     */
    val hasMultipleGoods: Boolean
        get() = goods.size > 1

    // Equality and hash leave isExpand out
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, so an instance of a subclass never equals a
        // NewsMessage.
        if (javaClass != other?.javaClass) return false

        other as NewsMessage

        if (msgId != other.msgId) return false
        if (uid != other.uid) return false
        if (nick != other.nick) return false
        if (avatar != other.avatar) return false
        // Uses the CharSequence's own equals, so the result depends on the concrete type that
        // title holds.
        if (title != other.title) return false
        if (mi != other.mi) return false
        if (goods != other.goods) return false

        return true
    }

    override fun hashCode(): Int {
        var result = msgId.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + nick.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + title.hashCode()
        // Adds mi directly, because an Int's hash is its own value.
        result = 31 * result + mi
        result = 31 * result + goods.hashCode()
        return result
    }

    override fun toString(): String {
        // Unlike equals and hashCode, includes isExpand.
        return "NewsMessage(msgId=$msgId, uid=$uid, nick=$nick, avatar=$avatar, title=$title, mi=$mi, goods=$goods, isExpand=$isExpand)"
    }
}
