/*
 * Shows a non-cancelable prompt that the account has no bound phone. onCreateView inflates the
 * shared bind-tip layout, and initViews fills in the message and wires both buttons. Each button
 * closes the dialog and then reports the choice to the parent fragment through
 * IBindDialogClickListener.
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

class BindPhoneTipDialog : BaseDialogFragment() {

    companion object {
        fun newInstance() = BindPhoneTipDialog()
    }

    fun showBindTip(manager: FragmentManager) {
        super.show(manager, "BindWxTipDialog")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
        setCancelable(false)
        return inflater.inflate(R.layout.dialog_bind_tip, container, false)
    }


    override fun initViews() {
        super.initViews()

        // requireView throws if no view exists yet, so this relies on running after onCreateView.
        requireView().findViewById<TextView>(R.id.tvDialogContent).text =
                getString(R.string.account_no_bind_phone)

        requireView().findViewById<TextView>(R.id.btnNoBind).setOnClickListener {
            // Dismisses first, then notifies. With no parent fragment, or a parent that is not a
            // listener, the click only closes the dialog.
            dismissAllowingStateLoss()
            (parentFragment as? IBindDialogClickListener)?.onNoBindClick()
        }

        requireView().findViewById<TextView>(R.id.btnGoBind).setOnClickListener {
            dismissAllowingStateLoss()
            (parentFragment as? IBindDialogClickListener)?.onGoBindClick()
        }
    }
}
