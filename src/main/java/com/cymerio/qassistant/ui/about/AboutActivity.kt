/*
 * Builds the about screen, with the version title and rows for upgrade, agreement, privacy,
 * feedback and environment settings. findViews fills the version label from the package version
 * name. initView, called from onCreate after super.onCreate, wires each row: an upgrade check
 * through the upgrade service, web pages through the "/web/jsbridge" route with the page address
 * as the "url" extra, the feedback route, and the environment settings screen in debug builds
 * only.
 */
package com.cymerio.qassistant.ui.about

import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.upgrade.IUpgradeService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.packages.getVersionName
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.settings.EnvSettingsActivity
import kotlinx.android.synthetic.main.activity_about.*

@Route(path = "/about/about")
class AboutActivity : BaseActivity() {
    lateinit var versionTv: TextView

    override fun getLayoutId() = R.layout.activity_about

    fun initView() {
        updateLayout.setOnClickListener {
            // The service lookup is null-safe, so if no upgrade service is found the tap does
            // nothing.
            ARouter.getInstance().navigation(IUpgradeService::class.java)?.checkUpgrade()
        }
        protocolLayout.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", "https://www.vendor.example/webh5/userAgreement")
                .navigation()
        }
        privacyLayout.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", "https://www.vendor.example/webh5/privacy")
                .navigation()
        }
        feedbackLayout.setOnClickListener {
            ARouter.getInstance().build("/feedback/page").navigation()
        }
        envLayout.setOnClickListener {
            // Environment switching is only available in debug builds
            if (RuntimeInfo.debug) {
                EnvSettingsActivity.start(it.context)
            }
        }
    }

    override fun getDefaultBarFlags(): Int = 192

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun findViews() {
        super.findViews()
        versionTv = findViewById(R.id.versionTv)
        // Both branches format the title with the version name prefixed by "v", so version 2.1
        // becomes "v2.1". Debug builds also get a fixed suffix appended.
        versionTv.text = if (RuntimeInfo.debug) {
            getString(R.string.about_qassistant_title, "v${getVersionName(this)}") + "#577"
        } else {
            getString(R.string.about_qassistant_title, "v${getVersionName(this)}")
        }
    }
}
