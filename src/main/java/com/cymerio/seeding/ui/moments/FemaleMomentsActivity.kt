/*
 * Shows moments in a horizontal list that pages one item at a time and lets the user send the
 * visible moment to tagged users. On creation, the view model's lists, counts and errors are
 * observed, and loadMoments runs behind a progress dialog. currentPosition follows the page that
 * the list snaps to, and it picks the moment that the publish button and tag-user updates act on.
 * Adapter callbacks open the author, goods, tag-user and picture screens, and results for request
 * code 11 go to the tag-user dialog.
 */
package com.cymerio.seeding.ui.moments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.moments.adapter.MomentsDetailsAdapter
import com.cymerio.seeding.ui.moments.adapter.OnClickMomentsListener
import com.cymerio.seeding.ui.moments.dialog.FemaleUserDialogFragment
import com.cymerio.seeding.ui.moments.dialog.OnUpdateUsersListener
import com.cymerio.seeding.ui.moments.dialog.UserDialogFragment
import com.cymerio.seeding.ui.moments.model.Author
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.viewmodel.FemaleMomentsViewModel
import com.cymerio.seeding.ui.sendassitant.ArticleGoodsListDialog
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.ui.dialog.ProgressDialog
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_female_moments_details.*

@Route(path = "/moments/female")
class FemaleMomentsActivity : BaseActivity(), OnUpdateUsersListener {

    // Created in initViewModel; the adapter observers and button handlers rely on it.
    private lateinit var mViewModel: FemaleMomentsViewModel
    private lateinit var mAdapter: MomentsDetailsAdapter
    private val cloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)
    private var articleGoodsDialog:ArticleGoodsListDialog? = null
    private var femaleUserDialog: FemaleUserDialogFragment? = null

    // Index of the snapped page; starts at 0 and only changes through updatePosition.
    private var currentPosition = 0
    private var progressDialog6: ProgressDialog? = null

    override fun getLayoutId(): Int {
        ARouter.getInstance().inject(this)
        return R.layout.activity_female_moments_details
    }

    override fun initData() {
        super.initData()
        val adapter = MomentsDetailsAdapter()
        adapter.setListener(object : OnClickMomentsListener {
            override fun onLinkClick(moments: MomentsDetails, text: String) {

            }

            override fun onAuthorClick(author: Author) {
                UserDialogFragment.newInstance(author).show(supportFragmentManager, "user")
            }

            override fun onDetailsLongClick(moments: MomentsDetails) {
                // Only goods that have a non-null spuExtra are passed to the goods dialog.
                val list =
                    moments.getSeedingGoodsList().filterTo(arrayListOf()) { it.spuExtra != null }
                articleGoodsDialog = ArticleGoodsListDialog.newInstance(list, 0, 0, false)
                articleGoodsDialog?.show(supportFragmentManager, "goods")
            }

            override fun onDetailsClick(moments: MomentsDetails) {
                // Kept in a field so that onActivityResult can forward results to it and onDestroy
                // can dismiss it.
                femaleUserDialog = FemaleUserDialogFragment.newInstance(mViewModel.getTagUsersMap(moments))
                femaleUserDialog?.show(supportFragmentManager, "users")
            }

            override fun onImageClick(moments: MomentsDetails, position: Int) {
                // Negative positions are ignored, so no picture screen opens.
                if (position >= 0) {
                    ARouter.getInstance().build("/seeding/pictures")
                            .withParcelableArrayList("localList", ArrayList(moments.getSeedingGoodsList()))
                            .withInt("position", position).withBoolean("editable", false).navigation()
                }
            }

            override fun onPublishClick() {
            }

            override fun onTagClick(nextTime: String) {
            }
        })
        mAdapter = adapter
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        // A horizontal layout with PagerSnapHelper shows one moment per page.
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val helper = PagerSnapHelper()
        helper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                // When scrolling comes to rest, the snapped view's adapter position becomes
                // currentPosition.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val currentView: View? = helper.findSnapView(layoutManager)
                    currentView?.also { curView ->
                        updatePosition(layoutManager.getPosition(curView))
                    }
                }
            }
        })
    }

    private fun getCurrentDetails(): MomentsDetails? {
        return mAdapter.getItem(currentPosition)
    }

    // mAdapter must already be set by initData, because every observer here uses it.
    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(FemaleMomentsViewModel::class.java)
        mViewModel.momentsList.observe(this, Observer { list ->
            list?.also {
                // After new data arrives, currentPosition is applied again so the counter label
                // shows the new item count.
                mAdapter.setData(it)
                updatePosition(currentPosition)
                emptyView.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
            // Runs even when the list is null, so the progress dialog always closes after a
            // delivery.
            dismissProgressDialog()
        })
        mViewModel.count.observe(this, Observer { pair ->
            pair?.second?.also {
                mAdapter.setFooterInfo(it.count, it.next)
            }
        })
        mViewModel.error.observe(this, Observer {
            dismissProgressDialog()
            if (it != null) {
                // The Wx service handles the error first; if it returns true, the generic message
                // is skipped.
                if (cloudWxService.handleWxError(this, it)) return@Observer
                it.showErrorMsg(R.string.server_data_error)
            } else {
                // A null value on the error stream shows the growing-task tip instead of an error.
                ARouter.getInstance().navigation(ITaskTipServer::class.java)
                        .showTipMessage(this, getString(R.string.growing_task_two_title))
            }
        })
        // The dialog shown here is closed by the momentsList or error observer.
        showProgressDialog(getString(R.string.common_loading_txt))
        mViewModel.loadMoments()
    }

    // Returns early for negative positions or an empty adapter, so the label never reads like
    // "1/0". For example, position 2 with 5 items passes 3 and 5 to the format.
    private fun updatePosition(position: Int) {
        if (position < 0) return
        if (mAdapter.itemCount == 0) return
        currentPosition = position
        positionTv.text = getString(R.string.moments_count_format, position + 1, mAdapter.itemCount)
    }

    override fun finish() {
        super.finish()
        // Every finish also navigates to the /app/main route.
        ARouter.getInstance().build("/app/main").navigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            femaleUserDialog?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    // Dialogs are dismissed with state loss allowed, because this can run after the instance state
    // has been saved.
    override fun onDestroy() {
        progressDialog6?.dismiss()
        articleGoodsDialog?.dismissAllowingStateLoss()
        femaleUserDialog?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    override fun afterCreate() {
        setupRecyclerView()
        publishBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Repeated fast taps are dropped.
                if (ClickUtils.isFastClick()) {
                    return
                }
                val details = getCurrentDetails()
                if (details != null) {
                    showProgressDialog(getString(R.string.common_loading_txt))
                    // Sends the current moment together with the tag user ids stored for its id;
                    // the progress dialog then waits for an observer to close it.
                    mViewModel.sendToFemale(details, mViewModel.getTagUserIds(details.id))
                } else {
                    // If currentPosition has no moment, nothing is sent and only a warning is
                    // logged.
                    KLog.warn(TAG, "save publish cache")
                }
            }
        })
        nextBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // On the last page a toast is shown; otherwise the list scrolls one page ahead.
                if (currentPosition == mAdapter.itemCount - 1) {
                    toast("已经到头了")
                } else {
                    recyclerView.smoothScrollToPosition(currentPosition + 1)
                    // currentPosition itself changes only after the scroll listener sees the new
                    // page settle.
                    positionTv.text = getString(R.string.moments_count_format, currentPosition + 1, mAdapter.itemCount)
                }
            }
        })
    }

    override fun getDefaultBarFlags(): Int = 192

    companion object {
        private const val TAG = "FemaleMomentsActivity"
    }

    override fun onUsersUpdated(userList: List<TagUsers>) {
        // Uses "0" as the moment id when no moment is at currentPosition.
        val momentsId = getCurrentDetails()?.id ?: "0"
        mViewModel.updateUserTags(momentsId, userList)
    }
}
