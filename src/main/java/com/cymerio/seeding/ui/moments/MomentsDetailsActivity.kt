/*
 * Shows the moments of one timeline as a horizontal pager with one moment per page, and lets the
 * user approve, reject and edit the goods, pictures and text of the moment on screen. The view
 * model loads and changes the data, and it reports back through live data observed in
 * bindViewModel. Most of those observers close the progress dialog and set reloadNeeded. The
 * shared position field decides which moment currentMoments returns, so every button and callback
 * acts on the page last passed to updatePosition. The adapter built in initData must exist before
 * findViews or bindViewModel touch it.
 */
package com.cymerio.seeding.ui.moments

import android.content.DialogInterface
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
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.adapter.MomentsDetailsAdapter
import com.cymerio.seeding.ui.moments.adapter.OnClickMomentsListener
import com.cymerio.seeding.ui.moments.dialog.OnUpdateUserListener
import com.cymerio.seeding.ui.moments.dialog.UserDialogFragment
import com.cymerio.seeding.ui.moments.dialog.UserListDialogFragment
import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.viewmodel.MomentsDetailsViewModel
import com.cymerio.seeding.ui.sendassitant.ArticleGoodsListDialog
import com.cymerio.seeding.ui.sendassitant.OnGoodsChangedListener
import com.cymerio.seeding.ui.time.formatTimelineTitle
import com.cymerio.seeding.ui.time.parseTimeMillis
import com.cymerio.ui.dialog.ProgressDialog
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_moments_details.*

@Route(path = "/moments/list")
class MomentsDetailsActivity : BaseActivity(), OnGoodsChangedListener, OnUpdateUserListener {
    // Filled from the "time" extra. It is the title, the base time for the adapter, the key for
    // loading the list, and the key that timeline counts are matched against.
    @Autowired(name = "time")
    @JvmField
    var timeLine: String? = String.empty

    // Only the value "web" makes finish send the reload intent.
    @Autowired(name = "from")
    @JvmField
    var sourceFrom: String? = String.empty

    private lateinit var viewModel: MomentsDetailsViewModel
    private lateinit var adapter: MomentsDetailsAdapter

    private var articleGoodsDialog: ArticleGoodsListDialog? = null
    private var userListDialog: UserListDialogFragment? = null
    // Index of the snapped page. It may equal the item count, which means the page after the last
    // moment, where the finish layout is shown.
    private var position = 0
    private var progressDialog: ProgressDialog? = null
    // Looked up once, when the activity is constructed. It is used to gate the goods and article
    // editing buttons on WeChat authorization.
    private val cloudWxService: ICloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)
    // Set by every edit-result observer and read once, when the activity finishes.
    private var reloadNeeded = false
    // Set only by the approve and reject buttons. It makes the next blank progress message start
    // the task tip timer exactly once.
    private var loading = false

    // Can be null, and every caller checks for that before acting on a moment.
    private val currentMoments: MomentsDetails?
        get() = adapter.getItem(position)

    private fun setupRecyclerView() {
        recyclerView.adapter = adapter
        val layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        // The snap helper makes each fling settle on a single page. When scrolling goes idle, the
        // snapped view's adapter position becomes the current position.
        val helper = PagerSnapHelper()
        helper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val view = helper.findSnapView(layoutManager)
                    if (view != null) {
                        updatePosition(layoutManager.getPosition(view))
                    }
                }
            }
        })
    }

    // Shown after an edit leaves the current moment with no goods images, and any open goods
    // dialog is closed first. The positive button reuses request 15, so its result goes through
    // onActivityResult to the view model. The negative button rejects the moment unless it is
    // already rejected, and it does not set loading.
    private fun showRemovedGoodsDialog() {
        articleGoodsDialog?.dismissAllowingStateLoss()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.assistant_removed_all_goods_title)
        builder.setMessage(R.string.assistant_removed_all_goods_msg)
        builder.setPositiveButton(R.string.assistant_removed_all_goods_ok, object : OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                ARouter.getInstance().build("/assistant/searchgoods").navigation(this@MomentsDetailsActivity, 15)
            }
        })
        builder.setNegativeButton(R.string.assistant_removed_all_goods_cancel, object : OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val details = currentMoments
                if (details != null && !details.isReject()) {
                    viewModel.rejectMoments(details.id)
                }
            }
        })
        builder.show()
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(MomentsDetailsViewModel::class.java)
        // Calling updatePosition again after new data keeps the counter and button states in step
        // with the list at the same index.
        viewModel.momentsListLive.observe(this, Observer<List<MomentsDetails>> { list ->
            adapter.setData(list)
            updatePosition(position)
            emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        })
        // A pending index moves the pager without a user scroll, so the position is updated by
        // hand here.
        viewModel.pendingIndexLive.observe(this, Observer<Int> { integer ->
            if (integer != null) {
                recyclerView.scrollToPosition(integer)
                updatePosition(integer)
            }
        })
        viewModel.addGoodsStateLive.observe(this, Observer { ret ->
                dismissProgressDialog()
                reloadNeeded = true
            })
        // After a goods removal, a moment left without goods images offers a new search or
        // rejection; otherwise a success toast is shown.
        viewModel.goodsRemoveStateLive.observe(this, Observer<Boolean> { ret ->
            dismissProgressDialog()
            val details = currentMoments
            if (details != null && details.getGoodsImageCount() == 0) {
                showRemovedGoodsDialog()
            } else {
                toast(this, R.string.assistant_delete_goods_success)
            }
            reloadNeeded = true
        })
        viewModel.picturesUpdateStateLive.observe(this, Observer<Boolean> { ret ->
            dismissProgressDialog()
            val details = currentMoments
            if (details != null && details.getGoodsImageCount() == 0) {
                showRemovedGoodsDialog()
            }
            reloadNeeded = true
        })
        viewModel.textUpdateStateLive.observe(this, Observer<Boolean> { ret ->
                dismissProgressDialog()
                reloadNeeded = true
            })
        // A blank message closes the dialog. The tip timer starts only when the blank message
        // follows an approve or reject started by the buttons.
        viewModel.progressMessageLive.observe(this, Observer<String> { message ->
                if (message.isNullOrBlank()) {
                    if (loading) {
                        loading = false
                        ARouter.getInstance().navigation(ITaskTipServer::class.java)
                            .startTipTimer()
                    }
                    dismissProgressDialog()
                } else {
                    showProgressDialog(message)
                }
            })
        // Counts for other timelines are ignored. The footer shows only the count and next value
        // for this screen's timeLine.
        viewModel.timelineCountLive.observe(this, Observer { pair ->
            if (pair != null && pair.first == timeLine) {
                adapter.setFooterInfo(pair.second.count, pair.second.next)
            }
        })
        viewModel.errorLive.observe(this, Observer { ex ->
            dismissProgressDialog()
            ex.showErrorMsg(R.string.server_data_error)
        })
        // The dialog stays up until the view model sends a blank progress message or an error. If
        // timeLine is null, no load starts.
        showProgressDialog(getString(R.string.common_loading_txt))
        timeLine?.let { value ->
            viewModel.loadMomentsList(value)
        }
    }

    // Starts an activity for the reload action only when opened from the web and something was
    // edited here.
    private fun reloadWebIfNeeded() {
        if (sourceFrom == "web" && reloadNeeded) {
            startActivity(Intent("com.cymerio.jsbridge.action.RELOAD"))
        }
    }

    // The reload check runs after super.finish, so it also runs when onTagClick finishes this
    // screen.
    override fun finish() {
        super.finish()
        reloadWebIfNeeded()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 11 belongs to the user list dialog
        if (requestCode == 11) {
            userListDialog?.onActivityResult(requestCode, resultCode, data)
        } else {
            val details = currentMoments
            if (details != null) {
                viewModel.onActivityResult(details, requestCode, resultCode, data)
            } else {
                toast(this, R.string.hold_on_please)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViewModel()
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        articleGoodsDialog?.dismissAllowingStateLoss()
        userListDialog?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    override fun findViews() {
        setupRecyclerView()
        // The buttons do nothing if the moment already has the target state.
        approveBtn.setOnClickListener {
            val details = currentMoments
            if (details != null && !details.isApprove()) {
                loading = true
                viewModel.approveMoments(details.id)
            }
        }
        rejectBtn.setOnClickListener {
            val details = currentMoments
            if (details != null && !details.isReject()) {
                loading = true
                viewModel.rejectMoments(details.id)
            }
        }
        changeGoodsBtn.setOnClickListener {
            if (currentMoments == null) {
                return@setOnClickListener
            }
            // If handleWxAuth returns false, the click stops here.
            if (!cloudWxService.handleWxAuth(this)) {
                return@setOnClickListener
            }
            ARouter.getInstance().build("/assistant/searchgoods").navigation(this, 15)
        }
        changeArticleBtn.setOnClickListener {
            if (currentMoments == null) {
                return@setOnClickListener
            }
            if (!cloudWxService.handleWxAuth(this)) {
                return@setOnClickListener
            }
            // Only a moment with at most one goods item can change its article. The first goods
            // item's spuId opens the article list under request 16.
            if ((currentMoments?.getGoodsCount() ?: 0) > 1) {
                toast(this, R.string.multiple_goods_not_support)
                return@setOnClickListener
            }
            currentMoments?.getSeedingGoodsList()?.firstOrNull()?.let { goods ->
                ARouter.getInstance().build("/seeding/articles")
                    .withString("actionTitle", getString(R.string.assistant_articles_title))
                    .withBoolean("isEditable", true)
                    .withString("spuId", goods.getSpuId().toString())
                    .navigation(this, 16)
            }
        }
        rechkBtn.setOnClickListener {
            recyclerView.scrollToPosition(0)
            updatePosition(0)
        }
        addMoments.setOnClickListener {
            ARouter.getInstance().build("/assistant/create").navigation()
        }
    }

    override fun getLayoutId(): Int {
        // Injection happens here, so the @Autowired fields keep their defaults until the base
        // class asks for the layout.
        ARouter.getInstance().inject(this)
        return R.layout.activity_moments_details
    }

    override fun getDefaultBarFlags(): Int = 192

    override fun initActionBar() {
        super.initActionBar()
        timeLine?.let { value ->
            getAppActionBar()?.setTitle(value.formatTimelineTitle())
        }
    }

    override fun initData() {
        super.initData()
        // A null timeLine gives a base time of 0.
        val base = timeLine?.parseTimeMillis() ?: 0L
        adapter = MomentsDetailsAdapter(base).apply {
            setListener(object : OnClickMomentsListener {
                override fun onImageClick(moments: MomentsDetails, index: Int) {
                    // Index -1 is the add slot. It asks for 8 minus the current image count, so a
                    // moment with 3 images asks for 5 more.
                    if (index == -1) {
                        viewModel.addGoodsPictures(moments, 8 - moments.getGoodsImageCount())
                    } else {
                        // The goods list is copied into an ArrayList for the parcelable extra. The
                        // result comes back as request 12.
                        ARouter.getInstance().build("/seeding/pictures")
                            .withParcelableArrayList(
                                "localList",
                                ArrayList<SeedingGoods>(moments.getSeedingGoodsList())
                            )
                            .withInt("position", index)
                            .withBoolean("editable", moments.isEditable())
                            .navigation(this@MomentsDetailsActivity, 12)
                    }
                }

                override fun onDetailsLongClick(moments: MomentsDetails) {
                    // Only goods with spuExtra go into the dialog, which is given request codes 13
                    // and 16. The dialog is kept so onDestroy can dismiss it.
                    val goods = moments.getSeedingGoodsList().filter { it.spuExtra != null }
                    articleGoodsDialog = ArticleGoodsListDialog.newInstance(goods, 13, 16, moments.isEditable())
                    articleGoodsDialog?.show(supportFragmentManager, "goods")
                }

                override fun onDetailsClick(moments: MomentsDetails) {
                    // Kept so request 11 results and onDestroy can reach it.
                    userListDialog = UserListDialogFragment.newInstance(moments.id, moments.isEditable())
                    userListDialog?.show(supportFragmentManager, "users")
                }

                override fun onLinkClick(moments: MomentsDetails, text: String) {
                    viewModel.updateMomentsText(moments, text)
                }

                override fun onAuthorClick(author: Author) {
                    UserDialogFragment.newInstance(author).show(supportFragmentManager, "user")
                }

                // Opens this same route for another time and closes the current one. Nothing
                // happens while timeLine is null.
                override fun onTagClick(nextTime: String) {
                    timeLine?.let {
                        ARouter.getInstance().build("/moments/list")
                            .withString("time", nextTime)
                            .navigation()
                        finish()
                    }
                }

                override fun onPublishClick() {
                    recyclerView.scrollToPosition(0)
                    updatePosition(0)
                }
            })
        }
    }

    // Removes the goods at the given index from the current moment, passing the index as a string.
    override fun onGoodsChanged(index: Int) {
        val details = currentMoments
        if (details != null) {
            showProgressDialog("删除中..")
            viewModel.removeGoods(details, index.toString())
        } else {
            toast(this, R.string.hold_on_please)
        }
    }

    // Negative indexes are ignored. Emptiness is judged by the adapter's item count, while the
    // counter uses the items list size.
    private fun updatePosition(index: Int) {
        if (index < 0) {
            return
        }
        // With no items, both layouts are hidden and position is left unchanged.
        if (adapter.itemCount == 0) {
            momentsActionLayout.visibility = View.GONE
            finishActionLayout.visibility = View.GONE
            return
        }
        position = index
        // On the page past the last moment, the counter shows index rather than index + 1, so 5
        // moments show 5 and 5 there. On index 2 of 5 they show 3 and 5.
        if (index == adapter.items.size) {
            positionTv.text = getString(
                R.string.moments_count_format,
                index,
                adapter.items.size
            )
            momentsActionLayout.visibility = View.GONE
            finishActionLayout.visibility = View.VISIBLE
        } else {
            positionTv.text = getString(
                R.string.moments_count_format,
                index + 1,
                adapter.items.size
            )
            momentsActionLayout.visibility = View.VISIBLE
            finishActionLayout.visibility = View.GONE
            val details = currentMoments
            val isEditable = details != null && details.isEditable()
            changeArticleBtn.isEnabled = isEditable
            changeGoodsBtn.isEnabled = isEditable
            // A publishable moment disables only the button matching its current state. A moment
            // that cannot be published has both buttons disabled.
            if (details != null && details.canPublished()) {
                if (details.isApprove()) {
                    approveBtn.isEnabled = false
                    rejectBtn?.isEnabled = true
                } else if (details.isReject()) {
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

    // After the title changes, the timeline count is reloaded, and the footer refreshes through
    // timelineCountLive.
    override fun onUserInfoUpdated(momentsId: String, userTitle: String) {
        viewModel.updateMomentsTitle(momentsId, userTitle)
        timeLine?.let { value ->
            viewModel.loadTimelineUserCount(value)
        }
    }

    companion object
}
