/*
 * Same non-cancelable bind-tip dialog as the phone variant, but the message text stays as the
 * layout provides it. Each button dismisses the dialog and then forwards its click to a parent
 * fragment that implements IBindDialogClickListener.
 */
package com.cymerio.auth.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.auth.R

class BindWxTipDialog : BaseDialogFragment() {

    companion object {
        fun newInstance() = BindWxTipDialog()
    }

    fun showBindWxTip(manager: FragmentManager) {
        super.show(manager, "BindWxTipDialog")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only the buttons can close the dialog.
        setCancelable(false)
        return inflater.inflate(R.layout.dialog_bind_tip, container, false)
    }


    override fun initViews() {
        super.initViews()

        requireView().findViewById<TextView>(R.id.btnNoBind).setOnClickListener {
            // dismissAllowingStateLoss lets the dialog close even after the host's state was
            // saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
            (parentFragment as? IBindDialogClickListener)?.onNoBindClick()
        }

        requireView().findViewById<TextView>(R.id.btnGoBind).setOnClickListener {
            dismissAllowingStateLoss()
            (parentFragment as? IBindDialogClickListener)?.onGoBindClick()
        }
    }
}
