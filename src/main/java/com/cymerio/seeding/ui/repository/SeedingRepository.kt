/*
 * Wraps the SeedingApi endpoints as RxJava Observables for seeding posts, topics, article and
 * goods lookups, and mini-program QR codes. Each method builds a request object or query
 * arguments, calls getApi(), and where needed maps the raw response to the part callers use, such
 * as a page, a boolean, a list or a URL. Paged methods pass getPage a first-page flag derived from
 * the cursor. The three overrides give the base class the API interface, a LaikeHostProvider and
 * the shared OkHttp client.
 */
package com.cymerio.seeding.ui.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.CommonResult
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import com.cymerio.http.PageResult2
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsModel
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.model.TopicModel
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

class SeedingRepository : BaseHttpRepository<SeedingApi>() {
    fun isSeedingman2(): Observable<CommonResult> {
        // Unwraps the response with getResult(), while requestSeedingStatus returns the API's
        // CommonResult observable as is.
        return getApi().isSeedingman().map { it.getResult() }
    }

    fun requestSeedingStatus(): Observable<CommonResult> {
        return getApi().becomeSeedingman()
    }

    fun requestTopicList(keyword: String, lastCursor: Long = 0L, pageSize: Int = 20)
            : Observable<PageResult<TopicModel>> {
        // getPage gets true only when lastCursor is 0, so the default call marks the first page; a
        // later cursor such as 40 gives false.
        return getApi().requestTopicList(SearchTopicReq(keyword, lastCursor, pageSize))
            .map { it.getPage(lastCursor == 0L) }
    }

    fun createPictureSeeding(spuId: String, pictureData: List<PlantGoods>, title: String, labels: String): Observable<CommonResult> {
        // An empty picture list is sent as null rather than an empty SeedingDataList; spuId and
        // label are passed by name.
        val list = if (pictureData.isEmpty()) null else SeedingDataList(pictureData)
        return getApi().createSeeding(
            CreateSeedingData(
                list,
                title,
                spuId = spuId,
                label = labels
            )
        )
    }

    fun createVideoSeeding(
        spuId: String, videoUrl: String, title: String, labels: String
    ): Observable<CommonResult> {
        // Video posts set videourl and leave the picture list unset, using only named arguments.
        return getApi().createSeeding(
            CreateSeedingData(
                desc = title,
                spuId = spuId,
                videourl = videoUrl,
                label = labels
            )
        )
    }

    fun createSeeding(pictureData: List<PlantGoods>, title: String, topics: String)
            : Observable<CommonResult> {
        // Unlike createPictureSeeding, this wraps the list even when empty and passes topics as
        // the third positional argument.
        return getApi().createSeeding(
            CreateSeedingData(
                SeedingDataList(pictureData),
                title,
                topics
            )
        )
    }

    fun createTopic2(topic: String): Observable<Boolean> {
        // Reduces the response to its isSuccess() flag.
        return getApi().createTopic(CreateTopicReq(topic)).map { it.isSuccess() }
    }

    fun searchArticles2(spuId: String, lastCursor: String): Observable<PageResult2<ArticleProto>> {
        // The cursor here is a string, so an empty cursor marks the first page instead of 0; it is
        // passed before spuId.
        return getApi().searchArticles(lastCursor, spuId).map { it.getPage(lastCursor.isEmpty()) }
    }

    /**
     * 搜索
     */
    fun requestSearch2(keyword: String, lastCursor: Long = 0, pageSize: Int = 100)
            : Observable<PageResult<GoodsModel>> {
        return getApi().requestSearch(SearchRequest(keyword, lastCursor, pageSize))
            .map { it.getPage(lastCursor == 0L) }
    }

    /**
     * 获取文章列表
     */
    fun requestArticles(lastCursor: Long): Observable<PageResult<ArticleProto>> {
        return getApi().requestArticles(lastCursor).map { it.getPage(lastCursor == 0L) }
    }

    /**
     * 按标签获取文章列表
     */
    fun postRequestArticles(label: String, lastCursor: Long): Observable<PageResult<ArticleProto>> {
        return getApi().postRequestArticles(PostRequestArticle(label, lastCursor)).map { it.getPage(lastCursor == 0L) }
    }

    /**
     * 异步查询商品信息
     */
    fun requestGoodsList(idList: List<Int>): Observable<List<GoodsSumInfo>> {
        // Returns only the spuinfolist field of the response.
        return getApi().requestGoodsList(GoodsSumReq(idList)).map { it.spuinfolist }
    }

    // 小程序码图片
    fun getQrcodePictures(id: String, shareActionId: String): Observable<List<String>> {
        return getApi().getQrcodePictures(id, shareActionId).map { it.imgs }
    }

    fun reqQrcode2(spuIds: List<Int>, shareActionId: String): Observable<String> {
        // 为 0 的商品 id 不放入参数
        val ext = JSONObject().apply {
            put("sharerid", LoginUtil.getLastUid().toString())
            // For spuIds [12, 0, 7] the array becomes [12, 7].
            put("spuIds", JSONArray(spuIds.filterNot { it == 0 }.toList()))
            put("shareActionId", shareActionId)
        }
        // shareActionId goes both inside the request body and as its own argument; ext is sent
        // serialized with the productList page path, and only qrcodeurl is returned.
        return getApi().reqQrcode(
            GoodsListQrcodeReq(
                QrcodeReq(ext.toString(), "pages/productList/productList"),
                shareActionId
            ), shareActionId
        ).map { it.qrcodeurl }
    }

    override fun getApiClass(): Class<SeedingApi> = SeedingApi::class.java

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient()
}
