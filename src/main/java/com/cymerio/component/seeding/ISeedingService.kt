/*
 * Provider for seeding tasks. It fetches the task and reward status as CommonResult, lists
 * SeedingGoods for a reward status, shows a dialog in an activity and binds a goods list under a
 * token.
 */
package com.cymerio.component.seeding

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.cymerio.http.CommonResult
import io.reactivex.Observable

interface ISeedingService : IProvider {
    fun fetchSeedingTask(): Observable<CommonResult>
    fun fetchRewardStatus(): Observable<CommonResult>
    fun getGoodsList(rewardStatus: Int): Observable<List<SeedingGoods>>
    fun showSeedingDialog(activity: FragmentActivity)
    fun bindGoods(list: List<SeedingGoods>, token: String)
}
