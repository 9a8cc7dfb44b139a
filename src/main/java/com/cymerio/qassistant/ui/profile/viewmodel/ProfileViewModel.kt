/*
 * Holds the profile screen's login state, user info and avatar address as LiveData. These are fed
 * by the user service and by login and logout events from EventBus. Login state is seeded from
 * LoginUtil at construction, then updated by onLogin and onLogout. User info comes from the
 * service's listenUserInfo stream, subscribed on the IO scheduler. The view model registers with
 * EventBus during init, and onCleared unregisters it and clears open subscriptions.
 */
package com.cymerio.qassistant.ui.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.component.auth.event.LogoutEvent
import com.cymerio.component.user.IUserService
import com.cymerio.component.user.UserDataInfo
import com.cymerio.framework.log.KLog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

private const val TAG = "ProfileViewModel"

class ProfileViewModel : ViewModel() {
    private var disposables: CompositeDisposable = CompositeDisposable()

    private val loggedIn = MutableLiveData<Boolean>()

    val loggedInLive: LiveData<Boolean> = loggedIn

    private val userInfo = MutableLiveData<UserDataInfo>()

    val userInfoLive: LiveData<UserDataInfo> = userInfo

    private val avatarUrl = MutableLiveData<String>()

    val avatarUrlLive: LiveData<String> = avatarUrl

    init {
        loggedIn.setValue(LoginUtil.instance.isLoggedIn)
    }

    // May be null when the user service is not available
    private var userService: IUserService? = null

    init {
        // Looked up through ARouter; when no service is found, requestUserInfo and the logout call
        // do nothing.
        userService = ARouter.getInstance().navigation(IUserService::class.java)
        EventBus.getDefault().register(this)
    }

    fun requestUserInfoIfNeeded() {
        // Skips the request once user info has arrived, so repeated calls from the view do not
        // subscribe again.
        if (userInfo.value != null) return
        if (LoginUtil.instance.isLoggedIn) {
            requestUserInfo()
        }
    }

    fun requestUserInfo() {
        val service = userService ?: return
        // No observeOn is applied, so callbacks run on the IO scheduler; that is why the results
        // are posted rather than set.
        disposables.add(service.listenUserInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    KLog.instance.info(TAG, "requestUserInfo ${it.nick}")
                    // The name is read from userInfo; this carries the avatar's address.
                    avatarUrl.postValue(it.avatarUrl)
                    userInfo.postValue(it)
                }, Consumer {
                    KLog.instance.error(TAG, "get user", it)
                }))
    }

    @Subscribe
    fun onLogin(ev: LoginSuccessEvent) {
        KLog.instance.info(TAG, "onLogin ${ev.uid}")
        // Unlike requestUserInfoIfNeeded, this fetches again even if user info is already held.
        loggedIn.postValue(true)
        requestUserInfo()
    }

    @Subscribe
    fun onLogout(ev: LogoutEvent) {
        KLog.instance.info(TAG, "onLogout ")
        loggedIn.postValue(false)
        userService?.logout()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        disposables.clear()
    }
}
