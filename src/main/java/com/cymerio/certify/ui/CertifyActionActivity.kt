/*
 * Real-name certification form. The button requires that the name and ID fields are not blank;
 * otherwise it toasts that field's hint. It then passes both values to
 * CertifyViewModel.performCertify. The certifyResult LiveData closes the screen with RESULT_OK on
 * success and toasts the error message on failure. onCreate sets the click listener before the
 * view model exists, which works because the listener reads mViewModel only when clicked. A user
 * who is not logged in gets a toast, and the screen closes.
 */
package com.cymerio.certify.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.certify.R
import com.cymerio.certify.ui.viewmodel.CertifyViewModel
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.toast
import io.reactivex.disposables.CompositeDisposable

/**
 * 实名认证
 */
@Route(path = "/certify/action")
class CertifyActionActivity : BaseActivity() {

    private lateinit var mViewModel: CertifyViewModel
    private val disposables = CompositeDisposable()

    override fun finish() {
        // The keyboard is hidden before finishing, so it does not stay open over the screen that
        // comes back.
        ImeUtil.hideSoftKeyboard(this)
        super.finish()
    }

    private fun initView() {
        findViewById<TextView>(R.id.certifyBtn).setOnClickListener {
            val nameEt = findViewById<EditText>(R.id.nameEt)
            if (nameEt.text.isBlank()) {
                // The field's hint doubles as the prompt, so the empty-field message follows the
                // layout text.
                toast(this, nameEt.hint.toString())
                return@setOnClickListener
            }
            val idEt = findViewById<EditText>(R.id.idEt)
            if (idEt.text.isBlank()) {
                toast(this, idEt.hint.toString())
                return@setOnClickListener
            }
            mViewModel.performCertify(
                this,
                findViewById<EditText>(R.id.nameEt).text.toString(),
                findViewById<EditText>(R.id.idEt).text.toString()
            )
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(CertifyViewModel::class.java)
        mViewModel.certifyResult.observe(this, Observer {
            if (it != null) {
                if (it.isSuccess) {//实名认证成功
                    // RESULT_OK tells CertifyStatusActivity to refresh its certification state in
                    // onActivityResult.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    toast(this, it.errorMsg)
                }
            } else {
                // A null result counts as bad server data, not as a certification failure.
                toast(this, R.string.server_data_error)
            }
        })

        // When logged in, nothing is loaded here; the screen just waits for the button.
        if (LoginUtil.isLoggedIn()) {
            KLog.debug("CertifyActionActivity", "initViewModel")
        } else {//未登录
            runOnUiThread {
                toast(this, R.string.retry_after_login)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_certify_action
    }

    override fun getPageFlags(): Int {
        return 192
    }
}
