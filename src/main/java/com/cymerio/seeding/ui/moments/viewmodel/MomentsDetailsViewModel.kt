/*
 * Loads the moments for one send time, approves or rejects them, and saves edits to their text and
 * picture lists to the server. A load goes through momentsRepository and then a goods lookup
 * before reaching momentsListLive. A picture edit runs getGoodsImages (which fetches a QR code and
 * composes one extra image), then uploadPictures, then articleRepository.updateMoments. The
 * MomentsDetails objects inside momentsListData are shared state: success handlers change them in
 * place and then re-emit the same list so observers redraw. Every subscription is held in
 * disposables until onCleared clears it, and results go out through the state, progress and error
 * LiveData fields.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.uploader.UploadResult
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.isHttp
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.repository.CountResponse
import com.cymerio.seeding.ui.moments.repository.MomentsRepository
import com.cymerio.seeding.ui.sendassitant.model.PictureData
import com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository
import com.cymerio.seeding.ui.view.QrcodeGoodsGenerator
import com.cymerio.seeding.uploader.FileUploader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class MomentsDetailsViewModel : ViewModel() {

    private val momentsRepository = MomentsRepository()
    private val articleRepository = ArticleRepository()
    /**
     * Holds every request started here, so onCleared can stop them all together and none reports
     * back after the ViewModel is gone.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * The items in this list are changed in place by the approve, reject, text, title and picture
     * handlers. Those handlers then set the same list reference again, which LiveData still sends
     * to observers.
     */
    private val momentsListData = MutableLiveData<List<MomentsDetails>>()
    val momentsListLive: LiveData<List<MomentsDetails>> = momentsListData
    private val pendingIndexData = MutableLiveData<Int>()//首个待审核的位置，没有为-1
    val pendingIndexLive: LiveData<Int> = pendingIndexData
    private val goodsRemoveStateData = MutableLiveData<Boolean>()//删除商品状态，成功或失败
    val goodsRemoveStateLive: LiveData<Boolean> = goodsRemoveStateData
    private val addGoodsStateData = MutableLiveData<Boolean>()//添加商品状态，成功或失败
    val addGoodsStateLive: LiveData<Boolean> = addGoodsStateData
    private val textUpdateStateData = MutableLiveData<Boolean>()//修改文案状态，成功或失败
    val textUpdateStateLive: LiveData<Boolean> = textUpdateStateData
    private val picturesUpdateStateData = MutableLiveData<Boolean>()//图片替换状态，成功或失败
    val picturesUpdateStateLive: LiveData<Boolean> = picturesUpdateStateData
    private val progressMessageData = MutableLiveData<String>()//数据显示消息，非空显示，空不显示
    val progressMessageLive: LiveData<String> = progressMessageData
    /**
     * Pairs the count with the sendTime it was asked for, so an observer can tell which date a
     * result belongs to.
     */
    private val timelineCountData = MutableLiveData<Pair<String, CountResponse>>()
    val timelineCountLive: LiveData<Pair<String, CountResponse>> = timelineCountData
    private val errorData = MutableLiveData<Throwable>()
    val errorLive: LiveData<Throwable> = errorData

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * A failure here is only logged and never reaches errorLive, so a missing count does not show
     * as a screen error.
     */
    fun loadTimelineUserCount(sendTime: String) {
        disposables.add(momentsRepository.getMomentsCount(WxBindUtil.instance.wxId, sendTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "getTimelineUserCount $it")
                timelineCountData.postValue(Pair<String, CountResponse>(sendTime, it))
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "getTimelineUserCount", it)
            }))
    }

    fun rejectMoments(momentsId: String) {
        progressMessageData.postValue("数据提交中..")
        // Sends confirm value 2 for this id. On success only the local item's confirm becomes 2;
        // on failure the list stays as it was and the error is passed on.
        disposables.add(momentsRepository.submitMoments(2, momentsId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "rejectMoments $it")
                progressMessageData.postValue(null)
                if (it.isSuccess()) {
                    // Changes the cached item directly instead of reloading the list. The next
                    // line then re-sends the same list to notify observers.
                    momentsListData.getValue()?.find { it.id == momentsId }?.confirm = 2
                    ARouter.getInstance().navigation(ITaskTipServer::class.java).stopTipTimer()
                    momentsListData.setValue(momentsListData.getValue())
                }
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "rejectMoments", it)
                progressMessageData.postValue(null)
                errorData.postValue(it)
            }))
    }

    /**
     * Ignores results that are not RESULT_OK or that carry no Intent, then picks the handling by
     * requestCode.
     */
    fun onActivityResult(moments: MomentsDetails, requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) {
            KLog.instance.info("MomentsDetailsViewModel", "onActivityResult data null requestCode:$requestCode")
            return
        }
        when (requestCode) {
            13 -> {
                handleSpuPictures(moments, data)
            }
            16, 15 -> {
                // These extras replace both the picture list and the text. A null "content" makes
                // replaceAllPictures keep the current desc. Entries with no spuExtra get a null
                // spuId, and getGoodsImages later drops them.
                val pictures = data.getParcelableArrayListExtra<SeedingGoods>("pictures")
                val text = data.getStringExtra("content")
                val pics = pictures?.map { PictureData(it.localPath, it.spuExtra?.spuId?.toString()) } ?: emptyList()
                // Attaches the returned goods' extra data to the moments object before the
                // pictures are rebuilt, so details.getGoodsImages can find thumbnails for these
                // spuIds.
                pictures?.let { moments.addGoodsExtras(it) }
                replaceAllPictures(moments, pics, text)
            }
            12 -> {
                // Entries without spuExtra are tagged "0". getGoodsImages filters out "0", so only
                // pictures that belong to a goods item survive the rebuild.
                val pictures = data.getParcelableArrayListExtra<SeedingGoods>("localList")?.map {
                    PictureData(it.localPath, it.spuExtra?.spuId?.toString() ?: "0")
                } ?: emptyList()
                replaceAllPictures(moments, pictures, moments.desc)
            }
        }
    }

    fun loadMomentsList(sendTime: String) {
        // Goods details are fetched after the list arrives, inside the same chain.
        // getGoodsListInfo swallows its own errors, so this error branch only runs when the list
        // request itself fails.
        disposables.add(momentsRepository.getMomentsList2(WxBindUtil.instance.wxId, sendTime)
            .flatMap {
                getGoodsListInfo(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "getMomentsList " + it.firstOrNull()?.id)
                momentsListData.postValue(it)
                // indexOfFirst returns -1 when no item has confirm 0. pendingIndexLive is only
                // updated when the first item is recent, so otherwise it keeps its earlier value.
                if (it.firstOrNull()?.isRecently == true) {//最新才显示提示信息
                    val index = it.indexOfFirst { it.confirm == 0 }
                    pendingIndexData.setValue(index)
                }
                progressMessageData.postValue(null)
            }, {
                progressMessageData.postValue(null)
                KLog.instance.error("MomentsDetailsViewModel", "getMomentsList ", it)
                it.showErrorMsg(R.string.get_data_error)
                errorData.postValue(it)
            }))
        // Starts right after the list request, without waiting for it, and neither request depends
        // on the other.
        loadTimelineUserCount(sendTime)
    }

    /**
     * Skips the request when the text is unchanged. Otherwise it sends a new MomentsDetails that
     * carries only id, desc, goodsList and sendTime.
     */
    fun updateMomentsText(moments: MomentsDetails, text: String) {
        if (moments.desc == text) {
            KLog.instance.info("MomentsDetailsViewModel", "updateMomentsText but desc is same")
            return
        }
        disposables.addAll(articleRepository.updateMoments(
            WxBindUtil.instance.wxId,
            MomentsDetails(id = moments.id, desc = text, goodsList = moments.goodsList, sendTime = moments.sendTime)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "updateMomentsText ${it.msg} ")
                textUpdateStateData.postValue(it.isSuccess())
                if (it.isSuccess()) {
                    momentsListData.getValue()?.find { it.id == moments.id }?.desc = text
                }
                // Re-sends the list on success and on failure alike, so views bound to the text
                // are redrawn from the cached value either way.
                momentsListData.setValue(momentsListData.getValue())
            }, {
                textUpdateStateData.postValue(false)
                momentsListData.setValue(momentsListData.getValue())
                KLog.instance.error("MomentsDetailsViewModel", "updateMomentsText $text", it)
                errorData.postValue(it)
            }))
    }

    private fun handleSpuPictures(details: MomentsDetails, data: Intent) {//用返回的图片替换该商品原有的图片
        // A missing "spuId" extra gives 0, which becomes the tag "0" in appendGoodsPictures.
        val spuId = data.getIntExtra("spuId", 0)
        val qrcodeList = data.getStringArrayListExtra("result")?.toList() ?: emptyList()
        appendGoodsPictures(details, spuId.toString(), qrcodeList)
    }


    /**
     * Gathers goods ids from every item into a set, so each id is requested once, and fills in
     * each item through applyGoods from a map keyed by spuId. If the goods request fails, the list
     * is returned without goods data, so the load still succeeds.
     */
    private fun getGoodsListInfo(list: List<MomentsDetails>): Observable<List<MomentsDetails>> {
        val set = mutableSetOf<Int>()
        list.forEach {
            set.addAll(it.getGoodsIds())
        }
        return momentsRepository.requestGoodsList(set.toList())
            .map {
                val map = it.associate { Pair(it.spuId, it) }
                list.forEach { it.applyGoods(map) }
                list
            }
            .onErrorReturn {
                KLog.instance.error("MomentsDetailsViewModel", "getGoodsListInfo", it)
                list
            }
    }

    /**
     * Builds a result list in the input's order with empty URLs and the same spuIds. http entries
     * are copied as they are, and local files are uploaded one after another by concat. A file's
     * URL is written into both the result and the input object only when its upload reports
     * progress 100. takeLast(1) waits for all uploads and then emits the finished result once.
     */
    private fun uploadPictures(list: List<PictureData>): Observable<List<PictureData>> {
        // An empty list returns an empty result without uploading, so the server update still
        // runs, with no pictures.
        if (list.isEmpty()) return Observable.just(emptyList())
        val result = list.map { PictureData(String.empty(), it.spuId) }.toMutableList()
        val uploads = list.mapIndexed { index, pictureData ->
            when {
                pictureData.imageUrl?.isHttp() == true -> {
                    result[index].imageUrl = pictureData.imageUrl
                    Observable.just(UploadResult(100))
                }
                else -> FileUploader.upload(File(pictureData.imageUrl!!))
                    .doOnNext {
                        if (it.progress == 100) {
                            // Also writes into the input object, so the picsResult list that the
                            // caller captured ends up with the remote URLs.
                            pictureData.imageUrl = it.url
                            result[index].imageUrl = it.url
                        }
                    }
            }
        }
        return Observable.concat(uploads).takeLast(1).map { result }
    }

    /**
     * Changes only the cached item and makes no server call. Unknown ids are ignored.
     */
    fun updateMomentsTitle(momentsId: String, userTitle: String) {
        momentsListData.getValue()?.find { it.id == momentsId }?.let {
            it.toUserTitle = userTitle
            momentsListData.setValue(momentsListData.getValue())
        }
    }

    /**
     * Compares lists element by element and returns without any request or state post when nothing
     * changed. Otherwise it rebuilds the pictures, uploads them, and saves them with the current
     * desc, reporting success or failure on the LiveData passed in.
     */
    private fun updateMomentsPictures(details: MomentsDetails, list: List<PictureData>, updateState: MutableLiveData<Boolean>) {
        if (details.goodsList == list) {
            KLog.instance.info("MomentsDetailsViewModel", "updateMomentsPictures but pictures are same")
            return
        }
        progressMessageData.postValue("数据提交中..")
        // Captured inside the chain so the success handler can store the rebuilt list, whose URLs
        // the uploads filled in, on the cached item.
        var picsResult: List<PictureData> = emptyList()
        disposables.addAll(getGoodsImages(list, details)

            .observeOn(Schedulers.io())
            .flatMap {
                picsResult = it
                uploadPictures(it)
            }
            .concatMap { pics ->
                articleRepository.updateMoments(
                    WxBindUtil.instance.wxId,
                    MomentsDetails(
                        id = details.id, desc = details.desc, goodsList = pics,
                        sendTime = details.sendTime
                    )
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "updateMomentsPictures $it")
                if (it.isSuccess()) {
                    momentsListData.getValue()?.find { it.id == details.id }?.goodsList = picsResult
                }
                momentsListData.postValue(momentsListData.getValue())
                updateState.setValue(it.isSuccess())
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "updateMomentsPictures", it)
                momentsListData.postValue(momentsListData.getValue())
                updateState.setValue(false)
                errorData.postValue(it)
            }))
    }

    fun approveMoments(momentsId: String) {
        progressMessageData.postValue("数据提交中..")
        // Same flow as rejectMoments, but it sends confirm value 1 and hides the task tip instead
        // of stopping its timer.
        disposables.add(momentsRepository.submitMoments(1, momentsId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "approveMoments $it")
                progressMessageData.postValue(null)
                if (it.isSuccess()) {
                    // After an approve succeeds, confirm 1 is set. As with reject, the error path
                    // here also clears the progress message.
                    momentsListData.getValue()?.find { it.id == momentsId }?.confirm = 1
                    ARouter.getInstance().navigation(ITaskTipServer::class.java).hideTip()
                    momentsListData.setValue(momentsListData.getValue())
                }
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "approveMoments", it)
                progressMessageData.postValue(null)
                errorData.postValue(it)
            }))
    }

    /**
     * Adds the goods the seeding service returns after the current pictures. Goods extra data is
     * taken from the first returned item only. An empty result makes first() throw, and RxJava's
     * lambda subscriber sends that to the error callback.
     */
    fun addGoodsPictures(moments: MomentsDetails, requestRode: Int) {
        disposables.add(ARouter.getInstance().navigation(ISeedingService::class.java).getGoodsList(requestRode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.debug("MomentsDetailsViewModel", "addGoodsPictures %s", it.toString())
                val list = mutableListOf<PictureData>()
                list.addAll(moments.goodsList)
                val pictures = it.map { PictureData(it.localPath, it.getSpuId().toString()) }
                list.addAll(pictures)
                if (it.first().spuExtra != null) {
                    moments.addGoodsExtra(it.first().spuExtra!!, it.first().goodsName, it.first().goodsImg)
                } else
                    KLog.instance.warn("MomentsDetailsViewModel", "spuextra is null")
                // Runs on the main thread after the selection arrives. From here the usual
                // rebuild-upload-save chain takes over, and the result goes to addGoodsStateLive.
                updateMomentsPictures(moments, list, addGoodsStateData)
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "addGoodsPictures", it)
                progressMessageData.setValue(null)
                errorData.postValue(it)
            }))
    }

    /**
     * Keeps every picture whose spuId differs from goodsId. If none match, the list equals
     * goodsList and updateMomentsPictures returns without reporting any state.
     */
    fun removeGoods(moments: MomentsDetails, goodsId: String) {
        val list = arrayListOf<PictureData>()
        moments.goodsList.forEach {
            if (it.spuId != goodsId) list.add(it)
        }
        updateMomentsPictures(moments, list, goodsRemoveStateData)
    }

    /**
     * Replaces all pictures tagged with thumb by the given URLs, which are added at the end. For
     * example, [A(5), B(7)] with thumb 5 and urls [u1, u2] becomes [B(7), u1(5), u2(5)].
     */
    private fun appendGoodsPictures(
        details: MomentsDetails,
        thumb: String,
        urls: List<String>
    ) {
        val list = arrayListOf<PictureData>()
        details.goodsList.forEach {
            if (it.spuId != thumb)
                list.add(it)
        }
        val pictures = list.toMutableList()
        pictures.addAll(urls.map { PictureData(it, thumb) })
        updateMomentsPictures(details, pictures, picturesUpdateStateData)
    }

    /**
     * A null desc means the current text is sent to the server. The skip check compares
     * details.desc with the passed desc itself, so a null desc only skips when the stored desc is
     * also null.
     */
    fun replaceAllPictures(
        details: MomentsDetails,
        list: List<PictureData>,
        desc: String?
    ) {
        val content = desc ?: details.desc
        if (details.goodsList == list && details.desc == desc) {
            KLog.instance.info("MomentsDetailsViewModel", "replaceAll but pictures desc are same")
            return
        }
        progressMessageData.postValue("数据提交中..")
        var picsResult: List<PictureData> = emptyList()
        disposables.addAll(getGoodsImages(list, details)
            .observeOn(Schedulers.io())
            .flatMap {
                picsResult = it
                uploadPictures(it)
            }
            .concatMap { pics ->
                articleRepository.updateMoments(
                    WxBindUtil.instance.wxId,
                    MomentsDetails(
                        id = details.id, desc = content, goodsList = pics,
                        sendTime = details.sendTime
                    )
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.instance.info("MomentsDetailsViewModel", "replaceAll $it")
                if (it.isSuccess()) {
                    // Updates the cached item's text and pictures together, and only when the
                    // server reports success.
                    momentsListData.getValue()?.find { it.id == details.id }?.run {
                        this.desc = content
                        this.goodsList = picsResult
                    }
                }
                momentsListData.postValue(momentsListData.getValue())
                picturesUpdateStateData.setValue(it.isSuccess())
            }, {
                KLog.instance.error("MomentsDetailsViewModel", "replaceAll", it)
                // On failure the list is re-sent unchanged so views go back to the cached state,
                // and the error is published.
                picturesUpdateStateData.postValue(false)
                momentsListData.setValue(momentsListData.getValue())
                errorData.postValue(it)
            }))
    }

    /**
     * Keeps only entries with a real spuId (not blank and not "0"). Because of this, a composed
     * image added earlier, tagged "0", is dropped and made again on each save. It returns the kept
     * goods with one new composed picture tagged "0" added at the end. With no goods left it
     * returns an empty list and makes no QR request.
     */
    private fun getGoodsImages(list: List<PictureData>, details: MomentsDetails): Observable<List<PictureData>> {
        val goods = list.filter { !it.spuId.isNullOrBlank() && it.spuId != "0" }
        return if (goods.isEmpty()) {
            Observable.just(goods)
        } else {
            val ids = mutableListOf<String>()
            goods.mapNotNullTo(ids) { it.spuId }
            var thumImgsResult = details.getGoodsImages(ids)
            // The composed image uses at most the first four thumbnails. For example, six goods
            // give thumbnails 0 to 3.
            if (thumImgsResult.size > 4) {
                thumImgsResult = thumImgsResult.subList(0, 4)
            }
            // Duplicate spuIds are collapsed before the QR request. For example, spuIds "5", "5",
            // "7" become [5, 7]. A spuId that is not numeric becomes 0.
            val spuIds = goods.map { it.spuId!!.toIntOrZero() }.toSet().toList()
            articleRepository.requestQrcode(spuIds)
                .subscribeOn(Schedulers.io())
                .flatMap { qrcodeUrl ->
                    QrcodeGoodsGenerator.getQrcodeBitmap(RuntimeInfo.appContext, thumImgsResult, qrcodeUrl).toObservable()
                }
                .map {
                    val result = mutableListOf<PictureData>()
                    result.addAll(goods)
                    // The composed image is tagged "0", so a later rebuild can tell it apart from
                    // goods pictures.
                    result.add(PictureData(it, "0"))
                    result
                }
        }
    }
}
