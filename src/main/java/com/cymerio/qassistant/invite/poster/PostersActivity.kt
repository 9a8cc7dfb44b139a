/*
 * Shows the user's invite posters in a horizontal, card-scaled carousel along with their invite
 * code. PosterViewModel supplies three LiveData streams: posters filling the adapter, the code
 * list filling the code views, and share success closing the progress dialog. The user can copy
 * the code, share a link or poster of the currently centred card through shareAppLinkToWx or
 * sharePosterToWx, or open the invite code screen. Posters are loaded at the end of bindViewModel
 * under a loading view that the poster observer hides.
 */
package com.cymerio.qassistant.invite.poster

import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.qassistant.R
import com.cymerio.qassistant.invite.poster.adapter.PosterAdapter
import com.cymerio.qassistant.invite.poster.viewmodel.PosterViewModel
import com.cymerio.qassistant.widget.gallery.CardScaleHelper
import com.cymerio.widget.toast.toast

import kotlinx.android.synthetic.main.activity_posters.*

@Route(path = "/invite/posters")
class PostersActivity : BaseActivity() {
    private lateinit var mAdapter: PosterAdapter
    private lateinit var mViewModel: PosterViewModel

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int = R.layout.activity_posters

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        // findViews reads mAdapter, so initData has to run before it.
        mAdapter = PosterAdapter()
    }

    override fun findViews() {
        super.findViews()
        bindViewModel()

        posterRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        posterRv.adapter = mAdapter
        // The same helper is given to the adapter and attached to the RecyclerView, so both use
        // one scaling state for the current card.
        val mCardScaleHelper = CardScaleHelper()
        mAdapter.setScaleHelper(mCardScaleHelper)
        mCardScaleHelper.attachToRecyclerView(posterRv)

        copyBtn.setOnClickListener {
            // A blank code copies nothing and shows no toast.
            if (inviteCodeTv.text.isNotBlank()) {
                ClipboardManagerUtil.copyToClipboard(
                    this,
                    inviteCodeTv.text.toString()
                )
                toast(this, R.string.invite_poster_copy_success)
            }
        }

        shareLinkTv.setOnClickListener {
            // Both share actions run only once at least one poster is loaded, so getCurrentPoster
            // is only asked for when the adapter has items.
            if (mAdapter.itemCount > 0) {
                mViewModel.shareAppLinkToWx(mAdapter.getCurrentPoster())
            }
        }

        sharePosterTv.setOnClickListener {
            if (mAdapter.itemCount > 0) {
                mViewModel.sharePosterToWx(this, mAdapter.getCurrentPoster())
                // The progress dialog is dismissed by the share-success observer.
                showProgressDialog()
            }
        }

        inviteLimitTv.setOnClickListener {
            ARouter.getInstance().build("/code/myInviteCode").navigation()
        }
    }

    private fun bindViewModel() {
        mViewModel =
                ViewModelProviders.of(this).get(PosterViewModel::class.java)
        mViewModel.getPosterListLive().observe(this, Observer {
            // A null list leaves the adapter unchanged but still hides the loading view.
            it?.let { mAdapter.setData(it) }
            hideLoading()
        })
        mViewModel.getCodeListLive().observe(this, Observer {
            it ?: return@Observer
            // Only the last code is shown: for the list ["A1", "B2"], B2 appears. If the list is
            // empty or its last code is blank, the code views keep their layout state and
            // noInviteCodeTv stays visible.
            val inviteCode = it.lastOrNull()
            if (inviteCode != null && inviteCode.isNotBlank()) {
                inviteCodeTv.visibility = View.VISIBLE
                copyBtn.visibility = View.VISIBLE
                noInviteCodeTv.visibility = View.GONE
                inviteCodeTv.text = inviteCode
            }
        })
        mViewModel.getShareSuccessLive().observe(this, Observer {
            dismissProgressDialog()
        })
        mViewModel.loadPosters()
        // The loading view is shown right after the request and removed by the poster observer,
        // even when that observer receives null.
        showLoading()
    }
}
