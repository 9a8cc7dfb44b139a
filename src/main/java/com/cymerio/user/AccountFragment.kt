/*
 * Shows the signed-in user's account profile and lets the user edit it: nickname, ID, gender,
 * birthday, signature, avatar, bound phone and inviter. initView looks up the views and wires
 * click handlers that open text dialogs, a date picker, the image picker or router destinations.
 * initData gets AccountViewModel, gives it this fragment, and observes its LiveData to fill the
 * views. Edits go out through the view model's modify calls and come back on single-field LiveData
 * streams. The observers write into lateinit view fields, so initView must have assigned them
 * before any LiveData emits.
 */
package com.cymerio.user

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.lang.isAllDigits
import com.cymerio.framework.lang.maskPrivateTxt
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.widget.datepicker.DatePickerDialogFragment
import com.cymerio.widget.datepicker.OnDateSelectedListener
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.account_fragment.*

class AccountFragment : BaseFragment(), OnDateSelectedListener,View.OnClickListener {
    companion object {
        fun newInstance() = AccountFragment()
    }

    private lateinit var mAvatarImg: ImageView
    private lateinit var mNickTv: TextView
    private lateinit var mIdTv: TextView
    private lateinit var mMaleRadio:RadioButton
    private lateinit var mFemaleRadio:RadioButton
    private lateinit var genderGroup:RadioGroup
    private lateinit var mBirthTv:TextView
    private lateinit var mSignatureTv:TextView
    private  lateinit var  viewModel: AccountViewModel
    // Gender code 1 checks the male button and 2 the female button. Any other value leaves the
    // radio group unchanged.
    fun checkGender(gender:Int) {
        when(gender){
            1->
                mMaleRadio.isChecked=true
            2->
                mFemaleRadio.isChecked=true
        }
    }

    // Results, including the bind-phone screen opened below with request code 1, are passed to the
    // view model assigned in initData.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(requestCode, resultCode, data)

    }
    // Only the avatar image and the text beside it use this shared listener. Every other view sets
    // its own lambda.
    override fun onClick(v: View) {
        if(v.id==R.id.avatar_img||v.id==R.id.click_avatar_tv){
            viewModel.openImagePicker()
        }
    }

    override fun getLayoutId(): Int = R.layout.account_fragment

    override fun initData() {
        super.initData()
        // Scoping the view model to this fragment lets it outlive configuration changes.
        // setFragment gives it the fragment it may need for picker and result handling.
        viewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        viewModel.setFragment(this)
        viewModel.userInfoLiveData.observe(this, Observer { userInfo ->
            mNickTv.text = userInfo.nick
            mIdTv.text = userInfo.uniqueId
            mBirthTv.text = userInfo.birthday
            mSignatureTv.text = userInfo.profile
            checkGender(userInfo.gender)
            Glide.with(this)
                    .load(userInfo.avatar)
                    .placeholder(R.drawable.default_user_icon)
                    .error(R.drawable.default_user_icon)
                    .into(mAvatarImg)
            // A blank phone number means none is bound. Tapping then opens the bind route with
            // action_type 1, and its result returns through onActivityResult.
            if(userInfo.mobilePhone.isBlank()){
                mobileTv.setOnClickListener {
                    ARouter.getInstance().build("/login/bind").withInt("action_type",1).navigation(activity,1)
                }
            }else{
                // Once a number is bound, the row becomes read-only. The number is masked, the
                // click is removed and the compound drawables are cleared.
                mobileTv.text=userInfo.mobilePhone.maskPrivateTxt(start = 3,end = 6)
                mobileTv.setOnClickListener(null)
                mobileTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
            }
            // With no inviter, only the avatar image is hidden. invitorTv keeps whatever text it
            // already had.
            userInfo.invitor?.let { invitor ->
                invitorTv.text=invitor.nick
                Glide.with(this)
                        .load(invitor.avatar)
                        .placeholder(R.drawable.default_user_icon)
                        .error(R.drawable.default_user_icon)
                        .into(invitorImg)
            }?:let {
                invitorImg.visibility = View.GONE
            }

        })

        // Each of these streams refreshes one view, so a single edit does not need a full userInfo
        // emission.
        viewModel.birthday.observe(this, Observer {
            mBirthTv.text = it
        })
        viewModel.avatar.observe(this, Observer {
            Glide.with(this).load(it).error(R.drawable.default_user_icon).into(mAvatarImg)
        })
        viewModel.nick.observe(this,Observer {
            mNickTv.text=it
        })
        viewModel.signature.observe(this, Observer { mSignatureTv.text = it })
        viewModel.gender.observe(this,Observer{
            checkGender(it)
        })
    }

    override fun initView(rootView: View) {
        rootView.findViewById<View>(R.id.back_btn).setOnClickListener { finishHostActivity() }
        rootView.findViewById<TextView>(R.id.action_bar_title).setText(R.string.account_title)
        mAvatarImg = rootView.findViewById(R.id.avatar_img)
        mAvatarImg.setOnClickListener(this)
        rootView.findViewById<View>(R.id.click_avatar_tv).setOnClickListener(this)
        mNickTv = rootView.findViewById(R.id.nick_value_tv)
        mNickTv.setOnClickListener {
            // The nickname must be 1 to 20 characters. The current text is prefilled, and accepted
            // text goes to modifyNick.
            TextDialogFragment.create(it.context,IntRange(1,20), mNickTv.text.toString(), getString(R.string.nick_dialog_title), getString(R.string.modify_nick_hint),object : OnGetTextListener{
                override fun onTextReceived(text: String) {
                   viewModel.modifyNick(text)
                    KLog.info("AccountFragment","get nick $text")
                }
            }).show()
        }
        mIdTv = rootView.findViewById(R.id.id_value_tv)
        // Tapping the ID copies exactly the displayed text.
        mIdTv.setOnClickListener {
            ClipboardManagerUtil.copyToClipboard(it.context, mIdTv.text.toString())
            toast(R.string.copy_success)
        }

        mMaleRadio=rootView.findViewById(R.id.rb_gender_male)
        mFemaleRadio=rootView.findViewById(R.id.rb_gender_female)
        genderGroup= rootView.findViewById(R.id.rg_gender)
        // Button ids map to the same codes 1 and 2 that checkGender reads.
        genderGroup.setOnCheckedChangeListener { _, id ->
            when(id){
                R.id.rb_gender_male->
                    viewModel.modifyGender(1)
                R.id.rb_gender_female->
                    viewModel.modifyGender(2)
            }
        }
        mBirthTv=rootView.findViewById(R.id.birth_value_tv)
        mBirthTv.setOnClickListener {
            // With no fragment manager, for example when the fragment is detached, the tap does
            // nothing.
            fragmentManager?.let{ fm->
                // Preselect the date from the displayed "year-month-day" text
                mBirthTv.text.toString()
                        .split("-")
                        .filter(String::isAllDigits)
                        .map(String::toIntOrZero)
                        .let {
                            // For example, "1990-05-07" gives [1990, 5, 7]. Text with no all-digit
                            // parts gives an empty list, so all three arguments are null.
                            DatePickerDialogFragment
                                    .newInstance(this, it.getOrNull(0),it.getOrNull(1),it.getOrNull(2))
                                    .show(fm)
                        }
            }
        }
        mSignatureTv=rootView.findViewById(R.id.signature_value_tv)
        mSignatureTv.setOnClickListener {
            // The signature allows 0 to 140 characters, so an empty signature can be submitted.
            TextDialogFragment.create(it.context,IntRange(0,140), mSignatureTv.text.toString(), getString(R.string.signature_dialog_title), getString(R.string.modify_signature_hint),object : OnGetTextListener{
                override fun onTextReceived(text: String) {
                  viewModel.modifySignature(text)
                    KLog.info("AccountFragment","get Signature $text")
                }
            }).show()
        }

        rootView.findViewById<TextView>(R.id.signOutBtn).setOnClickListener {
            AlertDialog.Builder(it.context).apply {
                setMessage(R.string.dialog_confirm_logout_msg)
                setTitle(R.string.dialog_confirm_logout_title)
                setNegativeButton(R.string.cancel_btn)
                // Logout runs before the login screen opens, and then the host activity closes so
                // it does not stay on the back stack.
                setPositiveButton(R.string.ok_btn, object : OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        LoginUtil.logout()
                        ARouter.getInstance().build("/login/login").navigation()
                        finishHostActivity()
                    }
                })
            }.show()
        }


        rootView.findViewById<TextView>(R.id.aboutTitle).setOnClickListener {
            ARouter.getInstance().build("/about/about").navigation()
        }
    }

    // The picked date is formatted with the birthday_format string resource and sent to
    // modifyBirthday. The displayed text changes only when viewModel.birthday emits.
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        getString(R.string.birthday_format, year, month, day).apply {
           viewModel.modifyBirthday(this)
        }
    }

    // Uses the same code 1 for male as checkGender.
    fun isMale(gender: Int) =gender ==1

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
