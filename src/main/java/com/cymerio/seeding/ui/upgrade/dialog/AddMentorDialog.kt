/*
 * Shows the mentor's avatar and contact in a dialog and lets the user copy the contact to the
 * clipboard. initData gets an UpgradeViewModel scoped to this dialog, observes mentorContact and
 * then starts the request. The observer fills the image and text views when a response arrives.
 * The copy button reads the text view at tap time, so it copies whatever the view holds then,
 * which is the layout's text until the response lands.
 */
package com.cymerio.seeding.ui.upgrade.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.upgrade.model.GetMentorContactResp
import com.cymerio.seeding.ui.upgrade.model.UpgradeViewModel
import com.cymerio.widget.toast.toast
import de.hdodenhof.circleimageview.CircleImageView

class AddMentorDialog : BaseDialogFragment() {
    private lateinit var mViewModel : UpgradeViewModel
    companion object {
        fun newInstance(): AddMentorDialog {
            return AddMentorDialog()
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, "AddMentorDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_add_mentor_wechat, container, false)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<TextView>(R.id.btnAddMentorWeChat).setOnClickListener {
            // Copies the trimmed text currently shown in tvMentorWeChat, which the observer in
            // initData sets.
            ClipboardManagerUtil.copyToClipboard(context,requireView().findViewById<TextView>(R.id.tvMentorWeChat).text.toString().trim())
            toast(R.string.copy_mentor_contact_success)
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        super.initData()
        // ViewModelProviders.of(this) scopes the view model to this dialog, so each dialog
        // instance has its own, and its subscriptions are cleared when that scope ends.
        mViewModel = ViewModelProviders.of(this).get(UpgradeViewModel::class.java)
        mViewModel.mentorContact.observe(this, Observer<GetMentorContactResp> {
            // A failed request posts null, and then the views keep their placeholder or layout
            // content.
            if (it != null) {
                Glide.with(context!!).load(it.avatar)
                        .placeholder(R.drawable.default_laike_avatar)
                        .error(R.drawable.default_laike_avatar)
                        .into(requireView().findViewById<CircleImageView>(R.id.ivMentorImg))
                requireView().findViewById<TextView>(R.id.tvMentorWeChat).text = it.contact
            }
        })
        // The request is started after observe, so the result is delivered to the already
        // registered observer.
        mViewModel.requestMentorContact()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDimAmount(): Float {
        // Overrides the base dialog's dim amount with a stronger 0.9 background dimming.
        return 0.9F
    }
}
