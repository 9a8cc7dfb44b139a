/*
 * Registers the path /app/task for a screen that only supplies its layout id.
 */
package com.cymerio.qassistant.ui.task

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity

@Route(path = "/app/task")
class TaskActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return 2131427784
    }
}
