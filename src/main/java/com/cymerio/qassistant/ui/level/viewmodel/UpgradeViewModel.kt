/*
 * Asks the seller-level repository for stage popup data on the IO scheduler. When the response
 * says a popup is due and marks an upgrade, it either routes to the lucky-pocket page (code 11) or
 * shows an UpgradeDialogFragment through the application. reportStagePopupStatus sends a
 * response's code and type back to the repository. Both calls keep their subscriptions in one
 * CompositeDisposable and only log what comes back or fails.
 */
package com.cymerio.qassistant.ui.level.viewmodel

import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseApplication
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.ui.level.dialog.UpgradeDialogFragment
import com.cymerio.qassistant.ui.level.model.StagePopupsResponse
import com.cymerio.qassistant.ui.level.repository.SellerLevelRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UpgradeViewModel : ViewModel() {
    private val repository = SellerLevelRepository()

    /**
     * Holds the subscriptions of both requests; each one is added twice, once when subscribed and
     * again when subscribe returns its Disposable.
     */
    private val disposables = CompositeDisposable()

    fun listStagePopups() {
        repository.getStagePopups2()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe({
                    KLog.i("UpgradeViewModel", "getStagePopups $it")
                    // Both flags must be true; for example, a response with shouldShowPop() true
                    // but isUpgrade false does nothing at all.
                    if (it.shouldShowPop() && it.isUpgrade) {
                        if (it.code == 11) {
                            // 抽奖
                            ARouter.getInstance().build("/invite/luckypocket").navigation()
                        } else {
                            showUpgradePopup(it)
                        }
                    }
                }, {
                    KLog.e("UpgradeViewModel", "getStagePopups", it)
                })
                .let {
                    disposables.add(it)
                }
    }

    fun reportStagePopupStatus(stageResp: StagePopupsResponse) {
        repository.reportStagePopupStatus(stageResp.code, stageResp.type)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    disposables.add(it)
                }
                .subscribe({
                    KLog.i("UpgradeViewModel", "reportStagePopupStatus $it")
                }, {
                    KLog.e("UpgradeViewModel", "reportStagePopupStatus", it)
                })
                .let {
                    disposables.add(it)
                }
    }

    private fun showUpgradePopup(response: StagePopupsResponse) {
        if (response.shouldShowPop()) {
            (RuntimeInfo.getAppContext() as BaseApplication).showDialogFragment(UpgradeDialogFragment.newInstance(response))
        }
    }
}
