/*
 * Non-cancelable dialog that looks up who is bound to a phone number and shows that user's avatar
 * and name. The number travels in the fragment arguments and is injected by ARouter. initViews
 * starts the lookup through BindUserViewModel and observes its info. The OK button notifies a
 * parent OnRebindPhoneListener and closes the dialog.
 */
package com.cymerio.auth.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.auth.R
import com.cymerio.widget.toast.toast

class ExistsUserDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(phoneNumber: String): ExistsUserDialog {
            val newInstance = ExistsUserDialog()
            newInstance.arguments = Bundle().also {
                it.putString("phoneNumber", phoneNumber)
            }
            return newInstance
        }
    }

    @Autowired(name = "phoneNumber")
    @JvmField
    var phoneNumber: String? = null

    private lateinit var mViewModel: BindUserViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, hence onCreate; it removes the title
        // area and applies the custom theme.
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        setCancelable(false)
        return inflater.inflate(R.layout.dialog_exists_user, container, false)
    }

    override fun initData() {
        super.initData()
        // Fills phoneNumber from the arguments bundle, and the lookup in initViews sends it.
        ARouter.getInstance().inject(this)
    }


    override fun initViews() {
        requireView().findViewById<View>(R.id.okBtn).setOnClickListener {
            val parent = parentFragment
            // The is check also excludes null; without a listener, the button only closes the
            // dialog.
            if (parent != null && parent is OnRebindPhoneListener) {
                parent.onRebindPhone()
            }
            dismissAllowingStateLoss()
        }
        // Scoped to this dialog rather than to its parent.
        mViewModel = ViewModelProviders.of(this).get(BindUserViewModel::class.java)
        mViewModel.info.observe(this, object : Observer<BindUserInfo> {
            override fun onChanged(t: BindUserInfo?) {
                if (t != null) {
                    if (t.isBound()) {
                        Glide.with(requireView().findViewById<ImageView>(R.id.avatarImg))
                                .load(t.avatar)
                                .placeholder(R.drawable.default_user_icon)
                                .transform(CircleCrop())
                                .into(requireView().findViewById<ImageView>(R.id.avatarImg))
                        (requireView().findViewById<TextView>(R.id.nickTv)).text = t.name
                    } else {
                        // An unbound number leaves nothing to show, so the dialog closes.
                        dismissAllowingStateLoss()
                    }
                } else {
                    // Null means the lookup failed; the dialog stays open, and only the OK button
                    // can close it.
                    context?.toast(R.string.server_data_error)
                }
            }
        })
        mViewModel.requestBindUserByPhone(phoneNumber ?: "")
    }
}
