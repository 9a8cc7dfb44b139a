/*
 * Routed screen whose add button opens an AddMentorDialog. The layout and bar flags are supplied
 * through BaseActivity overrides.
 */
package com.cymerio.seeding.ui.upgrade

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.upgrade.dialog.AddMentorDialog
import kotlinx.android.synthetic.main.activity_novice_share_recommend.*

@Route(path = "/seeding/noviceShare")
class NoviceShareRecommendActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_novice_share_recommend

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun afterCreate() {
        super.afterCreate()
        btnAdd.setOnClickListener {
            // Every tap creates and shows a new dialog on the activity's fragment manager.
            AddMentorDialog.newInstance().showDialog(supportFragmentManager)
        }
    }
}
