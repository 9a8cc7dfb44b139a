/*
 * Exposes seeding features as an ARouter service. It forwards task and reward status queries to
 * SeedingRepository, shows a login confirmation dialog under certain account conditions, and runs
 * a goods-picking round trip. getGoodsList opens a picker screen with a random token and returns
 * an Observable whose emitter is stored under that token. bindGoods later takes the emitter by
 * that token and delivers the picked list.
 */
package com.cymerio.seeding.ui.service

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.http.CommonResult
import com.cymerio.seeding.ui.dialog.LoginConfirmDialogFragment
import com.cymerio.seeding.ui.moments.model.SampleModel
import com.cymerio.seeding.ui.repository.SeedingRepository
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.UUID

@Route(path = "/seeding/service")
class SeedingServiceImpl : ISeedingService {

    private val repository = SeedingRepository()
    /**
     * Token entries stay until bindGoods takes them or the subscriber disposes, so an unknown
     * or disposed token in bindGoods only logs a warning.
     */
    private var cache = HashMap<String, ObservableEmitter<List<SeedingGoods>>>()

    override fun init(context: Context) {
        KLog.info("SeedingServiceImpl", "init SeedingService")
    }

    override fun fetchSeedingTask(): Observable<CommonResult> {
        return repository.isSeedingman2()
    }

    override fun fetchRewardStatus(): Observable<CommonResult> {
        return repository.requestSeedingStatus()
    }

    fun getSamples(): SampleModel? {
        // Samples are stored as JSON per logged-in uid; a missing or empty entry yields null.
        val sp = AccountPref.getInstance(LoginUtil.uid).getRawString("samples_cache")
        if (sp.isNullOrEmpty()) return null
        return GsonUtils.fromJson(sp, SampleModel::class.java)
    }

    override fun showSeedingDialog(context: FragmentActivity) {
        // The dialog appears only when isWxBound is false while the account is authorized and
        // online and samples are cached.
        if (!WxBindUtil.isWxBound && WxBindUtil.isAuthorized && WxBindUtil.isOnline && getSamples() != null) {
            LoginConfirmDialogFragment.newInstance(false, false)
                .show(context.supportFragmentManager, "confirm")
        }
    }

    override fun getGoodsList(max: Int): Observable<List<SeedingGoods>> {
        val chooseToken = UUID.randomUUID().toString()
        // Navigation happens at call time, while the emitter is stored only on subscription, so
        // bindGoods finds it only if the Observable was subscribed by then.
        ARouter.getInstance().build("/seeding/blank")
            .withInt("maxNum", max)
            .withString("token", chooseToken)
            .navigation()

        return Observable.create<List<SeedingGoods>> {
            // Disposing the subscription removes the token, so a late bindGoods only logs a
            // warning; subscribing twice replaces the first emitter under the same token.
            it.setCancellable { cache.remove(chooseToken) }
            cache.put(chooseToken, it)
        }
    }

    override fun bindGoods(list: List<SeedingGoods>, token: String) {
        // Removing the entry first means each token delivers at most once; the list is emitted and
        // the stream is then completed.
        val emitter = cache.remove(token)
        if (emitter != null && !emitter.isDisposed) {
            emitter.onNext(list)
            emitter.onComplete()
        } else {
            KLog.warn("SeedingServiceImpl", "not found task, or task disposed")
        }
    }
}
