/*
 * Shows a centered card for one author with an avatar, a nickname and a follow button backed by
 * FollowViewModel. The author comes from the "user" argument set by newInstance, and it is read in
 * onCreateView before the views that display it are bound. The follow button starts disabled and
 * is enabled only when a queried follow state says the author is not followed yet. For the
 * logged-in user's own card no query runs, so the button stays disabled. Follow and unfollow
 * results show a toast, request dismissal on success and hide the loading indicator.
 */
package com.cymerio.qassistant.ui.moments.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.context.showToast
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.qassistant.ui.moments.viewmodel.FollowViewModel

class UserDialogFragment : BaseDialogFragment() {
    private lateinit var followBtn: TextView
    private lateinit var avatarImage: ImageView
    private lateinit var nickText: TextView
    private lateinit var author: Author
    private lateinit var mViewModel: FollowViewModel
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.let {
            val wl = it.attributes
            wl.apply {
                // 75% of the screen width, for example 1080 px gives 810 px; the height wraps the
                // content.
                width = (ScreenUtils.getScreenWidth() * 0.75f).toInt()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            it.attributes = wl
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must run first, because bindViews and observeViewModel both read author.
        readAuthorArgument()
        val view = inflater.inflate(R.layout.dialog_fragment_user, container, false)
        view.setOnClickListener {
            dismiss()
        }
        bindViews(view)
        observeViewModel()
        return view
    }

    private fun readAuthorArgument() {
        // Uses the same key that newInstance writes.
        val user = arguments?.getParcelable<Author>("user")
        if (user == null) {
            dismiss()
        }
        author = user!!
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this).get(FollowViewModel::class.java)
        mViewModel.followStateData().observe(this, Observer<Pair<String, Boolean>> {
            // The Boolean in the pair means "already followed" and disables the button. The String
            // part is not read here.
            followBtn.isEnabled = !it.second
            if (it.second) {
                followBtn.setText(R.string.has_follow)
            } else {
                followBtn.setText(R.string.follow_btn_title)
            }
            hideLoading()
        })
        mViewModel.followResultData().observe(this, Observer<Boolean?> {
            // Only an explicit true is success. The button text and state are still updated after
            // dismissal is requested.
            if (true == it) {
                dismissAllowingStateLoss()
                showToast(R.string.follow_success)
                followBtn.setText(R.string.has_follow)
                followBtn.isEnabled = false
            } else {
                showToast(R.string.follow_failed)
            }
            hideLoading()
        })
        mViewModel.unfollowResultData().observe(this, Observer<Boolean?> {
            if (true == it) {
                dismissAllowingStateLoss()
                showToast(R.string.cancel_follow_success)
                followBtn.setText(R.string.follow_btn_title)
            } else {
                showToast(R.string.cancel_follow_failed)
            }
            hideLoading()
        })
        // For the logged-in user's own card, the button shows the followed text and no state query
        // is made.
        if (LoginUtil.isCurrentUser(author.uid)) {
            followBtn.setText(R.string.has_follow)
        } else {
            mViewModel.queryFollowState(author.uid)
        }
    }

    private fun bindViews(view: View) {
        nickText = view.findViewById<TextView>(R.id.tv_nickname).apply {
            text = author.nick
        }
        avatarImage = view.findViewById<ImageView>(R.id.iv_avatar).apply {
            // The default avatar is shown while the image loads or if no image is set.
            Glide.with(view).load(author.avatar).placeholder(R.drawable.default_avatar).into(this)
        }
        followBtn = view.findViewById<TextView>(R.id.btn_follow).apply {
            setOnClickListener {
                // The loading indicator shown here is hidden by the followResultData observer.
                mViewModel.follow(author.uid)
                showLoading()
            }
            // Stays disabled until followStateData reports that the author is not followed.
            isEnabled = false
        }
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance(user: Author) = UserDialogFragment().apply {
            val bundle = Bundle().apply {
                putParcelable("user", user)
            }
            arguments = bundle
        }
    }
}
