/*
 * Fetches invite-code data through InvitationCodeRepository and publishes it to the UI as
 * LiveData. Each query subscribes on the RxJava io scheduler, delivers on the main thread and
 * stores the result in a private MutableLiveData exposed through a read-only LiveData. On failure,
 * a query logs the error, sets its LiveData to null and shows a server-error message. Paged
 * queries take their cursor from the page currently held in their own LiveData. Every subscription
 * goes into one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.dorvitra.code.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvitra.code.R
import com.dorvitra.code.error.showErrorMsg
import com.dorvitra.code.repository.InvitationCodeRepository
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InvitationCodeViewModel : ViewModel() {

    private val repository: InvitationCodeRepository = InvitationCodeRepository()
    /**
     * Holds every in-flight request so that onCleared can cancel them all together.
     */
    private val disposables = CompositeDisposable()

    private val invCodeNumberData : MutableLiveData<GetInvCodeNumberResp> = MutableLiveData()
    /**
     * Exposed as read-only LiveData so only this ViewModel can post values.
     */
    val invCodeNumber: LiveData<GetInvCodeNumberResp> = invCodeNumberData

    private val invitationCodesData : MutableLiveData<PageResult<InvitationCode>> = MutableLiveData()
    val invitationCodes : LiveData<PageResult<InvitationCode>> = invitationCodesData

    private val unreadNotificationsData : MutableLiveData<CheckUnreadInvCodeNotificationsResp> = MutableLiveData()
    val unreadNotifications : LiveData<CheckUnreadInvCodeNotificationsResp> = unreadNotificationsData

    private val invCodeNotificationsData : MutableLiveData<PageResult<InvCodeNotification>> = MutableLiveData()
    val invCodeNotifications : LiveData<PageResult<InvCodeNotification>> = invCodeNotificationsData

    private val invitedSellerNumberData : MutableLiveData<GetInvitedSellerNumberResp> = MutableLiveData()
    val invitedSellerNumber : LiveData<GetInvitedSellerNumberResp> = invitedSellerNumberData

    private val invitedSellersData : MutableLiveData<PageResult<InvitedSeller>> = MutableLiveData()
    val invitedSellers : LiveData<PageResult<InvitedSeller>> = invitedSellersData

    fun queryInvitationCodes(refresh: Boolean, state: Int) {
        // The cursor is 0 on refresh or when no page has been delivered yet; otherwise it is the
        // lastCursor of the last page. After an error the value is null, so the next non-refresh
        // call restarts from 0. Each response replaces the stored page rather than appending to
        // it, so observers must merge pages themselves.
        val cursor = if (refresh) 0L else invitationCodes.value?.lastCursor ?: 0L
        disposables.add(repository.queryInvCodes(state, cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "queryInvCodes codeSize = ${it.data.size}")
                    // setValue must run on the main thread, which is why observeOn(mainThread)
                    // comes before subscribe.
                    invitationCodesData.setValue(it)
                }, {
                    KLog.error(TAG, "queryInvCodes ", it)
                    // Null tells observers the load failed, so they must handle a null page.
                    invitationCodesData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }

    /**
     * Single-value query: no cursor, and the result replaces the previous one.
     */
    fun queryUnreadNotifications() {
        disposables.add(repository.checkUnreadInvCodeNotifications()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "checkUnreadInvCodeNotifications $it")
                    unreadNotificationsData.setValue(it)
                }, {
                    KLog.error(TAG, "checkUnreadInvCodeNotifications ", it)
                    unreadNotificationsData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }

    fun queryInvCodeNumber() {
        disposables.add(repository.getInvCodeNumber()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getInvCodeNumber $it")
                    invCodeNumberData.setValue(it)
                }, {
                    KLog.error(TAG, "getInvCodeNumber ", it)
                    invCodeNumberData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }

    fun queryInvitedSellerNumber() {
        disposables.add(repository.getInvitedSellerNumber()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "getInviteSellerNum $it")
                    invitedSellerNumberData.setValue(it)
                }, {
                    KLog.error(TAG, "getInviteSellerNum ", it)
                    invitedSellerNumberData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }

    fun queryInvitedSellers(refresh: Boolean) {
        // Same cursor rule as queryInvitationCodes, applied to the invited-sellers page.
        val cursor = if (refresh) 0L else invitedSellers.value?.lastCursor ?: 0L
        disposables.add(repository.queryInviteSeller(cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "queryInviteSeller size = ${it.data.size}")
                    invitedSellersData.setValue(it)
                }, {
                    KLog.error(TAG, "queryInviteSeller ", it)
                    invitedSellersData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }

    fun queryInvCodeNotifications(refresh: Boolean) {
        // Same cursor rule, applied to the notifications page. A failed load resets the next page
        // request to cursor 0.
        val cursor = if (refresh) 0L else invCodeNotifications.value?.lastCursor ?: 0L
        disposables.add(repository.queryInvCodeNotifications(cursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.info(TAG, "queryInvCodeNotifications size = ${it.data.size}")
                    invCodeNotificationsData.setValue(it)
                }, {
                    KLog.error(TAG, "queryInvCodeNotifications ", it)
                    invCodeNotificationsData.setValue(null)
                    showErrorMsg(it, R.string.server_data_error)
                })
        )
    }


    override fun onCleared() {
        super.onCleared()
        // clear() disposes pending requests so that no callback sets LiveData after the ViewModel
        // is gone. Unlike dispose(), it leaves the container usable.
        disposables.clear()
    }

    companion object {
        private const val TAG = "InvitationCodeViewModel"
    }

}
