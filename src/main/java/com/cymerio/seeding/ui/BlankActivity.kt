/*
 * Opens a goods picker through SeedingViewModel and finishes as soon as the picker yields goods or
 * fails, binding the picked goods through ISeedingService when a token was supplied. onCreate
 * injects the intent extras before initViewModel, so openPicker already sees maxNum and token.
 */
package com.cymerio.seeding.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.ISeedingService
import com.cymerio.seeding.ui.viewmodel.SeedingViewModel

@Route(path = "/seeding/blank")
class BlankActivity : AppCompatActivity() {

    private lateinit var mViewModel: SeedingViewModel


    /**
     * Keeps 8 when the launching intent has no "maxNum" extra.
     */
    @JvmField
    @Autowired(name = "maxNum")
    var maxNum: Int = 8
    @Autowired(name = "token")
    @JvmField
    var token: String? = null

    fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SeedingViewModel::class.java)
        // Without a token, the picked goods are dropped, but the activity still finishes.
        mViewModel.goods.observe(this, Observer { list ->
            token?.let {
                ARouter.getInstance().navigation(ISeedingService::class.java).bindGoods(list, it)
            }
            finish()
        })
        mViewModel.failure.observe(this, Observer {
            finish()
        })
        mViewModel.openPicker(this, maxNum)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the picker result to the view model, which is expected to emit on goods or
        // failure.
        mViewModel.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        initViewModel()
    }

}
