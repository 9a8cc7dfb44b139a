/*
 * Shows the moments of one timeline as a horizontal pager, one item per page, and lets the user
 * approve, reject or edit the item currently snapped into view. The activity holds the adapter and
 * the current index, and updatePosition is the only place that changes that index and sets the
 * action bars and buttons from the item's state. User actions go to MomentsDetailsViewModel, and
 * its LiveData results return through observeViewModel, which hides the loading dialog and sets
 * reloadNeeded. Routing extras are injected in getLayoutId, and timeLine is read from that point
 * on.
 */
package com.cymerio.qassistant.ui.moments

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.context.showToast
import com.cymerio.framework.dialog.AlertDialog
import com.cymerio.framework.lang.empty
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.qassistant.R
import com.cymerio.qassistant.time.getServerTimestamp
import com.cymerio.qassistant.time.getTimelineTitle
import com.cymerio.qassistant.ui.moments.adapter.MomentsDetailsAdapter
import com.cymerio.qassistant.ui.moments.adapter.OnClickMomentsListener
import com.cymerio.qassistant.ui.moments.dialog.OnUpdateUserListener
import com.cymerio.qassistant.ui.moments.dialog.UserDialogFragment
import com.cymerio.qassistant.ui.moments.dialog.UserListDialogFragment
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.qassistant.ui.moments.model.MomentsDetails
import com.cymerio.qassistant.ui.moments.viewmodel.MomentsDetailsViewModel
import com.cymerio.qassistant.ui.sendassitant.ArticleGoodsListDialog
import com.cymerio.qassistant.ui.sendassitant.OnGoodsChangedListener
import com.cymerio.ui.dialog.ProgressDialog

import kotlinx.android.synthetic.main.activity_moments_details.*

@Route(path = "/moments/list")
class MomentsDetailsActivity : BaseActivity(), OnGoodsChangedListener, OnUpdateUserListener {

    companion object

    // Lateinit, assigned in observeViewModel; any adapter callback or button that reaches it
    // earlier throws.
    private lateinit var mViewModel: MomentsDetailsViewModel
    private lateinit var mAdapter: MomentsDetailsAdapter
    // Kept so onDestroy and showDeleteDialog can reach the open dialog.
    private var goodsDialog: ArticleGoodsListDialog? = null
    // Also receives results for request code 11, which onActivityResult forwards to it.
    private var userDialog: UserListDialogFragment? = null
    // Index of the snapped item; only updatePosition writes it, and only when the adapter is
    // non-empty.
    private var position = 0
    private var progressDialog: ProgressDialog? = null
    // Set after each successful edit signal; read only by sendReloadBroadcast.
    private var reloadNeeded = false
    // Set only when approve or reject starts from the buttons; the next blank loading message
    // clears it and triggers one task-tip check.
    private var actionPending = false
    // Resolved once, when the activity is constructed.
    private val cloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    // Route extra used as the bar title, as the adapter's server timestamp, as the load key, and
    // to filter momentsCount results.
    @Autowired(name = "time")
    @JvmField
    var timeLine: String? = String.empty()

    // Only the value "web" changes behaviour, in sendReloadBroadcast.
    @Autowired(name = "from")
    @JvmField
    var sourceFrom: String? = String.empty()

    override fun getWindowFlags() = 192

    // The reload intent is started after super.finish, so every exit path, including onUrlClick,
    // can trigger it.
    override fun finish() {
        super.finish()
        sendReloadBroadcast()
    }

    override fun initActionBar() {
        super.initActionBar()
        timeLine?.let {
            getAppActionBar()?.setTitle(getTimelineTitle(it))
        }
    }

    override fun initData() {
        super.initData()
        // A null timeLine gives the adapter a timestamp of 0L.
        mAdapter = MomentsDetailsAdapter(timeLine?.getServerTimestamp() ?: 0L).apply {
            setListener(object : OnClickMomentsListener {
                override fun onDetailsClick(moments: MomentsDetails) {
                    // Goods without goodsInfo are dropped before the dialog is built.
                    val goodsList = ArrayList<SeedingGoods>()
                    for (goods in moments.getSeedingGoodsList()) {
                        if (goods.goodsInfo != null) {
                            goodsList.add(goods)
                        }
                    }
                    goodsDialog = ArticleGoodsListDialog.newInstance(
                            goodsList,
                            13,
                            16,
                            moments.isEditable()
                    )
                    goodsDialog?.show(supportFragmentManager, "goods")
                }

                override fun onDetailsLongClick(moments: MomentsDetails) {
                    userDialog =
                            UserListDialogFragment.newInstance(moments.id, moments.isEditable())
                    userDialog?.show(supportFragmentManager, "users")
                }

                override fun onDetailsItemClick(moments: MomentsDetails, index: Int) {
                    // Index -1 asks to add pictures, up to 8 images in total, so an item with 3
                    // images may add at most 5.
                    if (index == -1) {
                        mViewModel.addPictures(moments, 8 - moments.getGoodsImageCount())
                    } else {
                        // Other indices open the picture viewer with the full goods list,
                        // including goods whose goodsInfo is null; the result returns through
                        // onActivityResult to the view model.
                        ARouter.getInstance().build("/seeding/pictures")
                                .withParcelableArrayList(
                                        "localList",
                                        ArrayList(moments.getSeedingGoodsList())
                                )
                                .withInt("position", index)
                                .withBoolean("editable", moments.isEditable())
                                .navigation(this@MomentsDetailsActivity,
                                        12
                                )
                    }
                }

                override fun onDetailsTextClick(moments: MomentsDetails, text: String) {
                    mViewModel.updateText(moments, text)
                }

                override fun onAuthorClick(author: Author) {
                    UserDialogFragment.newInstance(author).show(supportFragmentManager, "user")
                }

                // Opens a new instance of this same route for nextTime and closes this one; when
                // timeLine is null, nothing happens.
                override fun onUrlClick(nextTime: String) {
                    timeLine?.apply {
                        ARouter.getInstance().build("/moments/list")
                                .withString("time", nextTime)
                                .navigation()
                        finish()
                    }
                }

                override fun onActionClick() {
                    recyclerView.h(0)
                    updatePosition(0)
                }
            })
        }
    }

    // Code 11 belongs to the user list dialog; every other result is applied to the current item,
    // and if there is none it is dropped after a toast.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 11) {
            userDialog?.onActivityResult(requestCode, resultCode, intent)
            return
        }
        val current = getCurrentMoments()
        if (current != null) {
            mViewModel.handleActivityResult(current, requestCode, resultCode, intent)
        } else {
            showToast(R.string.cannot_get_moments)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    // Dialogs are released before super.onDestroy, while the fragment manager is still usable.
    override fun onDestroy() {
        progressDialog?.dismiss()
        goodsDialog?.h()
        userDialog?.h()
        super.onDestroy()
    }

    // A horizontal LinearLayoutManager plus PagerSnapHelper shows one item per page; when
    // scrolling settles (state 0, idle), the snapped view's adapter position becomes current, and
    // if no view is snapped the position stays as it was.
    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.a(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == 0) {
                    val view = snapHelper.findSnapView(linearLayoutManager)
                    view?.apply {
                        updatePosition(linearLayoutManager.m(this))
                    }
                }
            }
        })
    }

    // Callers treat a null result as having no current item and skip their action.
    private fun getCurrentMoments(): MomentsDetails? {
        return mAdapter.getDetails(position)
    }

    // The positive button goes to goods search (code 15); the negative one rejects the current
    // item unless it is already rejected, and this path leaves actionPending unset, so no task tip
    // follows.
    private fun showDeleteDialog() {
        goodsDialog?.h()
        AlertDialog.Builder(this).apply {
            setTitle(R.string.delete_title)
            setMessage(R.string.delete_msg)
            setPositiveButton(R.string.delete_add_goods) { _, _ ->
                ARouter.getInstance().build("/assistant/searchgoods")
                        .navigation(this@MomentsDetailsActivity, 15)
            }
            setNegativeButton(R.string.delete) { _, _ ->
                getCurrentMoments()?.apply {
                    if (!isReject) {
                        mViewModel.reject(id)
                    }
                }
            }
            show()
        }
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this).get(MomentsDetailsViewModel::class.java)
        // Reapplying the old index after a data swap refreshes labels and button states for the
        // new data; the empty view shows only for an empty list.
        mViewModel.momentsList.observe(this, Observer { details ->
            mAdapter.replaceDetails(details)
            updatePosition(position)
            emptyView.visibility = if (details.isEmpty()) View.VISIBLE else View.GONE
        })
        // A null index is ignored.
        mViewModel.scrollPosition.observe(this, Observer { index ->
            if (index != null) {
                recyclerView.h(index)
                updatePosition(index)
            }
        })
        mViewModel.articleChanged.observe(this, Observer {
            hideLoading()
            reloadNeeded = true
        })
        // When the current item has no images left after a deletion, the delete dialog is offered;
        // otherwise a conversion failure toast is shown. Either way a reload is marked.
        mViewModel.goodsDeleted.observe(this, Observer {
            hideLoading()
            val moments = getCurrentMoments()
            if (moments != null && moments.getGoodsImageCount() == 0) {
                showDeleteDialog()
            } else {
                showToast(R.string.conversion_failed)
            }
            reloadNeeded = true
        })

        // Unlike goodsDeleted, no toast is shown when images remain.
        mViewModel.picturesChanged.observe(this, Observer {
            hideLoading()
            val moments = getCurrentMoments()
            if (moments != null && moments.getGoodsImageCount() == 0) {
                showDeleteDialog()
            }
            reloadNeeded = true
        })
        mViewModel.textUpdated.observe(this, Observer {
            hideLoading()
            reloadNeeded = true
        })
        // A non-blank message shows loading; null or blank hides it, and ends a pending approve or
        // reject with one task-tip check.
        mViewModel.loadingMessage.observe(this, Observer {
            if (!it.isNullOrBlank()) {
                showLoading(it)
            } else {
                if (actionPending) {
                    actionPending = false
                    ARouter.getInstance().navigation(ITaskTipServer::class.java).checkTaskTip()
                }
                hideLoading()
            }
        })
        // Pairs whose first value differs from timeLine are ignored, so counts for another
        // timeline never reach the adapter.
        mViewModel.momentsCount.observe(this, Observer {
            it?.apply {
                if (this.first == timeLine) {
                    val c = second
                    mAdapter.setCountAndNextTime(c.count, c.next)
                }
            }
        })
        mViewModel.loadError.observe(this, Observer {
            hideLoading()
            it.showErrorMsg(R.string.load_data_fail)
        })
        // Loading is shown before the request; no request is made when timeLine is null.
        getString(R.string.common_loading_txt).apply { showLoading(this) }
        timeLine?.apply { mViewModel.loadMoments(this) }
    }

    private fun sendReloadBroadcast() {
        // Both conditions are needed: opened from the web and at least one edit recorded.
        if (sourceFrom == "web" && reloadNeeded) {
            startActivity(Intent("com.cymerio.jsbridge.action.RELOAD"))
        }
    }

    override fun findViews() {
        setupRecyclerView()
        approveBtn.setOnClickListener {
            getCurrentMoments()?.apply {
                if (!isApprove) {
                    actionPending = true
                    mViewModel.approve(id)
                }
            }
        }
        rejectBtn.setOnClickListener {
            getCurrentMoments()?.apply {
                if (!isReject) {
                    actionPending = true
                    mViewModel.reject(id)
                }
            }
        }
        changeGoodsBtn.setOnClickListener {
            // Both edit buttons need a current item and an available cloud service before
            // navigating.
            if (getCurrentMoments() == null) return@setOnClickListener
            if (!cloudWxService.checkAvailable(this)) return@setOnClickListener
            ARouter.getInstance().build("/assistant/searchgoods")
                    .navigation(this, 15)

        }
        changeArticleBtn.setOnClickListener {
            if (getCurrentMoments() == null) {
                return@setOnClickListener
            }
            if (!cloudWxService.checkAvailable(this)) {
                return@setOnClickListener
            }
            // Article change supports at most one goods; a missing count counts as 0. It uses the
            // first goods' spuId and returns with code 16.
            if ((getCurrentMoments()?.getGoodsCount() ?: 0) > 1) {
                showToast(R.string.multi_goods_unsupport_edit)
                return@setOnClickListener
            }
            getCurrentMoments()?.getSeedingGoodsList()?.firstOrNull()?.run {
                ARouter.getInstance().build("/seeding/articles").let {
                    it.withString("actionTitle", this@MomentsDetailsActivity.getString(R.string.send_this))
                    it.withBoolean("isEditable", true)
                    it.withString("spuId", spuId.toString())
                    it.navigation(this@MomentsDetailsActivity, 16)
                }
            }
        }
        rechkBtn.setOnClickListener {
            recyclerView.h(0)
            updatePosition(0)
        }
        addMoments.setOnClickListener {
            ARouter.getInstance().build("/assistant/create").navigation()
        }
    }

    override fun getLayoutId(): Int {
        // Autowired fields are injected before the layout is inflated
        ARouter.getInstance().inject(this)
        return R.layout.activity_moments_details
    }

    // Called from the goods dialog with a goods id; loading is shown before the delete, and
    // goodsDeleted later hides it.
    override fun onGoodsChanged(id: Int) {
        getCurrentMoments()?.apply {
            showLoading("删除中..")
            mViewModel.deleteGoods(this, id.toString())
        } ?: showToast(R.string.cannot_get_moments)
    }

    // Negative positions are ignored. An empty adapter hides both bars and leaves the stored index
    // unchanged.
    private fun updatePosition(position: Int) {
        if (position < 0) {
            return
        }
        if (mAdapter.itemCount == 0) {
            momentsActionLayout.visibility = View.GONE
            finishActionLayout.visibility = View.GONE
            return
        }
        this.position = position
        // The last adapter item is a finish page and is left out of the total: with 5 items,
        // indices 0 to 3 show "1" to "4" of 4, and index 4 shows the finish bar with (4, 4).
        if (position == mAdapter.itemCount - 1) {
            positionTv.text = getString(R.string.moments_top_title_fmt, position, mAdapter.itemCount - 1)
            momentsActionLayout.visibility = View.GONE
            finishActionLayout.visibility = View.VISIBLE
        } else {
            positionTv.text =
                    getString(R.string.moments_top_title_fmt, position + 1, mAdapter.itemCount - 1)
            momentsActionLayout.visibility = View.VISIBLE
            finishActionLayout.visibility = View.GONE
            val current = getCurrentMoments()
            // With no current item, both edit buttons are disabled.
            val editable = current?.isEditable() ?: false

            changeArticleBtn.isEnabled = editable
            changeGoodsBtn.isEnabled = editable
            // Unpublishable items disable both buttons; otherwise only the button for the state
            // already reached is disabled, and approved wins when both flags are set.
            if (current?.canPublished() == true) {
                if (current.isApprove) {
                    approveBtn.isEnabled = false
                    rejectBtn?.isEnabled = true
                } else if (current.isReject) {
                    rejectBtn?.isEnabled = false
                    approveBtn.isEnabled = true
                } else {
                    rejectBtn?.isEnabled = true
                    approveBtn.isEnabled = true
                }
            } else {
                rejectBtn.isEnabled = false
                approveBtn.isEnabled = false
            }
        }
    }

    // Saves the new user title, then reloads the current timeline if one is set.
    override fun onUserUpdated(momentsId: String, userTitle: String) {
        mViewModel.updateUser(momentsId, userTitle)
        timeLine?.apply {
            mViewModel.refresh(this)
        }
    }
}
