/*
 * Keeps the address list screen's state: loads addresses from AddressHttpRepository into
 * addressList, sends load failures to error, and runs add, modify, delete and set-default
 * requests. After an add the whole list is reloaded, while modify, delete and set-default rebuild
 * a PageResult from the current value. Every subscription joins one CompositeDisposable.
 */
package com.cymerio.address.ui.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.address.R
import com.cymerio.address.error.showErrorMsg
import com.cymerio.address.repository.AddressHttpRepository
import com.cymerio.component.address.model.UserAddress
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.http.PageResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AddressViewModel : ViewModel() {
    private val repository = AddressHttpRepository()
    private val disposables = CompositeDisposable()

    private val mutableAddressList = MutableLiveData<PageResult<UserAddress>>()
    val addressList: LiveData<PageResult<UserAddress>> = mutableAddressList

    private val mutableError = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = mutableError

    /**
     * Loading starts when the ViewModel is created, so observers need not trigger it.
     */
    init {
        loadAddressList()
    }

    fun loadAddressList() {
        // Results are not observed on the main thread, so values are posted
        val disposable = repository.getAddressList()
            .subscribe({
                // Only a last page is checked: if it has items but none is default, the last item
                // is made default with auto set, so a failure stays silent. Example: three items,
                // none default, hasMore false, the third becomes default.
                if (!it.hasMore) {
                    if (it.getSize() > 0)
                        if (it.data.firstOrNull { it.isDefault } == null) {
                            setDefaultAddress(it.data.last(), true)
                        }
                }
                KLog.info(TAG, "getAddressList ${it.hasMore} ${it.getSize()}")
                mutableAddressList.postValue(it)
            }, {
                KLog.error(TAG, "getAddressList ", it)
                mutableError.postValue(it)
            })
        disposables.add(disposable)
    }

    fun addAddress(address: UserAddress) {
        // Only an already loaded, empty list makes the new address default; with no value yet the
        // flag is left as given.
        mutableAddressList.value?.run {
            if (isEmpty()) {
                address.isDefault = true
            }
        }
        val disposable = repository.insertAddress(address)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "addAddress success")
                // The list is reloaded rather than patched, so it shows what the server now
                // returns.
                loadAddressList()
                ToastUtil.showIconToast(R.string.add_address_success, R.drawable.icon_toast_success)
            }, {
                KLog.error(TAG, "addAddress ", it)
                it.showErrorMsg(R.string.add_address_failed)
            })
        disposables.add(disposable)
    }

    fun modifyAddress(address: UserAddress) {
        val disposable = repository.modifyAddress(address)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "modifyAddress success")
                // toMutableList copies the list, not its items, so update changes the object the
                // previous value also holds; an unknown id changes nothing.
                val iterable = mutableAddressList.value?.data?.toMutableList() ?: mutableListOf()
                iterable.firstOrNull { it.id == address.id }?.update(address)
                // A new PageResult is set so observers fire; hasMore is kept, or false when
                // nothing was loaded.
                mutableAddressList.value = PageResult(
                    mutableAddressList.value?.hasMore ?: false,
                    0L,
                    data = iterable
                )
                ToastUtil.showIconToast(R.string.modify_address_success, R.drawable.icon_toast_success)
            }, {
                KLog.error(TAG, "modifyAddress ", it)
                it.showErrorMsg(R.string.modify_address_failed)
            })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing pending requests stops their callbacks from touching LiveData or showing
        // toasts after the ViewModel is gone.
        disposables.clear()
    }

    fun setDefaultAddress(address: UserAddress, auto: Boolean = false) {
        address.isDefault = true
        val disposable = repository.modifyAddress(address)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "setDefaultAddress success")
                val iterable = mutableAddressList.value?.data?.toMutableList() ?: mutableListOf()
                // Only the item with the matching id stays default, e.g. ids 1, 2, 3 with address
                // id 2 leave only 2 marked.
                iterable.forEach { it.isDefault = it.id == address.id }
                mutableAddressList.value = PageResult(
                    mutableAddressList.value?.hasMore ?: false,
                    0L,
                    data = iterable
                )
            }, {
                KLog.error(TAG, "setDefaultAddress ", it)
                // A user-triggered change reposts the current value so observers redraw the
                // unchanged list; automatic calls from loadAddressList skip this.
                if (!auto)
                    mutableAddressList.postValue(mutableAddressList.value)
            })
        disposables.add(disposable)
    }

    fun deleteAddress(addressId: Long) {
        val disposable = repository.deleteAddress(addressId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "deleteAddress $addressId")
                val iterable = mutableAddressList.value?.data?.toMutableList() ?: mutableListOf()
                // A missing id still publishes a new PageResult and the success toast.
                iterable.firstOrNull { it.id == addressId }?.run {
                    iterable.remove(this)
                }
                mutableAddressList.value = PageResult(
                    mutableAddressList.value?.hasMore ?: false,
                    0L,
                    data = iterable
                )
                ToastUtil.showIconToast(R.string.del_address_success, R.drawable.icon_toast_success)
            }, {
                KLog.error(TAG, "deleteAddress $addressId", it)
                it.showErrorMsg(R.string.del_address_failed)
            })
        disposables.add(disposable)
    }

    companion object {
        private const val TAG = "AddressViewModel"
    }
}
