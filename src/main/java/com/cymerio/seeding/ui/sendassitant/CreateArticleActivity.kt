/*
 * Lets the user compose an article from a title of up to 120 characters, goods pictures in a
 * three-column grid, a send time and a set of recipients, then submits it through
 * SendArticleViewModel. Child screens report back through onActivityResult: recipient picks go to
 * UsersViewModel, and every other result goes to SendArticleViewModel, whose LiveData feed the
 * pictures adapter and the title back into the views. Launch extras carrying a bound spu id or a
 * keyword open a goods screen at once, and cancelling that screen closes this one too. The chosen
 * send time is kept in timeLayout.tag, and refreshSendButton reruns after every change that
 * affects whether sending is allowed.
 */
package com.cymerio.seeding.ui.sendassitant

import com.cymerio.seeding.ui.sendassitant.model.spuId
import com.cymerio.seeding.ui.sendassitant.model.firstImage
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.framework.view.setTextWithCursorAtEnd
import com.cymerio.seeding.R
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.sendassitant.adapter.AssistantPicturesAdapter
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickPictureListener
import com.cymerio.seeding.ui.sendassitant.model.PictureData
import com.cymerio.seeding.ui.sendassitant.model.getPriceRange
import com.cymerio.seeding.ui.sendassitant.model.getSalaryRange
import com.cymerio.seeding.ui.sendassitant.view.setSalaryText
import com.cymerio.seeding.ui.sendassitant.viewmodel.SendArticleViewModel
import com.cymerio.seeding.ui.sendassitant.viewmodel.UsersViewModel
import com.cymerio.seeding.ui.time.formatDateTime
import com.cymerio.seeding.ui.time.formatDisplayTime
import com.cymerio.ui.dialog.ProgressDialog
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_create_article.*
import java.util.Calendar

@Route(path = "/assistant/create")
class CreateArticleActivity : BaseActivity(), OnTimeChangedListener,
    OnPictureNumCallback, OnGoodsChangedListener {

    companion object {
        private const val MAX_WORD_NUM = 120
        private const val MAX_PIC_ROW = 3
        /**
         * These request codes decide which view model receives a result in onActivityResult;
         * NAV_SEARCH_GOODS is shared by the articles screen, the goods search and the goods
         * dialog.
         */
        private const val NAV_SEL_USERS = 10
        private const val NAV_SEARCH_GOODS = 11
        private const val NAV_CODE_IMAGE_VIEW = 12
        // feature value passed to the picture viewer
        private const val SEN_YUN = 14
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * Created once and reused on every keystroke to colour the character count in the limit text.
     */
    private val titleLimitSpan: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
    private val picturesAdapter: AssistantPicturesAdapter = AssistantPicturesAdapter()
    private lateinit var sendArticleViewModel: SendArticleViewModel
    private lateinit var usersViewModel: UsersViewModel
    /**
     * Resolved when the activity is constructed; it gates the send button through handleWxAuth and
     * gets first chance at send errors through handleWxError.
     */
    private val cloudWxService: ICloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    /**
     * The injector fills these three fields from the extras "from", "bind_spu_id" and
     * "goods_keyword". A sourceFrom of "web" triggers the reload after a successful send, and
     * shouldFinishOnResult clears the other two once a result arrives.
     */
    @JvmField @Autowired(name = "from") var sourceFrom: String? = String.empty()
    @JvmField @Autowired(name = "bind_spu_id") var bindSpuId = 0
    @JvmField @Autowired(name = "goods_keyword") var goodsKeyword: String? = null

    override fun getLayoutId(): Int = R.layout.activity_create_article
    override fun getStatusBarColor(): Int = R.color.windowBgColor
    override fun getDefaultBarFlags(): Int = 192

    override fun initData() {
        // Injection has to come before handleBindParams, which reads bindSpuId and goodsKeyword
        // straight from the injected fields.
        ARouter.getInstance().inject(this)
        super.initData()
        handleBindParams(bindSpuId, goodsKeyword)
        picturesAdapter.setListener(object : OnClickPictureListener {
            override fun onPictureClick(picData: SeedingGoods) {
                AlertDialog.Builder(this@CreateArticleActivity).apply {
                    setTitle(R.string.assistant_rm_pic_title)
                    setMessage(R.string.assistant_rm_pic_msg)
                    setPositiveButton(
                        R.string.assistant_rm_pic_ok,
                        object : OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                picturesAdapter.removeGoods(picData)
                                refreshSendButton()
                                refreshGoodsText()
                            }
                        })
                    setNegativeButton(R.string.assistant_rm_pic_cancel, null)
                }.show()
            }

            // An index of -1 asks the view model for as many new pictures as the adapter has free
            // slots. Any other index opens the picture viewer at that position, over a copy of all
            // current items.
            override fun onPictureIndexClick(index: Int) {
                if (index == -1) {
                    sendArticleViewModel.addGoodsPictures(picturesAdapter.freeSlots)
                } else {
                    ARouter.getInstance().build("/seeding/pictures")
                        .withParcelableArrayList("localList", ArrayList(picturesAdapter.data))
                        .withInt("position", index)
                        .withInt("feature", SEN_YUN)
                        .navigation(this@CreateArticleActivity, NAV_CODE_IMAGE_VIEW)
                }
            }
        })
    }

    /**
     * A nonzero spu id wins: when both an id and a keyword are present, only the articles screen
     * opens. An id of 0 with a null or empty keyword opens nothing.
     */
    private fun handleBindParams(spuId: Int, keyword: String?) {
        if (spuId != 0) {// 文章去使用
            getArticleByGoods(spuId)
        } else if (keyword != null && keyword.isNotEmpty()) {// 搜索绑定
            searchGoodsByKeyword(keyword)
        }
    }

    /**
     * Returns true, having already called finish, only when the goods screen was cancelled and the
     * launch binding is still set. For example, after launching with bind_spu_id 42, pressing back
     * on the articles screen closes this screen as well.
     */
    private fun shouldFinishOnResult(requestCode: Int, resultCode: Int): Boolean {
        if (resultCode == Activity.RESULT_CANCELED && requestCode == NAV_SEARCH_GOODS) {
            if (bindSpuId != 0) {
                finish()
                return true
            } else if (goodsKeyword != null && goodsKeyword!!.isNotEmpty()) {
                finish()
                return true
            }
        }
        // Any other result clears the binding, so later cancels from the goods flow leave the
        // activity open.
        bindSpuId = 0
        goodsKeyword = null
        return false
    }

    private fun getArticleByGoods(spuId: Int) {
        ARouter.getInstance().build("/seeding/articles")
            .withString("actionTitle", getString(R.string.assistant_articles_title))
            .withBoolean("isEditable", true)
            .withString("spuId", "$spuId")
            .navigation(this, NAV_SEARCH_GOODS)
    }

    private fun searchGoodsByKeyword(keyword: String) {
        ARouter.getInstance().build("/assistant/searchgoods")
            .withString("keyword", keyword)
            .navigation(this, NAV_SEARCH_GOODS)
    }

    /**
     * Reads fresh extras, defaulting the id to 0, but does not store them in bindSpuId or
     * goodsKeyword. A cancel of the screen opened here therefore finishes the activity only if the
     * launch values have not been cleared yet.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            val spuId = getIntExtra("bind_spu_id", 0)
            val keyword = getStringExtra("goods_keyword")
            handleBindParams(spuId, keyword)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates both view models before initView, whose click handlers and sendArticle read
        // them.
        observeViewModels()
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Recipient results bypass the finish check and go straight to UsersViewModel.
        if (requestCode == NAV_SEL_USERS) {
            usersViewModel.onActivityResult(requestCode, resultCode, data)
        } else {
            if (shouldFinishOnResult(requestCode, resultCode)) {
                return
            }
            sendArticleViewModel.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    private fun initView() {
        titleEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setTitleLimit(titleLimitTv, s?.length ?: 0)
                refreshSendButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // LengthFilter cuts typed or pasted text at MAX_WORD_NUM, so the count shown never goes
        // above 120.
        titleEt.filters = arrayOf(InputFilter.LengthFilter(MAX_WORD_NUM))
        sendBtn.setOnClickListener {
            // Repeated fast taps and a failed handleWxAuth both stop the send before the progress
            // dialog appears.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (!cloudWxService.handleWxAuth(this)) {
                return@setOnClickListener
            }
            ImeUtil.hideSoftInput(this)
            showSendingProgress()
            sendArticle()
        }
        // Shows the starting count, since the watcher only fires on later edits.
        setTitleLimit(titleLimitTv, titleEt.text?.length ?: 0)
        setupPicturesRecycler()
        setupTimeClick()
        setupUserClick()
        setupGoodsClick()
    }

    private fun observeViewModels() {
        sendArticleViewModel = ViewModelProviders.of(this).get(SendArticleViewModel::class.java)
        // A null error means the article was created: the activity closes with RESULT_OK, then
        // starts the task tip timer and the web reload. Otherwise the cloud service may handle the
        // error, and the generic server message is shown only if it does not.
        sendArticleViewModel.error.observe(this, Observer<Throwable?> { e ->
            dismissProgressDialog()
            if (e == null) {
                toast(R.string.send_article_success)
                setResult(Activity.RESULT_OK)
                closeActivity()
                ARouter.getInstance().navigation(ITaskTipServer::class.java).startTipTimer()
                sendBroadcast()
            } else {
                if (!cloudWxService.handleWxError(this, e)) {
                    e.showErrorMsg(R.string.server_data_error)
                }
            }
        })
        // goodsImages appends to the adapter, while selectedGoods below replaces its whole
        // content. Both scroll to the end and refresh the button and the price text.
        sendArticleViewModel.goodsImages.observe(this, Observer {
            picturesAdapter.appendPics(it)
            picRecyclerView.scrollToPosition(picturesAdapter.itemCount)
            refreshSendButton()
            refreshGoodsText()
        })
        sendArticleViewModel.selectedGoods.observe(this, Observer {
            picturesAdapter.setData(it)
            picRecyclerView.scrollToPosition(picturesAdapter.itemCount)
            refreshSendButton()
            refreshGoodsText()
        })
        sendArticleViewModel.content.observe(this, Observer {
            applyTitleContent(it)
        })
        // Results looked up by spu replace the matching goods in the adapter, and then the price
        // text is recomputed.
        sendArticleViewModel.spuResults.observe(this, Observer {
            picturesAdapter.replaceGoodsBySpu(it)
            refreshGoodsText()
        })
        usersViewModel = ViewModelProviders.of(this).get(UsersViewModel::class.java)
        usersViewModel.usersSummaryData.observe(this, Observer {
            // A null summary leaves the user text and the button unchanged.
            it?.apply {
                userTv.text = this
                refreshSendButton()
            }
        })
    }

    private fun refreshSendButton() {
        // Sending needs a nonblank time plus either a title or more than one adapter item. For
        // example, an empty title with itemCount 1 stays disabled, while the title "a" with a time
        // set enables the button. A blank time disables it in every case.
        sendBtn.isEnabled =
                (((titleEt.text?.length ?: 0) > 0) || (picturesAdapter.itemCount > 1)) && timeTv.text.isNotBlank()
    }

    private fun refreshGoodsText() {
        // Looks up goodsTv by id on each call and fills it with the price and salary ranges of the
        // current adapter data.
        val text = findViewById<TextView>(R.id.goodsTv)
        text.setSalaryText(picturesAdapter.data.getPriceRange(),
            picturesAdapter.data.getSalaryRange())
    }

    private fun closeActivity() {
        dismissProgressDialog()
        // Calls super.finish directly, after the progress dialog is gone.
        super.finish()
    }

    private fun setupPicturesRecycler() {
        picRecyclerView.adapter = picturesAdapter
        picRecyclerView.layoutManager = GridLayoutManager(this, MAX_PIC_ROW)
        // Three columns with 3dp spacing; the false flag is passed through unchanged.
        picRecyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                MAX_PIC_ROW,
                dp2Px(3f),
                false
            )
        )
    }

    private fun setupTimeClick() {
        timeLayout.setOnClickListener {
            // The tag holds the last time set by onTimeChanged. When it is missing or parses to 0,
            // the dialog opens at the current time.
            var sendTime = timeLayout.tag?.toString()?.toLongOrZero() ?: 0
            if (sendTime == 0L) {
                sendTime = Calendar.getInstance().timeInMillis
            }
            TimeDialogFragment.newInstance(sendTime)
                .show(supportFragmentManager, "time")
        }
    }


    private fun setupUserClick() {
        userLayout.setOnClickListener {
            // Passes 0L when no time has been chosen yet.
            val sendTime = if (timeLayout.tag != null) {
                timeLayout.tag?.toString()?.toLongOrZero() ?: 0
            } else 0L
            ARouter.getInstance().build("/select/users")
                .withBoolean("removable", true)
                .withParcelableArrayList("users", ArrayList(usersViewModel.users))
                .withLong("sendTime", sendTime)
                .withIntegerArrayList("spuIds", ArrayList(this@CreateArticleActivity.picturesAdapter.data.map { item -> item.spuId }.toSet()))
                .navigation(this, NAV_SEL_USERS)
        }
    }

    private fun setupGoodsClick() {
        goodsLayout.setOnClickListener {
            // With no pictures the goods search opens directly; otherwise the goods list dialog
            // opens with the current data, and its result also arrives under NAV_SEARCH_GOODS.
            if (picturesAdapter.picCount == 0) {
                ARouter.getInstance().build("/assistant/searchgoods")
                    .navigation(this, NAV_SEARCH_GOODS)
            } else {
                ArticleGoodsListDialog.newInstance(picturesAdapter.data, 13, NAV_SEARCH_GOODS)
                    .show(supportFragmentManager, "goods")
            }
        }
    }

    private fun sendArticle() {
        // The button needs a nonblank timeTv, which only onTimeChanged sets together with this
        // tag, so the 0L branch applies only if the tag is missing.
        val sendTime = if (timeLayout.tag != null) {
            timeLayout.tag?.toString()?.toLongOrZero() ?: 0
        } else 0L
        val pictures = picturesAdapter.data.map {
            // Each picture pairs its local path with its spu id as a string.
            return@map PictureData(it.localPath, it.spuId.toString())
        }
        sendArticleViewModel.createArticle(
            pictures,
            titleEt.text.toString(),
            sendTime.formatDateTime(),
            usersViewModel.users,
            userTv.text.toString(),
            picturesAdapter.picUrls
        )
    }

    /**
     * The display text and the tag are set together, but sendArticle and the recipient picker read
     * only the tag.
     */
    override fun onTimeChanged(time: Long) {
        timeTv.text = time.formatDisplayTime()
        timeLayout.tag = time
        refreshSendButton()
    }

    /**
     * Goods are removed by spu id, and then the price text is recomputed.
     */
    override fun onGoodsChanged(spuId: Int) {
        picturesAdapter.removeGoodsBySpuId(spuId)
        refreshGoodsText()
        toast(R.string.assistant_delete_goods_success)
    }

    private fun setTitleLimit(limitTv: TextView, length: Int) {
        // The string resource is formatted with the current length and MAX_WORD_NUM.
        val span = SpannableString(getString(R.string.assistant_length_limit, length, MAX_WORD_NUM))
        if (length > 0) {
            // Colours the leading characters, as many as length has digits. For 15 that is
            // characters 0 to 2, which lines up with the count only if the formatted text starts
            // with it. A length of 0 leaves the text uncoloured.
            span.setSpan(titleLimitSpan, 0, "$length".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        limitTv.text = span
    }

    private fun applyTitleContent(content: String?) {
        // Null or blank content from the view model is ignored.
        if (content == null || content.isBlank()) {
            return
        }
        // Replaces the title without asking when the title is empty or already equal to the
        // content. Otherwise the user must confirm before their text is overwritten.
        if (titleEt.text.isNullOrBlank() || titleEt.text.toString() == content) {
            titleEt.setTextWithCursorAtEnd(content)
            refreshSendButton()
            toast(R.string.assistant_chose_material_success)
        } else {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.assistant_change_content_title)
                setMessage(R.string.assistant_change_content_msg)
                setPositiveButton(
                    R.string.assistant_change_content_ok,
                    object : OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            titleEt.setTextWithCursorAtEnd(content)
                            refreshSendButton()
                            this@CreateArticleActivity.toast(R.string.assistant_chose_material_success)
                        }
                    })
                setNegativeButton(R.string.assistant_change_content_cancel, null)
            }.show()
        }
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        // Dismisses the base class's progress and also this activity's own sending dialog, if one
        // exists.
        progressDialog?.dismiss()
    }

    private fun showSendingProgress() {
        // Built on the first send and reused by later sends.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setMessage(R.string.assistant_sending)
            }
        }
        progressDialog?.show()
    }

    private fun sendBroadcast() {
        // Only launches that came from "web" start the reload action, passing it a delay extra of
        // 2000L.
        if (sourceFrom == "web") {
            val intent = Intent("com.cymerio.jsbridge.action.RELOAD")
            intent.putExtra("delay", 2000L)
            startActivity(intent)
        }
    }
}
