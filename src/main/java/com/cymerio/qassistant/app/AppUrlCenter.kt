/*
 * Builds web page URLs by adding fixed paths and query strings to UriProvider.webHost(). Caller
 * values such as token, wxId, tags and friendId are inserted verbatim, with no URL encoding, so
 * characters like & or = in them change the query.
 */
package com.cymerio.qassistant.app

import com.cymerio.api.UriProvider

object AppUrlCenter {
    /** 佣金流水 */
    fun getMoneyListUrl(): String {
        return "${UriProvider.webHost()}/seller/moneyList"
    }

    /** 销售转化 */
    fun getSaleListUrl(): String {
        return "${UriProvider.webHost()}/seller/saleList"
    }

    /** 邀请码 */
    fun getInvitationUrl(token :String): String {
        return "${UriProvider.webHost()}/seller/invitation?token=${token}"
    }

    /** AI智能助手 */
    fun getAssistantUrl(wxId :String): String {
        return "${UriProvider.webHost()}/assistant?wxId=${wxId}"
    }

    /** 标签列表 */
    fun getLabelsUrl(wxId :String): String {
        return "${UriProvider.webHost()}/assistant/labels?wxId=${wxId}&from=app"
    }

    /** 推荐列表 */
    fun getRecommendUrl(wxId:String): String {
        // Only wxId varies here. tages and tagName are fixed, tagName is written already
        // percent-encoded, and from is apps, where the other recommend builders use app.
        return "${UriProvider.webHost()}/assistant/recommend?id=${wxId}&tages=tag&tagName=%25E5%25A5%25B3&from=apps"
    }

    fun getRecommendUrlWithTags(wxId:String, tags :String, tagName :String): String {
        return "${UriProvider.webHost()}/assistant/recommend?id=${wxId}&tages=${tags}&tagName=${tagName}&from=app"
    }

    /**
     * Same query as getRecommendUrlWithTags, with friendId added as the last parameter.
     */
    fun getRecommendUrlWithFriend(wxId:String, tags :String, tagName :String, friendId :String): String {
        return "${UriProvider.webHost()}/assistant/recommend?id=${wxId}&tages=${tags}&tagName=${tagName}&from=app&friendId=${friendId}"
    }


}
