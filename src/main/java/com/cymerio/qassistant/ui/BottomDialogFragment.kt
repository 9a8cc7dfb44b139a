/*
 * Bottom-anchored dialog with three actions: go to the home screen, log out, or cancel. showDialog
 * adds it through a fragment manager, onActivityCreated then sizes and anchors its window, and
 * initViews wires the buttons. Every button ends by dismissing the dialog.
 */
package com.cymerio.qassistant.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.R

class BottomDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(): BottomDialogFragment {
            return BottomDialogFragment()
        }
    }

    /**
     * Does nothing when the manager is null; the fixed tag lets other code find the shown dialog
     * with findFragmentByTag.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        fragmentManager?.let {
            super.show(it, "BottomDialogFragment")

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // The dialog's window exists only after the dialog is created, so layout is adjusted here;
        // the edited attributes are assigned back so the window applies full width, content height
        // and bottom gravity.
        dialog?.window?.apply {
            val paramsLp = attributes
            paramsLp.width = WindowManager.LayoutParams.MATCH_PARENT
            paramsLp.height = WindowManager.LayoutParams.WRAP_CONTENT
            setWindowAnimations(2131755223)
            attributes = paramsLp
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427412, container, false)
    }

    override fun initViews() {
        super.initViews()
        // Starts the launcher's home activity, which moves the app to the background, then
        // dismisses with state loss allowed so the call does not throw if state was already saved.
        requireView().findViewById<TextView>(R.id.backHomeBtn).setOnClickListener {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.logoutBtn).setOnClickListener {
            // The host activity takes precedence over the parent fragment, so at most one listener
            // is called, and it runs before LoginUtil logs out.
            if (activity is OnBottomLogoutListener) {
                (activity as OnBottomLogoutListener).onLogout()
            } else if (parentFragment is OnBottomLogoutListener) {
                (parentFragment as OnBottomLogoutListener).onLogout()
            }
            LoginUtil.instance.logout()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
