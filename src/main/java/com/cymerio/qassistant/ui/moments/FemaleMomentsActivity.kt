/*
 * Shows moment details from FemaleMomentsViewModel as a horizontal pager, one item per page, with
 * a counter label, a next button and a publish button that sends the current item to its selected
 * users. The position field is the shared cursor: it is set by the scroll listener when paging
 * stops and by the next button, and it is read by publish and onUpdateUsers to find the current
 * moment. The adapter's click listener opens goods, picture, author and user-picker screens. The
 * view model's LiveData streams feed the adapter, the counter and the publish outcome back into
 * the UI.
 */
package com.cymerio.qassistant.ui.moments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.context.toast
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.adapter.MomentsDetailsAdapter
import com.cymerio.qassistant.ui.moments.adapter.OnClickMomentsListener
import com.cymerio.qassistant.ui.moments.dialog.FemaleUserDialogFragment
import com.cymerio.qassistant.ui.moments.dialog.OnUpdateUsersListener
import com.cymerio.qassistant.ui.moments.dialog.UserDialogFragment
import com.cymerio.qassistant.ui.moments.model.Author
import com.cymerio.qassistant.ui.moments.model.MomentsDetails
import com.cymerio.qassistant.ui.moments.viewmodel.FemaleMomentsViewModel
import com.cymerio.qassistant.ui.sendassitant.ArticleGoodsListDialog
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers
import com.cymerio.qassistant.ui.wxauth.dialog.SendSampleSuccessDialog
import com.cymerio.ui.dialog.ProgressDialog

@Route(path = "/moments/female")
class FemaleMomentsActivity : BaseActivity(), OnUpdateUsersListener {
    /**
     * Resolved once when the activity is constructed; the publish observer uses it to try to
     * handle an error before the generic message is shown.
     */
    private val wxService = ARouter.getInstance().navigation(ICloudWxService::class.java)
    private lateinit var viewModel: FemaleMomentsViewModel
    private lateinit var adapter: MomentsDetailsAdapter

    override fun getPageFeatures(): Int = 192

    override fun getLayoutId(): Int {
        // Route injection runs as a side effect of supplying the layout id.
        ARouter.getInstance().inject(this)
        return 2131427363
    }

    override fun finish() {
        // Every finish call, including one made by back navigation, also opens the /app/main
        // route.
        super.finish()
        ARouter.getInstance().build("/app/main").navigation()
    }

    override fun initView() {
        setupRecyclerView()
        findViewById<TextView>(R.id.publishBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Repeated taps are dropped, so a burst of clicks cannot start several publish
                // calls.
                if (ClickUtils.isFastClick()) {
                    return
                }
                val details = getCurrentMoments()
                if (details != null) {
                    // The loading shown here is hidden by the getPublishResult observer.
                    showLoading(getString(R.string.common_loading_txt))
                    viewModel.publish(details, viewModel.getSelectedUsers(details.id))
                } else {
                    KLog.i("FemaleMomentsActivity", "save publish cache")
                }
            }
        })
        findViewById<TextView>(R.id.nextBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With an empty list, itemCount - 1 is -1, so the else branch runs; setPosition
                // then returns early on a zero item count, leaving position at 0.
                if (position == adapter.itemCount - 1) {
                    toast("\u5df2\u7ecf\u5230\u5934\u4e86")
                } else {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position + 1)
                    // setPosition is called here directly instead of waiting for the scroll
                    // listener, so the cursor and label change together with the jump.
                    setPosition(position + 1)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        adapter = MomentsDetailsAdapter().apply {
            setListener(object : OnClickMomentsListener {
                override fun onDetailsClick(moments: MomentsDetails) {
                    // Entries whose goods is null are filtered out before the list is handed to
                    // the dialog.
                    val goodsList = moments.seedingGoodsList.filterTo(ArrayList<SeedingGoods>()) {
                        it.goods != null
                    }
                    // Kept in a field so onDestroy can dismiss it.
                    goodsDialog = ArticleGoodsListDialog.newInstance(goodsList, 0, 0, false)
                    goodsDialog?.show(supportFragmentManager, "goods")
                }

                override fun onDetailsTextClick(moments: MomentsDetails, text: String) {
                }

                override fun onDetailsLongClick(moments: MomentsDetails) {
                    // The dialog is kept so onActivityResult can forward results to it; user edits
                    // come back through onUpdateUsers.
                    userDialog = FemaleUserDialogFragment.newInstance(viewModel.getTagUsers(moments))
                    userDialog?.show(supportFragmentManager, "users")
                }

                override fun onDetailsItemClick(moments: MomentsDetails, position: Int) {
                    // The index refers to the unfiltered seedingGoodsList, which is passed whole
                    // to the pictures screen in read-only mode.
                    if (position >= 0) {
                        ARouter.getInstance().build("/seeding/pictures")
                                .withParcelableArrayList("localList", ArrayList(moments.seedingGoodsList))
                                .withInt("position", position)
                                .withBoolean("editable", false)
                                .navigation()
                    }
                }

                override fun onAuthorClick(author: Author) {
                    UserDialogFragment.newInstance(author).show(supportFragmentManager, "user")
                }

                override fun onUrlClick(nextTime: String) {
                }

                override fun onActionClick() {
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 11 is forwarded to the user dialog.
        if (requestCode == 11) {
            userDialog?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onDestroy() {
        // Open dialogs are dismissed before the activity is torn down.
        progressDialog?.dismiss()
        goodsDialog?.dismiss()
        userDialog?.dismiss()
        super.onDestroy()
    }

    private var goodsDialog: ArticleGoodsListDialog? = null
    private var userDialog: FemaleUserDialogFragment? = null
    /**
     * Zero-based index of the page on screen; it is only changed through setPosition.
     */
    private var position: Int = 0

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // A horizontal layout combined with PagerSnapHelper makes each item fill and snap as a
        // single page.
        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = manager
        val helper = PagerSnapHelper()
        helper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findSnapView can return null when there is no view to snap to, in which case
                    // the position is left unchanged.
                    val snapView = helper.findSnapView(manager) ?: return
                    setPosition(manager.getPosition(snapView))
                }
            }
        })
    }

    private fun getCurrentMoments(): MomentsDetails? {
        return adapter.getDetails(position)
    }

    private fun setPosition(newPosition: Int) {
        // Negative indexes and an empty adapter are ignored, so the label is never set with a zero
        // count.
        if (newPosition < 0) {
            return
        }
        if (adapter.itemCount == 0) {
            return
        }
        position = newPosition
        // The label is one-based: position 2 with 5 items is formatted with 3 and 5.
        findViewById<TextView>(R.id.positionTv).text = getString(2131689914, position + 1, adapter.itemCount)
    }

    private fun setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(FemaleMomentsViewModel::class.java)
        viewModel.getMomentsList().observe(this, Observer {
            if (it != null) {
                adapter.replaceDetails(it)
                // Re-applying the current position refreshes the label against the new item count.
                setPosition(position)
                findViewById<ConstraintLayout>(R.id.emptyView).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
            // Runs even when the list is null, so the loading started at the end of setupViewModel
            // is always cleared.
            hideLoading()
        })
        viewModel.getCountResult().observe(this, Observer {
            if (it != null) {
                // The result is a pair whose second value carries the count and the next time for
                // the adapter.
                adapter.setCountAndNextTime(it.second.count, it.second.next)
            }
        })
        viewModel.getPublishResult().observe(this, Observer {
            hideLoading()
            // A null result means success; a non-null value is an error that wxService may consume
            // before the generic message is shown.
            if (it != null) {
                if (wxService.handleError(this, it)) {
                    return@Observer
                }
                it.showErrorMsg(2131690068)
            } else {
                SendSampleSuccessDialog(this, getString(R.string.growing_task_two_title)).show()
            }
        })

        // The loading indicator is shown before the first load and is cleared by the
        // getMomentsList observer.
        showLoading(getString(R.string.common_loading_txt))
        viewModel.loadMoments()
    }

    private var progressDialog: ProgressDialog? = null

    override fun onUpdateUsers(userList: List<TagUsers>) {
        // "0" is used as the id when there is no moment at the current position.
        val id = getCurrentMoments()?.id ?: "0"
        viewModel.updateUsers(id, userList)
    }

    companion object
}
