/*
 * ARouter provider contract for the user: read, set or observe UserDataInfo, set the logged-in
 * flag, log out, or listen with an optional refresh.
 */
package com.cymerio.component.user

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

interface IUserService : IProvider {
    fun setLoggedIn(loggedIn: Boolean)

    fun getUserInfo(): UserDataInfo

    fun observeUserInfo(): Observable<UserDataInfo>

    fun setUserInfo(userDataInfo: UserDataInfo)

    fun listenUserInfo(tryToRefresh: Boolean = false): Observable<UserDataInfo>

    fun logout()
}
