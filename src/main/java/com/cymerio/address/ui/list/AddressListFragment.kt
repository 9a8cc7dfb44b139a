/*
 * Shows the user's addresses from AddressViewModel in a pull-to-refresh list. It works in managing
 * mode when no listener is given (adapter mode 1) and in selecting mode otherwise (mode 0).
 * Adapter callbacks become view model calls: delete after confirmation, set default, modify
 * through AddressDialogFragment, and add through the add button. Each addressList delivery refills
 * the adapter and may run pendingRunnable, a one-shot action that picks the first address or, when
 * the list is empty, opens the add dialog. The observer uses mAddressAdapter and mRefreshLayout,
 * which initView assigns, so it depends on initView having run before data arrives.
 */
package com.cymerio.address.ui.list

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.cymerio.achitecture.BaseFragment
import com.cymerio.address.R
import com.cymerio.address.error.showErrorMsg
import com.cymerio.address.ui.dialog.AddressDialogFragment
import com.cymerio.address.ui.dialog.OnSelectAddressListener
import com.cymerio.component.address.model.UserAddress
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.lang.empty
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.address_list_fragment.*

class AddressListFragment(val listener: OnUseAddressListener? = null) : BaseFragment() {
    // Kept across deliveries while the list is empty, so the action repeats until an address
    // exists.
    private var pendingRunnable: Runnable? = null
    companion object {
        fun newInstance(): AddressListFragment {
            return AddressListFragment()
        }

        /**
         * The listener is passed through the constructor; last may be null and is stored under
         * "key_use" for initViewModel.
         */
        fun newInstance(listener: OnUseAddressListener, last: UserAddress?): AddressListFragment {
            val fragment = AddressListFragment(listener)
            val args = Bundle()
            args.putParcelable("key_use", last)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mAddressRv: EmptyRecyclerView
    private lateinit var mAddressAdapter: AddressListAdapter
    private lateinit var viewModel: AddressViewModel
    private lateinit var mRefreshLayout: RefreshLayout
    override fun getLayoutId(): Int {
        return R.layout.address_list_fragment
    }

    private fun initAdapter() {
        // 1 lists addresses for managing, 0 for selecting one to use
        mAddressAdapter = AddressListAdapter(if (listener == null) 1 else 0)
        mAddressAdapter.setListener(object: OnClickItemListener {
            override fun onClick(address: UserAddress) {
                // Deletion runs from the negative button, which carries the confirm label; the
                // positive button, labelled cancel, has no action.
                AlertDialog.Builder(context ?: throw NullPointerException())
                    .setTitle(R.string.del_address_dialog_title)
                    .setMessage(R.string.del_address_dialog_msg)
                    .setNegativeButton(R.string.del_btn_confirm, object: OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            viewModel.deleteAddress(address.id)
                        }
                    })
                    .setPositiveButton(R.string.del_btn_cancel, null)
                    .show()
            }

            // In managing mode listener is null, so nothing happens.
            override fun onEdit(address: UserAddress) {
                listener?.onUseAddress(address)
            }

            // Called when a row's default check box is ticked.
            override fun onDelete(address: UserAddress) {
                viewModel.setDefaultAddress(address)
            }

            override fun onSetDefault(address: UserAddress) {
                AddressDialogFragment.newInstance(object: OnSelectAddressListener {
                    override fun onAddressSelected(contactName: String, contactPhone: String, addrStr: String) {
                        // Keeps the id, type and default flag of the edited address and takes the
                        // contact and address text from the dialog.
                        viewModel.modifyAddress(UserAddress(address.id, LoginUtil.getLastUid().toString(), addrStr, contactName,
                            address.type, contactPhone, String.empty(), address.isDefault))
                    }

                }, address).showDialog(fragmentManager)
            }
        })
    }

    override fun initViewModel() {
        val last: UserAddress? = arguments?.getParcelable("key_use")
        viewModel = ViewModelProviders.of(this).get(AddressViewModel::class.java)
        viewModel.addressList.observe(this, Observer {
            // The selection is set before setItems so that the full rebind triggered there already
            // reflects it.
            mAddressAdapter.setSelectedAddress(last)
            mAddressAdapter.setItems(it.data)
            mRefreshLayout.finishRefresh(300)
            removeErrorView()
            if (pendingRunnable != null) {
                pendingRunnable?.run()
                // When the list is still empty, the runnable has just opened the add dialog and
                // stays armed for the next delivery.
                if (mAddressAdapter.itemCount != 0) {
                    pendingRunnable = null
                }
            }
        })
        viewModel.error.observe(this, Observer {
            it.showErrorMsg(R.string.get_data_error)
            mRefreshLayout.finishRefresh()
            showErrorPage(statusLayout)
        })
        // With no preselected address, the first loaded address is used automatically, but only in
        // selecting mode, since selectFirstAddress checks the listener.
        if (last == null) {
            pendingRunnable = Runnable {
                selectFirstAddress()
            }
        }
    }

    override fun initView(rootView: View) {
        initAdapter()
        val list = rootView.findViewById<EmptyRecyclerView>(R.id.address_rv)
        with(list) {
            layoutManager = LinearLayoutManager(context)
            adapter = mAddressAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                // Throws if the divider drawable cannot be loaded.
                setDrawable(ContextCompat.getDrawable(context, R.drawable.space_item_decoration) ?: throw NullPointerException())
            })
        }
        mAddressRv = list
        val mEmptyView = rootView.findViewById<View>(R.id.emptyView)
        mAddressRv.setEmptyView(mEmptyView)
        mEmptyView.visibility = View.GONE
        rootView.findViewById<View>(R.id.add_address_btn).setOnClickListener {
            showAddDialog()
        }
        rootView.findViewById<View>(R.id.back_btn).setOnClickListener {
            finishHostActivity()
        }
        mRefreshLayout = (rootView.findViewById<View>(R.id.refresh_layout) as RefreshLayout).apply {
            setEnableLoadMore(false)
            // Pulling down reloads the whole list; paging is turned off.
            setOnRefreshListener {
                viewModel.loadAddressList()
            }
        }

        rootView.findViewById<TextView>(R.id.action_bar_title).setText(if (listener != null) R.string.address_select_title else R.string.address_manage_title)
    }

    // Using address 0 calls the activity's listener, which returns it and finishes. With no
    // addresses, the add dialog is opened instead.
    private fun selectFirstAddress() {
        if (listener != null) {
            if (mAddressAdapter.itemCount == 0) {
                showAddDialog()
            } else {
                val address = mAddressAdapter.getItem(0)
                if (address != null) {
                    listener.onUseAddress(address)
                }
            }
        }
    }

    private fun showAddDialog() {
        AddressDialogFragment.newInstance(object: OnSelectAddressListener {
            override fun onAddressSelected(contactName: String, contactPhone: String, addrStr: String) {
                // A new address is sent with id 0, type 0 and not default. In selecting mode the
                // runnable is re-armed, so the next list delivery selects the first item.
                viewModel.addAddress(UserAddress(0, LoginUtil.getLastUid().toString(), addrStr, contactName,
                    0, contactPhone, String.empty(), false))
                if (listener != null) {
                    pendingRunnable = Runnable {
                        selectFirstAddress()
                    }
                }
            }

        }).showDialog(fragmentManager)
    }

    override fun loadData() {
        viewModel.loadAddressList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the refresh after a 600 ms delay, which invokes the refresh listener and so loads
        // the list.
        mRefreshLayout.autoRefresh(600)
    }
}
