/*
 * Shows an author's avatar and nickname in a centered dialog with a follow button and a cancel
 * button. The author comes from the arguments bundle that newInstance fills. onCreateView reads
 * it, inflates and binds the views, then subscribes to FollowViewModel. The follow button starts
 * disabled and is enabled only when the reported state says the author is not followed. A click
 * calls follow and opens a progress dialog, which each result observer closes through refreshUi.
 */
package com.cymerio.seeding.ui.moments.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.viewmodel.FollowViewModel
import com.cymerio.widget.toast.toast

class UserDialogFragment : BaseDialogFragment() {
    private lateinit var mViewModel: FollowViewModel
    private lateinit var author: Author
    private lateinit var avatarImg: ImageView
    private lateinit var nickText: TextView
    private lateinit var followBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This must run first, because bindViews and observeViewModel both read the lateinit
        // author.
        readArguments()
        val view = inflater.inflate(R.layout.layout_moments_user_dialog, container, false)
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        bindViews(view)
        // This comes after bindViews because the observers and the current-user check write to
        // followBtn.
        observeViewModel()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let {
            it.attributes = it.attributes.apply {
                // The dialog is three quarters of the screen width, so a 1080 px screen gives 810
                // px.
                width = (ScreenUtils.getScreenWidth() * 0.75F).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }

    override fun readArguments() {
        // Without a "user" parcelable, the dialog is dismissed and a NullPointerException is
        // thrown, so view creation stops.
        author = arguments?.getParcelable("user") ?: let {
            dismissAllowingStateLoss()
            throw NullPointerException()
        }
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this).get(FollowViewModel::class.java)
        mViewModel.followStateLive.observe(this, Observer { state ->
            followBtn.isEnabled = !state.second
            if (state.second) {
                followBtn.setText(R.string.followed_text)
            } else {
                followBtn.setText(R.string.follow_text)
            }
            refreshUi()
        })
        mViewModel.followResultLive.observe(this, Observer { success ->
            if (success == true) {
                dismiss()
                toast(R.string.assistant_follow_success)
                followBtn.setText(R.string.followed_text)
                followBtn.isEnabled = false
            } else {
                toast(R.string.assistant_follow_failed)
            }
            refreshUi()
        })
        // This observer handles unfollow results: true dismisses the dialog with the unfollow
        // success toast, and anything else shows the failure toast.
        mViewModel.loadingLive.observe(this, Observer { success ->
            if (success == true) {
                dismiss()
                toast(R.string.assistant_unfollow_success)
                followBtn.setText(R.string.follow_text)
            } else {
                toast(R.string.assistant_unfollow_failed)
            }
            refreshUi()
        })
        // For the logged-in user no state is fetched, so the button keeps the disabled state set
        // in bindViews.
        if (LoginUtil.isCurrentUser(author.uid)) {
            followBtn.setText(R.string.followed_text)
        } else {
            mViewModel.getFollowState(author.uid)
        }
    }

    private fun bindViews(view: View) {
        nickText = view.findViewById<TextView>(R.id.userNickTv).apply { text = author.nick }

        avatarImg = view.findViewById<ImageView>(R.id.avatarImg).apply {
            Glide.with(view)
                .load(author.avatar)
                .placeholder(R.drawable.default_user_icon)
                .into(this)
        }

        followBtn = view.findViewById<TextView>(R.id.followBtn).apply {
            setOnClickListener {
                mViewModel.follow(author.uid)
                showProgressDialog()
            }
            // The button stays disabled until followStateLive reports the author as not followed.
            isEnabled = false
        }

        view.findViewById<View>(R.id.cancelBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun refreshUi() {
        // This closes the progress dialog opened by the follow click. Every observer calls it
        // after updating the button.
        dismissProgressDialog()
    }

    companion object {
        fun newInstance(user: Author): UserDialogFragment {
            return UserDialogFragment().apply {
                // The key must match the one that readArguments reads.
                arguments = Bundle().apply { putParcelable("user", user) }
            }
        }
    }
}
