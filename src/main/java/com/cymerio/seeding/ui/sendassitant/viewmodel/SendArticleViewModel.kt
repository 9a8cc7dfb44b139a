/*
 * Holds the state for a screen that assembles and publishes an article made of pictures, text,
 * tagged users and goods. addGoodsPictures loads goods for one spu into goodsImages, and
 * onActivityResult feeds results from other screens into selectedGoods, content and spuResults.
 * createArticle runs a single pipeline: loadGoodsImages appends a generated QR-code goods image,
 * uploadPictures turns local paths into remote urls, then the repository receives the pictures
 * with the users grouped by tag. Its outcome lands in error, where null means success.
 * addGoodsPictures registers its subscription in disposables, which onCleared clears.
 */
package com.cymerio.seeding.ui.sendassitant.viewmodel

import com.cymerio.seeding.ui.sendassitant.model.spuId
import com.cymerio.seeding.ui.sendassitant.model.firstImage
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.uploader.UploadResult
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.isHttp
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.http.CommonResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.repository.MomentsToLabel
import com.cymerio.seeding.ui.sendassitant.model.PictureData
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository
import com.cymerio.seeding.ui.view.QrcodeGoodsGenerator
import com.cymerio.seeding.uploader.FileUploader
import com.cymerio.widget.toast.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class SendArticleViewModel : ViewModel() {

    private val repository = ArticleRepository()
    private var disposables = CompositeDisposable()

    /**
     * After createArticle this holds null on success or the failure otherwise, so observers must
     * treat a null value as success.
     */
    private val errorData = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = errorData

    private val goodsImagesData = MutableLiveData<List<SeedingGoods>>()
    val goodsImages: LiveData<List<SeedingGoods>> = goodsImagesData

    private val selectedGoodsData = MutableLiveData<List<SeedingGoods>>()
    val selectedGoods: LiveData<List<SeedingGoods>> = selectedGoodsData

    private val contentData = MutableLiveData<String>()
    val content: LiveData<String> = contentData

    /**
     * Pairs the spu id with the result strings returned under request code 13.
     */
    private val spuResultData = MutableLiveData<Pair<Int, List<String>>>()
    val spuResults: LiveData<Pair<Int, List<String>>> = spuResultData

    /**
     * Fetches the goods of one spu through the ISeedingService found by ARouter, off the main
     * thread, and publishes the list to goodsImages.
     */
    fun addGoodsPictures(spuId: Int) {
        disposables.add(ARouter.getInstance().navigation(ISeedingService::class.java)
                .getGoodsList(spuId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    goodsImagesData.postValue(list)
                    KLog.getLogger().info("SendArticleViewModel", "addGoodsPictures %s", list.toString())
                }) {
                    KLog.getLogger().error("SendArticleViewModel", "addGoodsPictures", it)
                    // On failure only a message is shown; goodsImages keeps its previous value.
                    it.showErrorMsg(R.string.server_data_error)
                })
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Emits once with the pictures in input order, each carrying a remote url; an empty input
     * emits an empty list immediately.
     */
    fun uploadPictures(images: List<PictureData>): Observable<List<PictureData>> {
        if (images.isEmpty()) {
            return Observable.just(emptyList())
        }
        // Fresh copies with empty urls that keep each spuId; they are filled by index, so output
        // order matches input order.
        val picMap = images.map { PictureData(String.empty(), it.spuId) }.toList()
        val tasks = images.mapIndexed { index, pictureData ->
            if (pictureData.imageUrl != null && pictureData.imageUrl!!.isHttp()) {
                // Urls already on http need no upload, so they are copied and replaced by a
                // finished result that concat can pass through.
                picMap[index].imageUrl = pictureData.imageUrl
                Observable.just(UploadResult(100))
            } else {
                // Any other entry is treated as a local file path, so its imageUrl must be
                // non-null here.
                FileUploader.upload(File(pictureData.imageUrl!!)).doOnNext {
                    KLog.getLogger().info("SendArticleViewModel", "uploadPictures $it")
                    // Only the finished event carries a url; it is also written back into the
                    // caller's PictureData.
                    if (it.progress == 100) {
                        pictureData.imageUrl = it.url
                        picMap[index].imageUrl = it.url
                    }
                }
            }
        }
        // Uploads run one after another; the collected list is emitted once the last one is done
        return Observable.concat(tasks)
                .takeLast(1)
                .map { picMap }
    }

    /**
     * Steps run strictly in order: the QR image must exist before uploading, and every url must be
     * remote before the repository call.
     */
    @SuppressLint("CheckResult")
    fun createArticle(pictureData: List<PictureData>,
                      content: String,
                      timeString: String,
                      users: List<TagUsers>,
                      toUserTitle: String,
                      goodsImgList: List<String>) {
        loadGoodsImages(pictureData, goodsImgList)
                .flatMap { uploadPictures(it) }
                .flatMap {
                    // Users go in twice: as a plain id list and grouped by tag through
                    // groupTagUsers.
                    repository.createArticle(WxBindUtil.getInstance().getWxId(),
                            it, content, timeString,
                            users.map { user -> user.id }, toUserTitle, groupTagUsers(users))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.getLogger().info("SendArticleViewModel", "createArticle $it")
                    // A response that is not a success still reaches the error path, as a
                    // RuntimeException with a fixed message.
                    errorData.value = if (it.isSuccess()) null else RuntimeException("发布失败")
                }) {
                    KLog.getLogger().error("SendArticleViewModel", "createArticle", it)
                    errorData.value = it
                }
    }

    fun loadGoodsImages(pictureData: List<PictureData>, goodsImgList: List<String>): Observable<List<PictureData>> {
        return if (pictureData.isEmpty()) {
            Observable.just(pictureData)
        } else {
            // At most four goods images are used; for example, six urls are cut to the first four.
            val list = if (goodsImgList.size > 4) goodsImgList.subList(0, 4) else goodsImgList
            // Null spuIds are dropped, the rest converted with toIntOrZero and deduplicated, so
            // [“5”, “5”, “7”] asks for [5, 7].
            repository.requestQrcode(pictureData.mapNotNull { it.spuId }.map { it.toIntOrZero() }.toSet().toList())
                    .flatMap { QrcodeGoodsGenerator.getQrcodeBitmap(RuntimeInfo.getAppContext(), list, it).toObservable() }
                    .map {
                        val result = arrayListOf<PictureData>()
                        result.addAll(pictureData)
                        // The generated image goes last with spuId "0", after all user pictures.
                        result.add(PictureData(it, "0"))
                        return@map result
                    }
        }
    }

    /**
     * Inverts users' tags into tag to user ids; users A[x, y] and B[x, ""] give x to [A, B] and y
     * to [A], with empty tags skipped.
     */
    private fun groupTagUsers(users: List<TagUsers>): MomentsToLabel {
        val map = mutableMapOf<String, MutableSet<String>>()
        users.forEach { user ->
            user.tagList.forEach { tag ->
                if (tag.isNotEmpty()) {
                    // Adds to an existing tag's set, otherwise starts a new one; the set keeps a
                    // user id once per tag.
                    map[tag]?.add(user.id) ?: map.put(tag, mutableSetOf(user.id))
                }
            }
        }
        val labelsMap = map.map { it.key to it.value.toList() }.toMap()
        return MomentsToLabel(users, labelsMap)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or empty results leave all state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            11 -> {
                val pictures = data.getParcelableArrayListExtra<SeedingGoods>("pictures")
                // Goods whose spuId is 0 are filtered out of the selection.
                pictures?.let { selectedGoodsData.value = it.filter { bean -> bean.spuId != 0 } }
                val content = data.getStringExtra("content")
                // A blank text shows a toast and leaves content as it was.
                if (content.isNullOrBlank()) {
                    ToastUtil.show(R.string.assistant_chose_material_success)
                } else {
                    contentData.value = content
                }
            }
            12 -> {
                val localList = data.getParcelableArrayListExtra<SeedingGoods>("localList")
                // The returned list replaces the whole selection.
                localList?.let { list -> selectedGoodsData.value = list.toList() }
            }
            13 -> {
                val uploadResults = data.getStringArrayListExtra("result")
                val spuId = data.getIntExtra("spuId", 0)
                // Both the results and a non-zero spu id are required before anything is
                // published.
                if (uploadResults != null && spuId != 0) {
                    spuResultData.value = spuId to uploadResults.toList()
                }
            }
        }
    }
}
