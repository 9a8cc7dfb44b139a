/*
 * A dialog that cannot be cancelled and offers to share a saved image to WeChat, or only to open
 * WeChat when no image path is set. The factory methods write arguments into a Bundle. onCreate
 * copies them into the annotated fields through ARouter and registers the share API, which
 * onDestroy unregisters. initViews chooses the texts from isVideo and imagePath, and the share
 * button starts an asynchronous share, sends reports and dismisses the dialog.
 */
package com.cymerio.seeding.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.openWx
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.seeding.R
import com.cymerio.share.WxShareApi
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_save_material_tip.*

class ShareMaterialDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * imagePath is stored only when it is non-null, so a null path leaves the key absent and
         * injection sets the field to null, which turns the button into "open WeChat".
         */
        fun newImageInstance(spuId: Int, imagePath: String?, count: Int): ShareMaterialDialogFragment {
            return ShareMaterialDialogFragment().apply {
                arguments = Bundle().apply {
                    if (imagePath != null) {
                        putString("imagePath", imagePath)
                    }
                    putInt("spuId", spuId)
                    putInt("count", count)
                }
            }
        }

        /**
         * Only isVideo is stored, so injection reads count and spuId as the Bundle default 0.
         */
        fun newVideoInstance(isVideo: Boolean) : ShareMaterialDialogFragment {
            return ShareMaterialDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isVideo", isVideo)
                }
            }
        }
    }

    // ARouter injection in onCreate replaces the initial values of all four annotated fields with
    // the argument values.
    @Autowired(name = "imagePath")
    @JvmField
    var imagePath: String? = null

    private val wxShareApi = WxShareApi()
    private val disposables = CompositeDisposable()

    @Autowired(name = "count")
    @JvmField
    var imageCount = 1

    @Autowired(name = "spuId")
    @JvmField
    var spuId = -1

    @Autowired(name = "isVideo")
    @JvmField
    var isVideo: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this set, back press and outside touches do not close the dialog; only closeBtn or
        // shareBtn do.
        isCancelable = false
        // Fills the annotated fields from arguments so that initViews reads the values passed to
        // the factory.
        ARouter.getInstance().inject(this)
        wxShareApi.register()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_save_material_tip, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        wxShareApi.unregister()
    }

    override fun initViews() {
        super.initViews()
        // isVideo is nullable, and null and false both select image mode here; for example, count
        // 3 is formatted into share_get_salary_v1.
        if (isVideo != true) {
            shareV1.text = getString(R.string.share_get_salary_v1, imageCount)
        } else {
            shareV1.setText(R.string.share_video_tip)
            shareTipTv.setText(R.string.share_video_title_tip)
        }

        // A null, empty or whitespace-only path changes the label, and the click handler makes the
        // same test, so the label always matches the action.
        if (imagePath.isNullOrBlank()) {
            shareBtn.setText(R.string.open_wechat)
        }
        closeBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        shareBtn.setOnClickListener {
            if (!imagePath.isNullOrBlank()) {
                disposables.add(
                        wxShareApi.shareImage(imagePath!!)
                                .subscribe({
                                    KLog.info("ShareMaterialDialogFragment", "shareImage2Moments:" + it)
                                }, {
                                    KLog.error("ShareMaterialDialogFragment", "shareImage2Moments", it)

                                })
                )
                // Both reports are sent at click time, before the share result arrives, whether or
                // not the share succeeds.
                StatisticsReporter.report("ev_click_friends_group", mapOf("spuId" to spuId.toString()))
                ARouter.getInstance().navigation(IShareReportService::class.java).shareGoodsReport(spuId)
            } else {
                context?.openWx()
            }
            // The dialog closes right after the share subscription starts; the share result is
            // only logged.
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
