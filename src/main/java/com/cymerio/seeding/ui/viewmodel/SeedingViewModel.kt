/*
 * Runs two separate flows. Picking: openPicker starts the picture picker, onActivityResult sends
 * the picked paths to the /seeding/search screen with the same limit, and that screen's result
 * either fills goods or sets failure. Creating: createSeeding uploads each picture's imageUrl in
 * order, keeps its spuId and sends the article with the topics joined by commas;
 * applySeedingGoodsList fetches one goods and puts it on every path. Network calls run on io and
 * report on the main thread; onCleared clears the disposables.
 */
package com.cymerio.seeding.ui.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.http.CommonResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.seeding.uploader.FileUploader
import com.cymerio.ui.widget.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Creating a seeding article, and picking pictures bound to goods: the picker, then the goods
 * binding screen (/seeding/search), whose result comes out as goods.
 */
class SeedingViewModel : ViewModel() {
    private val repository = SeedingRepository()
    private val disposables = CompositeDisposable()

    /**
     * result carries the answer of createSeeding, or null when it failed.
     */
    private val resultData = MutableLiveData<CommonResult?>()
    val result: LiveData<CommonResult?> = resultData
    private val goodsData = MutableLiveData<List<SeedingGoods>>()
    val goods: LiveData<List<SeedingGoods>> = goodsData
    /**
     * failure is only ever set to null here; observers react to the new value itself, not to any
     * Throwable.
     */
    private val failureData = MutableLiveData<Throwable?>()
    val failure: LiveData<Throwable?> = failureData
    private val selectedData = MutableLiveData<List<SeedingGoods>?>()
    val selected: LiveData<List<SeedingGoods>?> = selectedData
    /**
     * Remembered from openPicker so the binding screen gets the same limit; 8 until openPicker is
     * first called.
     */
    private var maxNum = 8

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Opens the picture picker for up to maxNum pictures; the result comes back under reqCode.
     */
    fun openPicker(activity: Activity, maxNum: Int, reqCode: Int = REQUEST_PICTURES) {
        this.maxNum = maxNum
        // compress(true) asks the picker for compressed copies, whose compressPath
        // onActivityResult prefers over the cut path and the original.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(maxNum)
            .selectionMode(PictureConfig.MULTIPLE)
            .compress(true)
            .isCamera(false)
            .forResult(reqCode)
    }

    /**
     * Picked pictures go to the binding screen; its bound goods come out as goods. A cancel on
     * either screen is a failure.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // The activity must forward its results here; request codes other than these two are
        // ignored.
        when (requestCode) {
            REQUEST_PICTURES -> {
                // A canceled pick and an empty pick end the same way: no navigation, and failure
                // is set.
                val paths = if (resultCode == Activity.RESULT_OK) {
                    PictureSelector.obtainMultipleResult(data).orEmpty().map {
                        when {
                            it.isCompressed -> it.compressPath
                            it.isCut -> it.cutPath
                            else -> it.path
                        }
                    }
                } else emptyList()
                if (paths.isEmpty()) {
                    failureData.value = null
                    return
                }
                // The paths and the limit go to the binding screen as the extras list and max, and
                // its answer comes back under REQUEST_BIND_GOODS.
                ARouter.getInstance().build("/seeding/search")
                    .withStringArrayList("list", ArrayList(paths))
                    .withInt("max", maxNum)
                    .navigation(activity, REQUEST_BIND_GOODS)
            }
            REQUEST_BIND_GOODS -> {
                // The bound goods come back in the extra list; goods is set only when the result
                // is OK and the extra is present, and any other outcome sets failure.
                val list = data?.getParcelableArrayListExtra<SeedingGoods>("list")
                if (resultCode == Activity.RESULT_OK && list != null) {
                    goodsData.value = list
                } else {
                    failureData.value = null
                }
            }
        }
    }

    /**
     * Pictures are uploaded one at a time in list order, so the sent list matches the input order,
     * and each keeps its own spuId. Every picture needs a non-null imageUrl. Any failed upload
     * fails the whole send and sets result to null.
     */
    fun createSeeding(pictures: List<PlantGoods>, title: String, topics: List<String>) {
        disposables.add(Observable.fromIterable(pictures)
            .concatMap { picture -> FileUploader.uploadedUrl(picture.imageUrl!!).map { PlantGoods(it, picture.spuId) } }
            .toList().toObservable()
            .flatMap { repository.createSeeding(it, title, topics.joinToString(",")) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                resultData.value = it
            }, {
                KLog.error(TAG, "createSeeding", it)
                it.showErrorMsg(R.string.send_seeding_failed)
                resultData.value = null
            }))
    }

    /**
     * Binds the picked pictures to the goods spuId: each comes out with the goods' name, image and
     * prices as selected.
     */
    fun applySeedingGoodsList(spuId: String, paths: List<String>) {
        // spuId is converted with toIntOrZero, because the request takes Int ids.
        disposables.add(repository.requestGoodsList(listOf(spuId.toIntOrZero()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ infos ->
                val info = infos.firstOrNull()
                // Only the first goods in the answer is used; when there is none, every picture
                // gets null spuExtra and an empty name and turnurl.
                selectedData.value = paths.map {
                    SeedingGoods(it, info?.spuExtra, info?.spuinfo?.name ?: "", info?.spuinfo?.turnurl ?: "")
                }
            }, {
                KLog.error(TAG, "applySeedingGoodsList", it)
                it.showErrorMsg(R.string.server_data_error)
                // null selected marks the failure, after the error message has been shown.
                selectedData.value = null
            }))
    }

    companion object {
        private const val TAG = "SeedingViewModel"
        /**
         * Public so the activity can use them; openPicker answers under REQUEST_PICTURES unless
         * told otherwise.
         */
        const val REQUEST_PICTURES = 0x201
        const val REQUEST_BIND_GOODS = 0x202
    }
}
