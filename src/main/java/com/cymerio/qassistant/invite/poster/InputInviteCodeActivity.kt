/*
 * Screen where the user types an invite code and verifies it before reaching the main screen. Once
 * the field holds seven or more characters, every edit asks InputCodeViewModel for inviter info.
 * The codeInfo observer then shows either the inviter's avatar and name or an error tip, and
 * enables the verify button only for valid info. Tapping verify sends the code and shows a
 * progress dialog, which the verifyResult observer dismisses before either routing to /app/main or
 * showing the error. The overridden finish() only offers logout, so the screen actually closes
 * only through super.finish(), in onLogout or on successful verification.
 */
package com.cymerio.qassistant.invite.poster

import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.qassistant.R
import com.cymerio.qassistant.invite.poster.viewmodel.InputCodeViewModel
import com.cymerio.qassistant.ui.BottomDialogFragment
import com.cymerio.qassistant.ui.OnBottomLogoutListener
import com.cymerio.widget.toast.toast

import kotlinx.android.synthetic.main.activity_input_invite_code.*

@Route(path = "/invite/input")
class InputInviteCodeActivity : BaseActivity(), OnBottomLogoutListener {
    // Assigned in bindViewModel, which findViews calls before it attaches the text and click
    // listeners that use it.
    private lateinit var mViewModel: InputCodeViewModel

    // Leaving this screen asks the user to log out instead of closing it
    override fun finish() {
        // The keyboard is hidden first so it does not stay over the bottom dialog.
        ImeUtil.hideSoft(this)
        BottomDialogFragment
            .newInstance()
            .showDialog(supportFragmentManager)
    }

    override fun onLogout() {
        LoginUtil.logout()
        // super.finish() is needed because this class's own finish() only opens the dialog and
        // would never close the screen.
        super.finish()
        ARouter.getInstance().build("/login/login").navigation()
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int = R.layout.activity_input_invite_code

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
    }

    override fun onPause() {
        ImeUtil.hideSoft(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        inviteCodeEt.requestFocus()
        // Focus is requested at once, but the soft keyboard is only asked for 500 ms later, posted
        // on the field itself.
        inviteCodeEt.postDelayed({ ImeUtil.showSoft(this, inviteCodeEt) }, 500)
    }

    override fun findViews() {
        super.findViews()
        bindViewModel()
        inviteCodeEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit disables verify, so a code that was valid cannot be submitted after
                // it changes; only the codeInfo observer turns it back on.
                verifyBtn.isEnabled = false
                // For example, six characters reset the tip text and send no query, while seven or
                // more send a query on every further change.
                if ((s?.length ?: 0) >= 7) {
                    mViewModel.queryCodeInfo(inviteCodeEt.text.toString())
                } else {
                    tipTv.setText(R.string.invite_poster_invite_code)
                }
            }

        })

        verifyBtn.setOnClickListener {
            mViewModel.verifyInviteCode(inviteCodeEt.text.toString())
            // The verifyResult observer dismisses this dialog, including when the result is null.
            showProgressDialog()
        }
    }

    private fun bindViewModel() {
       mViewModel = ViewModelProviders.of(this).get(InputCodeViewModel::class.java)
        mViewModel.codeInfo.observe(this, Observer {
            // Three outcomes are handled here: valid info shows the inviter, invalid info shows
            // its error message, and null (handled below) hides the inviter views but leaves the
            // tip text as it was.
            it?.run {
                if (isValid()) {
                    Glide.with(invitorImg).load(avatar).placeholder(R.drawable.default_user_head).into(invitorImg)
                    invitorNickTv.text = name
                    fromTv.visibility = View.VISIBLE
                    invitorImg.visibility = View.VISIBLE
                    invitorNickTv.visibility = View.VISIBLE
                    tipTv.visibility = View.GONE
                } else {
                    tipTv.text = highlightError(it.getErrorMsg())
                    fromTv.visibility = View.GONE
                    invitorImg.visibility = View.GONE
                    invitorNickTv.visibility = View.GONE
                    tipTv.visibility = View.VISIBLE
                }
            } ?: run {
                fromTv.visibility = View.GONE
                invitorImg.visibility = View.GONE
                invitorNickTv.visibility = View.GONE
                tipTv.visibility = View.VISIBLE
            }
            // Null or invalid info both leave verify disabled, matching the disable done on every
            // text change.
            verifyBtn.isEnabled = it != null && it.isValid()
        })
        mViewModel.verifyResult.observe(this, Observer {
            dismissProgressDialog()
            // A null result only closes the progress dialog and changes nothing else.
            it ?: return@Observer
            if (it.isSuccess()) {
                // Calling super.finish() skips the logout dialog, so a verified user leaves this
                // screen directly.
                super.finish()
                ARouter.getInstance().build("/app/main").navigation()
            } else {
                tipTv.text = highlightError(it.getErrorMsg())
                toast(this, it.getErrorMsg())
            }
        })
    }

    private fun highlightError(s: String): CharSequence {
        val result = SpannableString(s)
        // The span covers the whole string from 0 to its length with flags 0, so the entire
        // message is drawn in this colour.
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FF5050"))
        result.setSpan(colorSpan, 0, result.length, 0)
        return result
    }
}
