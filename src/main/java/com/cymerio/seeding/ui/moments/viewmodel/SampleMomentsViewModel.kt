/*
 * Loads the sample moments and posts a chosen sample through articleRepository.sendToWx. Each
 * request runs on the IO scheduler, and its result arrives on the main thread, where it is written
 * into LiveData. Results reach observers through samples, which holds the list or null on failure,
 * and error, which holds null on success or a Throwable. shareSample first stores the sample as
 * JSON in per-account preferences, then shows either a confirm dialog or an order tip depending on
 * WxBindUtil.isAuthorized. Every subscription goes into one CompositeDisposable, which is cleared
 * in onCleared.
 */
package com.cymerio.seeding.ui.moments.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.DialogOrderManager
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.dialog.LoginConfirmDialogFragment
import com.cymerio.seeding.ui.moments.model.SampleModel
import com.cymerio.seeding.ui.moments.repository.MomentsRepository
import com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SampleMomentsViewModel : ViewModel() {
    private val momentsRepository = MomentsRepository()
    private val articleRepository = ArticleRepository()
    /**
     * Holds every in-flight subscription so onCleared can dispose of them and no callback writes
     * LiveData after the ViewModel is gone.
     */
    private val disposables = CompositeDisposable()

    private val mutableSamples = MutableLiveData<List<SampleModel>>()
    val samples: LiveData<List<SampleModel>> = mutableSamples

    private val mutableError = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = mutableError

    fun loadSampleMoments() {
        val disposable = momentsRepository.getSampleMoments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "getSampleMoments $it")
                    mutableSamples.value = it
                }, {
                    KLog.e(TAG, "getSampleMoments", it)
                    // The list is set to null on failure rather than left stale, so observers of
                    // samples must treat null as "no data".
                    mutableSamples.value = null
                    it.showErrorMsg(R.string.server_data_error)
                })
        disposables.add(disposable)
    }

    fun shareSample(dialogManager: DialogOrderManager, context: Context, sampleModel: SampleModel) {
        // The cache write happens before the branch, so the sample is stored even when the user
        // gets the order tip instead of the dialog.
        cacheSample(sampleModel)
        if (WxBindUtil.isAuthorized) {
            dialogManager.show(LoginConfirmDialogFragment.newInstance(
                    !WxBindUtil.isOnline, false))
        } else {
            ARouter.getInstance().navigation(ITaskTipServer::class.java)
                    .showOrderTip(dialogManager, context)
        }
    }

    fun cacheSample(model: SampleModel) {
        // Uses a single key in the last user's preferences, so each call overwrites the previous
        // sample and only the latest one is kept.
        AccountPref.getInstance(LoginUtil.getLastUid()).putString(SAMPLES_CACHE, GsonUtils.toJson(model))
    }

    fun postSampleToWx(sample: SampleModel) {
        val desc = sample.desc
        // Goods without an image URL are dropped first, which is why the !! cannot throw; for
        // example, three goods with one null URL send two images.
        val images = sample.goodsList.filter { it.imageUrl != null }.map { it.imageUrl!! }
        val disposable = articleRepository.sendToWx(WxBindUtil.getWxId(), desc, images)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "post2Wx $it")
                    // A completed but unsuccessful response still produces a Throwable, so error
                    // is null only after a successful post.
                    mutableError.value = if (it.isSuccess()) null else RuntimeException("发布微信失败")
                }, {
                    KLog.e(TAG, "post2Wx", it)
                    mutableError.value = it
                    it.showErrorMsg(R.string.server_data_error)
                })
        disposables.add(disposable)
    }

    override fun onCleared() {
        // clear disposes every pending request but leaves the container usable; it runs before the
        // superclass cleanup.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        private const val TAG = "SampleMomentsViewModel"
        private const val SAMPLES_CACHE = "samples_cache"
    }
}
