/*
 * Holds the LiveData for a goods-binding search screen: paged search results with a success flag,
 * picked picture paths and the bound-goods history. The cursor lives here: searchGoods sends
 * lastCursor and stores the one each answer returns, so pages only line up when calls follow one
 * another. Picker results arrive through handleImageResult, which the activity must forward from
 * its own onActivityResult. Search results are set on the main thread; history answers are posted
 * from the io thread.
 */
package com.cymerio.seeding.ui.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.model.GoodsModel
import com.cymerio.seeding.ui.repository.SearchHistoryRepository
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.ui.widget.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Goods search for binding pictures: paged results (goods/goodssearch), the bound-goods history
 * and the picture picker.
 */
class SearchViewModel : ViewModel() {

    private val repository = SeedingRepository()
    private val historyRepository = SearchHistoryRepository()
    private val disposables = CompositeDisposable()
    /**
     * 0 asks for the first page; it is replaced by each successful answer's lastCursor.
     */
    private var lastCursor = 0L

    private val searchPageResult = MutableLiveData<PageResult<GoodsModel>>()
    val searchPageResultLiveData: LiveData<PageResult<GoodsModel>> = searchPageResult

    private val searchSuccess = MutableLiveData<Boolean>()
    val searchSuccessLiveData: LiveData<Boolean> = searchSuccess

    private val selectedImagePaths = MutableLiveData<List<String>>()
    val selectedImagePathsLiveData: LiveData<List<String>> = selectedImagePaths

    private val historyGoods = MutableLiveData<List<GoodsModel>>()
    val historyGoodsLiveData: LiveData<List<GoodsModel>> = historyGoods

    /**
     * first starts again from the first page; otherwise the page after the last one arrives.
     */
    fun searchGoods(keyword: String, first: Boolean = false) {
        // Reset before the request so a new search starts from the top; without first the call
        // continues from the stored cursor, whatever keyword it carries.
        if (first) {
            lastCursor = 0L
        }
        // Pages hold 20 items; e.g. first=true sends cursor 0, and if that answer carries
        // lastCursor X the next call without first sends X.
        val disposable = repository.requestSearch2(keyword, lastCursor, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "searchGoods ${it.data.size}")
                lastCursor = it.lastCursor
                searchPageResult.value = it
                searchSuccess.value = true
            }, {
                KLog.error(TAG, "searchGoods", it)
                // On failure the page is null and the flag false; lastCursor is left as it was, so
                // a retry asks for the same page.
                searchPageResult.value = null
                searchSuccess.value = false
                it.showErrorMsg(R.string.get_data_error)
            })
        disposables.add(disposable)
    }

    fun pickImages(activity: Activity, maxNum: Int) {
        // The picker needs at least one and at most maxNum pictures, and answers under
        // REQUEST_CODE_PICK.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(maxNum)
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .isCamera(false)
            .forResult(REQUEST_CODE_PICK)
    }

    fun handleImageResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes and canceled picks are dropped, so the activity can pass every
        // result here.
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK) {
            return
        }
        val media = PictureSelector.obtainMultipleResult(data) ?: return
        selectedImagePaths.value = media.map {
            // A compressed copy is preferred over a cropped one, and either over the original
            // path.
            when {
                it.isCompressed -> it.compressPath
                it.isCut -> it.cutPath
                else -> it.path
            }
        }
    }

    /**
     * The list that addHistory emits becomes the whole history; postValue is used because there is
     * no observeOn to the main thread here.
     */
    fun updateHistory(goods: GoodsModel) {
        val disposable = historyRepository.addHistory(goods)
            .subscribeOn(Schedulers.io())
            .subscribe({ historyGoods.postValue(it) }, { KLog.error(TAG, "updateHistory", it) })
        disposables.add(disposable)
    }

    fun loadSearchHistory() {
        val disposable = historyRepository.observeHistory()
            .subscribeOn(Schedulers.io())
            .subscribe({ historyGoods.postValue(it) }, {
                KLog.error(TAG, "loadSearchHistory", it)
                // A failed read shows an empty history rather than leaving the previous one.
                historyGoods.postValue(emptyList())
            })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        private const val TAG = "SearchViewModel"
        private const val REQUEST_CODE_PICK = 1
    }
}
