/*
 * Builds the addresses of the app's H5 pages by appending a fixed path, and for some a query
 * string, to the base returned by UriProvider.getH5Url(). That base is read again on every call,
 * so a changed base takes effect at once. Arguments are concatenated as given with no encoding, so
 * callers must pass values already fit for a URL. Each property simply calls its matching
 * function.
 */
package com.cymerio.url

import com.cymerio.api.UriProvider

/**
 * 应用所有的H5跳转Link
 */
object AppUrlCenter {
    /**
     *马上赚钱
     */
    fun getMoneyListUrl() = (UriProvider.getH5Url() + "/seller/moneyList")

    /**
     * 推荐赚钱 邀请你加入 的分享页地址
     */
    fun getRecommendUrl(wxId: String) = (UriProvider.getH5Url() + "/assistant/recommend?id=" + wxId + "&tages=tag&tagName=%25E5%25A5%25B3&from=apps")

    /**
     * 查看某个人邀请的所有人
     */
    fun getInvitationUrl(token: String) = (UriProvider.getH5Url() + "/seller/invitation?token=" + token)

    /**
     * 热销推荐
     */
    fun getSaleListUrl() = (UriProvider.getH5Url() + "/seller/saleList")

    val saleListUrl: String @JvmName("saleListUrlValue") get() = getSaleListUrl()

    /**
     * 联盟等级
     */
    fun getLevelUrl(uid: String) = (UriProvider.getH5Url() + "/assistant/level?uid=" + uid)

    /**
     * 升级规则
     */
    fun getUpgradeExplainUrl(uid: String) = (UriProvider.getH5Url() + "/assistant/upgrade-explain?uid=" + uid)

    /**
     * 客户标签
     */
    fun getLabelsUrl(wxId: String) = (UriProvider.getH5Url() + "/assistant/labels?wxId=" + wxId + "&from=app")

    /**
     * 联盟帮助
     */
    fun getLeagueHelpUrl() = (UriProvider.getH5Url() + "/league/help")

    val leagueHelpUrl: String @JvmName("leagueHelpUrlValue") get() = getLeagueHelpUrl()

    /**
     * 冠军榜
     */
    fun getChampionsStatisUrl() = (UriProvider.getH5Url() + "/assistant/champions-statis")

    val championsStatisUrl: String @JvmName("championsStatisUrlValue") get() = getChampionsStatisUrl()

    /**
     * 招募微信号加入 mine页面
     */
    fun getAssistantUrl(wxId: String) = (UriProvider.getH5Url() + "/assistant?wxId=" + wxId)

    /**
     * tutor-wechat
     */
    fun getTutorWechatUrl() = (UriProvider.getH5Url() + "/assistant/tutor-wechat")

    /**
     * Returns the same address as tutorWechatLink, since both functions build the identical path.
     */
    val tutorWechatUrl: String @JvmName("tutorWechatUrlValue") get() = getTutorWechatUrl()

    /**
     * tutor-wechat
     */
    fun getTutorWechatLink() = (UriProvider.getH5Url() + "/assistant/tutor-wechat")

    val tutorWechatLink: String @JvmName("tutorWechatLinkValue") get() = getTutorWechatLink()

    /**
     * 按标签推荐的Link
     */
    fun getTaggedRecommendUrl(wxId: String, tags: String, tagName: String) = (UriProvider.getH5Url() + "/assistant/recommend?id=" + wxId + "&tages=" + tags + "&tagName=" + tagName + "&from=app")

    /**
     * 推荐指定人
     */
    fun getFriendRecommendUrl(wxId: String, tags: String, tagName: String, friendId: String) = (UriProvider.getH5Url() + "/assistant/recommend?id=" + wxId + "&tages=" + tags + "&tagName=" + tagName + "&from=app&friendId=" + friendId)
}
