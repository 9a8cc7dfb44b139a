/*
 * Carries one headline message as received, and converts it into the display-side NewsMessage by
 * parsing its title as HTML.
 */
package com.cymerio.qassistant.news.model

import androidx.annotation.Keep
import androidx.core.text.HtmlCompat

@Keep
data class HeadlineMessage(
    val msgId: Long,
    val uid: String,
    val nick: String,
    val avatar: String,
    val title: String,
    val mi: Int,
    val goods: List<HeadlineGoods>
) {
    /**
     * Builds a new NewsMessage on every read, so the HTML is parsed each time; the same goods list
     * object is shared and isExpand starts false.
     */
    val newsMessage: NewsMessage
        get() = NewsMessage(
            msgId = msgId,
            uid = uid,
            nick = nick,
            avatar = avatar,
            title = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY),
            mi = mi,
            goods = goods
        )
}
