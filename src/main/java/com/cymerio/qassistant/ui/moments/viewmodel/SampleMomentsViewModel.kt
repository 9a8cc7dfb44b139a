/*
 * Loads sample moments for display and publishes a chosen sample, reporting results through two
 * LiveData streams. loadSamples and postToWx each run a repository call on the IO scheduler,
 * switch back to the main thread, and write the outcome into samples or error. Both subscriptions
 * are added to one CompositeDisposable. publish first caches the sample as JSON under the current
 * uid, then queues a dialog chosen by the WeChat login and binding state.
 */
package com.cymerio.qassistant.ui.moments.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.achitecture.DialogOrderManager
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.model.SampleModel
import com.cymerio.qassistant.ui.moments.repository.MomentsRepository
import com.cymerio.qassistant.ui.sendassitant.repository.ArticleRepository
import com.cymerio.qassistant.ui.task.dialog.GoLoginWxDialog
import com.cymerio.qassistant.ui.wxauth.dialog.LoginConfirmDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SampleMomentsViewModel : ViewModel() {

    private val momentsRepository = MomentsRepository()
    private val articleRepository = ArticleRepository()
    private val disposables = CompositeDisposable()

    /**
     * Set to null after a failed load, so observers can tell a failure apart from a list the
     * repository returned.
     */
    private val mutableSamples = MutableLiveData<List<SampleModel>?>()
    val samples: LiveData<List<SampleModel>?>
        get() = mutableSamples

    private val mutableError = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = mutableError

    fun loadSamples() {
        val disposable = momentsRepository.getSampleMoments()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                KLog.i("SampleMomentsViewModel", "getSampleMoments $res")
                mutableSamples.value = res
            }, {
                KLog.e("SampleMomentsViewModel", "getSampleMoments", it)
                // A failure clears the list and also shows a toast-style message through
                // showErrorMsg with the shared find_data_error text.
                mutableSamples.value = null
                showErrorMsg(it, R.string.find_data_error)
            })
        disposables.addAll(disposable)
    }

    fun publish(dialogManager: DialogOrderManager, context: Context, sample: SampleModel) {
        // The sample is cached before any dialog is queued, so it is stored whichever of the three
        // dialog paths follows.
        saveSampleCache(sample)

        // Logged in and bound queues the confirm dialog with isTalentPublish false; logged in but
        // unbound queues it with isTalentPublish true; not logged in queues the go-login dialog
        // instead.
        if (WxBindUtil.isLogin()) {
            if (WxBindUtil.isBound()) {
                dialogManager.addDialog(
                    LoginConfirmDialogFragment.newInstance(
                        isTalentPublish = false,
                        isShowGoWorkbench = false
                    )
                )
            } else {
                dialogManager.addDialog(
                    LoginConfirmDialogFragment.newInstance(
                        isTalentPublish = true,
                        isShowGoWorkbench = false
                    )
                )
            }
        } else {
            dialogManager.addDialog(GoLoginWxDialog.newInstance(context))
        }
    }

    fun saveSampleCache(sample: SampleModel) {
        // The preference store is keyed by the current uid and uses the single key samples_cache,
        // so each call replaces the sample cached before it for that account.
        AccountPref.of(LoginUtil.getUid()).put("samples_cache", GsonUtils.toJson(sample))
    }

    fun postToWx(sample: SampleModel) {
        val content = sample.desc
        // Goods without an image URL are dropped, so for three goods where one has a null imageUrl
        // only two URLs are sent, and the following !! cannot fail.
        val photos = sample.goodsList.filter {
            it.imageUrl != null
        }.map {
            it.imageUrl!!
        }
        val disposable =
            articleRepository.sendSns(WxBindUtil.getWxId(), content, photos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    KLog.i("SampleMomentsViewModel", "post2Wx $res")
                    // A null error means success, while a response with isSuccess false becomes a
                    // RuntimeException, so observers get a non-null error both for a rejected
                    // response and for a thrown failure.
                    mutableError.value = if (res.isSuccess) null else {
                        RuntimeException("发布微信失败")
                    }
                }, {
                    KLog.e("SampleMomentsViewModel", "post2Wx", it)
                    mutableError.value = it
                    showErrorMsg(it, R.string.find_data_error)
                })
        disposables.addAll(disposable)
    }
}
