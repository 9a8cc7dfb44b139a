/*
 * Shows a team information dialog over a 0.75 dim that is dismissed by its close icon or its
 * understand button, while back presses and outside taps do not cancel it.
 */
package com.dorvitra.code.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.dorvitra.code.R
import com.cymerio.achitecture.BaseDialogFragment

class MyTeamDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): MyTeamDialog {
            return MyTeamDialog()
        }
    }

    fun showDialog(manager: FragmentManager) {
        super.show(manager, "MyTeamDialog")
    }

    override fun getDimAmount(): Float {
        return 0.75f
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, a back press or an outside tap would also dismiss the dialog.
        this.setCancelable(false)
        return inflater.inflate(R.layout.dialog_my_team, container, false)
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<ImageView>(R.id.btnDialogTeamClose).setOnClickListener {
            // Dismisses without an exception even if the host's state is already saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.btnDialogTeamUnderstand).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
