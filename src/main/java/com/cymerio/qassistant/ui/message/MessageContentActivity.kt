/*
 * Shows the message history with one user, taken from msgInfo, which arrives as a serialized
 * "msg_info" extra on the "/message/messageContent" route. MessageViewModel delivers pages: the
 * first page fills the list and scrolls to its end, and pull-to-refresh loads older pages that are
 * prepended. A second LiveData decides whether the buyer flag is shown. The send button copies the
 * nick to the clipboard, and the more button toggles hidden content.
 */
package com.cymerio.qassistant.ui.message

import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseApplication
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.adapter.UserMsgListAdapter
import com.cymerio.qassistant.ui.message.model.MessageViewModel
import com.cymerio.qassistant.ui.message.model.SumMsgInfo
import com.cymerio.qassistant.ui.wxauth.WXAuthApi
import com.cymerio.ui.widget.EmptyRecyclerView
import com.cymerio.widget.toast.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Route(path = "/message/messageContent")
class MessageContentActivity : BaseActivity() {

    @Autowired(name = "msg_info")
    @JvmField var msgInfo: SumMsgInfo? = null

    lateinit var msgViewModel : MessageViewModel

    lateinit var mRecyclerView: EmptyRecyclerView

    lateinit var mRefreshLayout: RefreshLayout

    private val wxAuthApi = WXAuthApi()

    private var mAdapter = UserMsgListAdapter()

    override fun finish() {
        (application as BaseApplication).getCreatedActivityCount().run {
            if (this <= 1) {
                ARouter.getInstance()
                        .build("/app/main")
                        .withInt("key_tab", 1)
                        .withFlags(FLAG_ACTIVITY_NEW_TASK)
                        .navigation()
            }

        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // msgViewModel has to be assigned here, before afterCreate and initData read it.
        bindViewModel()
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the registration lasts exactly as long
        // as the activity.
        wxAuthApi.register()
    }

    override fun onDestroy() {
        super.onDestroy()
        wxAuthApi.unregister()
    }

    override fun onStart() {
        super.onStart()
        setTitle(msgInfo?.nick ?: "")
    }

    private fun bindViewModel() {
        msgViewModel = ViewModelProviders.of(this)
                .get(MessageViewModel::class.java)
        msgViewModel.userMessagePageLiveData.observe(this, Observer {
            // The refresh spinner is stopped even for a null page. Refresh stays enabled when the
            // page is null or reports hasMore, and is disabled only once no older messages remain.
            mRefreshLayout.finishRefresh()
            mRefreshLayout.setEnableRefresh(it?.hasMore ?: true)
            it ?: return@Observer
            // The first page replaces the list and scrolls to the last item, since later (older)
            // pages are added at the top.
            if (it.isFirst) {
                mAdapter.setData(it.data)
                mRecyclerView.post {
                    mRecyclerView.scrollToPosition(mAdapter.itemCount - 1)
                }
            } else if (it.isEmpty()) {
                toast(R.string.no_more_data)
            } else {
                mAdapter.prependData(it.data)
                // Read before the prepended rows are laid out, so adding data.size keeps the same
                // message in view. For example, 20 older rows with position 5 visible scroll to
                // 25.
                val cntFistVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                mRecyclerView.post {
                    mRecyclerView.scrollToPosition(it.data.size + cntFistVisibleItem)
                }
            }
        }
        )
        msgViewModel.buyerTypeLiveData.observe(this, Observer { it ->
            val (uid, checkSellerResponse) = it
            // The result carries its uid, and a result for a different user than msgInfo is
            // ignored.
            if (uid == msgInfo?.uid) {
                findViewById<TextView>(R.id.buyerFlag).visibility = if (!checkSellerResponse.isMyBuyer()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_content
    }

    override fun afterCreate() {
        super.afterCreate()
        mRecyclerView = findViewById<EmptyRecyclerView>(R.id.recycleView).also {
            it.run {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter = mAdapter
            }
        }

        mRefreshLayout = (findViewById<View>(R.id.swiperefreshlayout) as RefreshLayout).also {
            it.run {
                // Refresh stays off until the first page's hasMore enables it in the page
                // observer.
                setEnableRefresh(false)
                setEnableLoadMore(false)
                setOnRefreshListener {
                    msgViewModel.queryUserMsgList(false, uid = msgInfo?.uid.toString())
                }
            }
        }
        findViewById<TextView>(R.id.btnSendMsg).setOnClickListener {
            ClipboardManagerUtil.copyToClipboard(it.context, msgInfo?.nick ?: "")
            toast(R.string.copied_successfully)
        }
        msgViewModel.queryUserMsgList(true, uid = msgInfo?.uid.toString())
    }

    override fun setTitle(title: CharSequence) {
        findViewById<TextView>(R.id.titleTv).text = title
    }

    override fun initActionBar() {
        super.initActionBar()
        findViewById<ImageView>(R.id.btnMore).setOnClickListener {
            // The tag holds the current level, with null meaning 0. Each click flips it: 0 or null
            // becomes 1, and 1 becomes (1+1)%2 = 0. Level 1 hides message content.
            val level = (((it.tag as Int?) ?: 0) + 1) % 2
            (it as ImageView).apply {
                setImageLevel(level)
                tag = level
            }
            mAdapter.setHideContent(level == 1)
        }
    }

    override fun initData() {
        super.initData()
        // msgInfo is only set from here on, so the queries in afterCreate and the title in onStart
        // depend on it.
        ARouter.getInstance().inject(this)
        msgInfo?.also {
            // The buyer check is skipped when msgInfo describes the logged-in user.
            if (!LoginUtil.isCurrentUser(it.uid)) {
                msgViewModel.getBuyerType(it.uid)
            }
        }
    }

    companion object {

    }

}
