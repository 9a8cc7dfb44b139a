/*
 * Singleton click handler that opens the "/buy/panicNuy" route through ARouter with switchTab set
 * to 2.
 */
package com.cymerio.seeding.ui.deadlines

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

object LimitedTimeOfferOnlyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/buy/panicNuy")
                .withInt("switchTab" , 2)
                .navigation()
    }
}
