/*
 * Non-cancelable dialog that gives a consultant's WeChat id to copy or sends the user back home.
 * newInstance puts the id in arguments, readArguments copies it into consultWx, and the copy
 * button writes that value to the clipboard.
 */
package com.cymerio.qassistant.ui.level.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.widget.toast.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 *  升级小千弹窗
 *
 */
class LevelUpgradeDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(consultWx: String): LevelUpgradeDialogFragment {
            val dialog = LevelUpgradeDialogFragment()
            val bundle = Bundle()
            bundle.putString("consult_wx", consultWx)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Shows under the tag level_upgrade; a null manager shows nothing.
     */
    fun showDialog(manager: FragmentManager?) {
        manager?.let {
            super.show(manager, "level_upgrade")
        }
    }

    /**
     * Starts empty and is overwritten by readArguments.
     */
    private var consultWx: String? = String.empty()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        isCancelable = false
        return inflater.inflate(R.layout.dialog_level_upgrade, container, false)
    }

    override fun readArguments() {
        super.readArguments()
        // A missing key yields an empty string; null arguments leave consultWx null.
        consultWx = arguments?.getString("consult_wx", "")
    }

    override fun initViews() {
        super.initViews()
        // Html.fromHtml renders the markup kept in the string resource.
        requireView().findViewById<TextView>(R.id.tvFormatNum).text =
            Html.fromHtml(getString(R.string.text_adviser_consult))
        requireView().findViewById<ImageView>(R.id.btnDialogClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.btnCopyWeChat).setOnClickListener {
            ClipboardManagerUtil.copyToClipboard(context, consultWx)
            ToastUtil.show(R.string.tips_wx_copy)
        }
        // Opens the main route on tab 0, posts LogoutReturnEvent(true) on the default EventBus for
        // its subscribers, then closes the dialog.
        requireView().findViewById<TextView>(R.id.btnBackHome).setOnClickListener {
            ARouter.getInstance()
                .build("/app/main")
                .withInt("key_tab", 0)
                .navigation()
            EventBus.getDefault().post(LogoutReturnEvent(true))
            dismissAllowingStateLoss()
        }
    }
}
