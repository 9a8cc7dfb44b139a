/*
 * Keeps the current user in memory and broadcasts each change to subscribers. userInfo starts as
 * the empty guest value. While it is a guest, reads start an asynchronous profile fetch, and
 * getProfile's doOnNext pushes the result into every live emitter in mEmitterMap. listenUserInfo
 * registers one emitter per subscription and removes it on dispose. setUserInfo and logout
 * broadcast through the same emmitUser path.
 */
package com.cymerio.user

import android.annotation.SuppressLint
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.log.KLog
import com.cymerio.user.remote.AccountRepository
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

@Route(path = "/user/account")
open class UserServiceImpl : IUserService {
    private var userInfo = UserDataInfo.getEmpty()
    private var userCount = 1
    /**
     * Holds live subscribers of listenUserInfo keyed by id; entries leave on dispose or when
     * emmitUser finds them disposed.
     */
    private val mEmitterMap = ConcurrentHashMap<Int, ObservableEmitter<UserDataInfo>>()

    override fun init(context: Context) {
        KLog.info(TAG, "init ")
    }

    @SuppressLint("CheckResult")
    override fun getUserInfo(): UserDataInfo {
        // A guest caller gets the guest value back at once; the fetched profile only reaches
        // userInfo later, inside loadProfile.
        if (userInfo.isGuest) {
            loadProfile()
        }
        return userInfo
    }

    override fun observeUserInfo(): Observable<UserDataInfo> {
        // A guest gets a network fetch, which also broadcasts to listeners; otherwise the cached
        // user is emitted once and the stream completes.
        return if (userInfo.isGuest) {
            getProfile()
        } else {
            Observable.create<UserDataInfo> {
                it.onNext(userInfo)
                it.onComplete()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadProfile() {
        // The fetch errors after 20 s without a value, and errors are only logged with userInfo
        // left as it was. On success, listeners receive the value in doOnNext before userInfo is
        // assigned.
        getProfile()
            .timeout(20, TimeUnit.SECONDS)
            .subscribe(
                {
                    KLog.debug(TAG, "getProfile $it")
                    userInfo = it
                },
                {
                    KLog.error(TAG, "getProfile ", it)
                }
            )
    }

    override fun setUserInfo(userInfo: UserDataInfo) {
        this.userInfo = userInfo
        emmitUser(userInfo)
    }

    private fun getProfile(): Observable<UserDataInfo> {
        // Every profile that passes is broadcast, so each subscription to this stream triggers a
        // broadcast.
        return AccountRepository.getProfile2().map { it.toUserDataInfo() }
            .doOnNext { emmitUser(it) }
    }

    override fun logout() {
        userInfo = UserDataInfo.getEmpty()
        emmitUser(userInfo)
    }

    private fun emmitUser(userData: UserDataInfo) {
        KLog.debug(TAG, "emmitUser size:${mEmitterMap.size}")
        // drop emitters that are gone or already disposed
        val removeList = mutableListOf<MutableMap.MutableEntry<Int, ObservableEmitter<UserDataInfo>>>()
        // The null-safe check is true for a null or disposed emitter, and removal happens in a
        // second pass rather than during this iteration.
        mEmitterMap.entries.forEach { entry ->
            if (entry.value?.isDisposed != false) {
                removeList.add(entry)
            }
        }
        removeList.map { it.key }
            .forEach { mEmitterMap.remove(it) }
        KLog.debug(TAG, "emmitUser after size:${mEmitterMap.size}")
        mEmitterMap.values.forEach {
            if (!it.isDisposed) {
                it.onNext(userData)
            }
        }
    }

    override fun listenUserInfo(refresh: Boolean): Observable<UserDataInfo> {
        // The id is taken when listenUserInfo is called, not on subscribe, so subscribing the same
        // Observable twice replaces the first emitter under that id.
        val id = userCount++
        return Observable.create<UserDataInfo> {
            mEmitterMap[id] = it
            // A guest subscriber gets its first value only when the fetch finishes. A known user
            // gets the cache at once, plus a fresh fetch if refresh is set, and these streams
            // never complete.
            if (userInfo.isGuest) {
                loadProfile()
            } else {
                it.onNext(userInfo)
                if (refresh) {
                    loadProfile()
                }
            }
        }.doOnDispose {
            mEmitterMap.remove(id)
            KLog.debug(TAG, "listenUserInfo dispose ${mEmitterMap.size}")
        }
    }

    override fun setLoggedIn(loggedIn: Boolean) {
        debug = loggedIn
    }

    private var debug = false

    companion object {
        const val TAG = "UserServiceImpl"
    }
}
