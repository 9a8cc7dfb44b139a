/*
 * Shows a full-screen dialog that the user cannot cancel. It greets the current user by nickname,
 * shows the name of their bound agent, and offers to copy the agent's WeChat account and open
 * WeChat. initData creates the view model, observes sellerStatus, shows progress and starts the
 * fetch. The observer then fills in the agent name and hides progress. The copy button reads
 * sellerStatus only when tapped, so it uses whatever the latest value is at that moment.
 * getDialogTag and getDialogId identify this dialog to the priority dialog framework.
 */
package com.cymerio.qassistant.openinstall.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.achitecture.IPriorityDialog
import com.cymerio.component.user.IUserService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.packages.openWx
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel
import com.cymerio.widget.toast.toast

class AddWxDialogFragment : BaseDialogFragment(), IPriorityDialog {

    lateinit var mViewModel: V2SellerViewModel

    companion object {
        fun newInstance() = AddWxDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_add_wx, container, false)
    }

    override fun getDialogTag(): String = "addAgentWx"

    override fun initArgs() {
        super.initArgs()
        // Along with the outside-touch setting and the key listener below, this leaves only the
        // two buttons as ways to close the dialog.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can't be dismissed with it
        dialog?.setOnKeyListener({ _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        })
    }

    override fun initViews() {
        super.initViews()
        // If there is no user info or no nickname, an empty string is put into the greeting.
        val userInfo = ARouter.getInstance().navigation(IUserService::class.java).getUserInfo()
        val nickStr = userInfo?.nick ?: ""
        val helloTv = requireView().findViewById<TextView>(R.id.helloTv)
        helloTv.text = getString(R.string.open_install_add_wx_hello, nickStr)
        requireView().findViewById<TextView>(R.id.copyBtn).setOnClickListener {
            // If status has not loaded yet or consultWx is null or blank, nothing is copied and no
            // toast appears. WeChat is still opened and the dialog is still dismissed.
            mViewModel.sellerStatus.value?.consultWx?.run {
                if (!isNullOrBlank()) {
                    ClipboardManagerUtil.copyToClipboard(it.context, this)
                    toast(R.string.open_install_add_wx_success)
                }
            }
            it.context.openWx()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        super.initData()
        // mViewModel is assigned here, while the copy listener set up in initViews uses it only on
        // tap. It therefore relies on this having run before any tap.
        mViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        mViewModel.sellerStatus.observe(this, Observer {
            it?.let { status ->
                val agentNickTv = requireView().findViewById<TextView>(R.id.agentNickTv)
                agentNickTv.text = status.bindAgentName
            }
            // Progress is dismissed on every emission, including a null status, so a failed fetch
            // does not leave the spinner showing.
            dismissProgressDialog()
        })
        // Progress is shown before the fetch so that the observer's dismiss always has a matching
        // show.
        showProgressDialog()
        mViewModel.fetchSellStatus()
    }

    override fun getDialogId(): Int = 3001
}
