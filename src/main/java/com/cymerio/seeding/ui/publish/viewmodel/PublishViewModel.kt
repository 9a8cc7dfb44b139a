/*
 * Chains the uploads and the final send into one Rx stream per call. A non-blank video path takes
 * the video route; otherwise each picture path is uploaded in list order and turned into
 * PlantGoods for the same spuId. The answer arrives on the main thread. Each call adds its
 * subscription to disposables, which onCleared disposes.
 */
package com.cymerio.seeding.ui.publish.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.log.KLog
import com.cymerio.http.CommonResult
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.seeding.uploader.FileUploader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Publishes a material: the video or the pictures are uploaded one after another, then the
 * material is sent (udb/sendzcarticle) with the goods, the title and the labels. resultLive
 * carries the answer, or null when any step failed.
 */
class PublishViewModel : ViewModel() {
    private val repository = SeedingRepository()
    private val disposables = CompositeDisposable()
    private val result = MutableLiveData<CommonResult>()
    val resultLive: LiveData<CommonResult> = result

    fun createSeeding(spuId: String, title: String, pics: List<String>, videoPath: String, labels: List<String>) {
        // Labels travel as one comma-joined string, e.g. ["a", "b"] gives "a,b" and an empty list
        // gives "".
        val label = labels.joinToString(",")
        // A video wins over pictures: pics are ignored whenever videoPath has non-blank text.
        val send = if (videoPath.isNotBlank()) {
            FileUploader.uploadedUrl(videoPath).flatMap { repository.createVideoSeeding(spuId, it, title, label) }
        } else {
            // concatMap uploads one picture at a time and keeps the order of pics, so the i-th
            // PlantGoods holds the i-th upload's URL. toList waits for every upload, so one failed
            // upload fails the whole send; an empty pics list sends an empty list.
            Observable.fromIterable(pics.toList())
                .concatMap { FileUploader.uploadedUrl(it) }
                .map { PlantGoods(it, spuId) }
                .toList()
                .toObservable()
                .flatMap { repository.createPictureSeeding(spuId, it, title, label) }
        }
        val disposable = send
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "createSeeding $it")
                result.value = it
            }, {
                KLog.error(TAG, "createSeeding", it)
                // null tells observers the send failed, and showErrorMsg gets server_data_error
                // for the message.
                result.value = null
                it.showErrorMsg(R.string.server_data_error)
            })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        private const val TAG = "PublishViewModel"
    }
}
