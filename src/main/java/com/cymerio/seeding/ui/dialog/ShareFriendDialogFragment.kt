/*
 * Shows a tip dialog that can only be closed by its two buttons. One button dismisses the dialog
 * and asks the hosting ShareFriendActivity to share the mini program, and the other only dismisses
 * it.
 */
package com.cymerio.seeding.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.ShareFriendActivity
import com.cymerio.widget.textview.DrawableCenterTextView

class ShareFriendDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance() = ShareFriendDialogFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Being non-cancelable means back presses and outside touches leave the dialog open.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_send_firend_tip, container, false)
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<DrawableCenterTextView>(R.id.btnFriendOpenWeChat).setOnClickListener {
            // The cast below requires the host activity to be a ShareFriendActivity, otherwise it
            // throws.
            dismissAllowingStateLoss()
            (activity as ShareFriendActivity).shareMiniProgram()
        }
        requireView().findViewById<ImageView>(R.id.btnShareFriendClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
