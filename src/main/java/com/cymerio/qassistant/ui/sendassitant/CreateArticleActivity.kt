/*
 * Screen for composing and sending an assistant article: a title, a grid of goods pictures, a send
 * time and the target users, published through SendArticleViewModel. initData injects the routed
 * extras and may open goods selection right away. onCreate builds the view models, whose LiveData
 * feed the picture adapter, the title and the user text, and it wires the click handlers. Child
 * screens answer through onActivityResult: request code 10 goes to UsersViewModel, and every other
 * code first passes handleSelectResult and then SendArticleViewModel. The chosen send time lives
 * in timeLayout's tag, and each input change re-evaluates whether sendBtn is enabled.
 */
package com.cymerio.qassistant.ui.sendassitant

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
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
import com.cymerio.framework.context.dp2px
import com.cymerio.framework.context.showToast
import com.cymerio.framework.dialog.AlertDialog
import com.cymerio.framework.dialog.OnClickListener
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.safeToLong
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.framework.view.setTextAndSelection
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.qassistant.R
import com.cymerio.qassistant.time.formatDateTime
import com.cymerio.qassistant.time.formatTimeline
import com.cymerio.qassistant.ui.sendassitant.adapter.AssistantPicturesAdapter
import com.cymerio.qassistant.ui.sendassitant.adapter.OnClickPictureListener
import com.cymerio.qassistant.ui.sendassitant.model.PictureData
import com.cymerio.qassistant.ui.sendassitant.model.goodsSummary
import com.cymerio.qassistant.ui.sendassitant.model.totalSalary
import com.cymerio.qassistant.ui.sendassitant.view.setSalaryText
import com.cymerio.qassistant.ui.sendassitant.viewmodel.SendArticleViewModel
import com.cymerio.qassistant.ui.sendassitant.viewmodel.UsersViewModel
import com.cymerio.qassistant.utils.SystemUtil
import com.cymerio.ui.dialog.ProgressDialog
import kotlinx.android.synthetic.main.activity_create_article.*
import java.util.Calendar

/**
 * The generated injector fills the autowired fields below from the extras named in their
 * annotations.
 */
@Route(path = "/assistant/create")
class CreateArticleActivity : BaseActivity(), OnTimeChangedListener, OnPictureNumCallback, OnGoodsChangedListener {
    companion object
    /**
     * Resolved from the router when the activity is constructed; it gates sending with ensureBound
     * and gets the first chance to handle send errors.
     */
    private val cloudWxService : ICloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)
    private lateinit var mViewModel: SendArticleViewModel
    private lateinit var mUserViewModel: UsersViewModel
    private var progressDialog : ProgressDialog? = null
    /**
     * Colors the typed-length digits in the title counter built by setTitleLimitText.
     */
    private val highlightSpan = ForegroundColorSpan(Color.parseColor("#333333"))
    private val picAdapter = AssistantPicturesAdapter()
    @JvmField
    @Autowired(name = "from")
    var sourceFrom: String? = String.empty()
    @JvmField
    @Autowired(name = "bind_spu_id")
    var bindSpuId = 0
    @JvmField
    @Autowired(name = "goods_keyword")
    var goodsKeyword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_create_article
    }

    override fun getThemeId(): Int {
        return R.color.assistant_theme
    }

    override fun getPageCode(): Int {
        return 192
    }

    override fun initData() {
        // Injection must come first, because routeByBindSpu is passed the fields it has just
        // filled.
        ARouter.getInstance().inject(this)
        super.initData()
        routeByBindSpu(bindSpuId, goodsKeyword)
        picAdapter.setOnClickPictureListener(object : OnClickPictureListener {
            override fun onPicClick(index: Int) {
                // Index -1 is the add cell; the view model is asked to pick at most the adapter's
                // remaining slots.
                if (index == -1) { // 图片添加
                    mViewModel.selectPictures(picAdapter.remainingCount)
                } else { // 图片预览
                    // Opens an editable preview of a copy of the current list at the tapped
                    // position. Code 12 is not 10 or 11, so its result reaches
                    // SendArticleViewModel.
                    ARouter.getInstance()
                        .build("/seeding/pictures")
                        .withParcelableArrayList("localList", ArrayList(picAdapter.picList))
                        .withInt("position", index)
                        .withBoolean("editable", true)
                        .navigation(this@CreateArticleActivity, 12)
                }
            }

            // The picture is removed only on the positive button; cancel leaves the list
            // untouched.
            override fun onPicChange(picData: SeedingGoods) {
                AlertDialog.Builder(this@CreateArticleActivity).apply {
                    setTitle(R.string.assistant_remove_goods_title)
                    setMessage(R.string.assistant_remove_goods_content)
                    setPositiveButton(R.string.assistant_remove_goods_ok, object : OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            picAdapter.removePic(picData)
                            // After removal, the send state and the goods summary are recomputed
                            // from the shorter list.
                            updateSendButtonState()
                            bindGoodsText()
                        }
                    })
                    setNegativeButton(R.string.assistant_remove_goods_cancel, null)
                }.show()


            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 10 is the user picker from setupUserClick; all other codes go to the article view
        // model unless handleSelectResult consumes them.
        if (requestCode == 10) {
            mUserViewModel.onActivityResult(requestCode, resultCode, data)
        } else {
            // A cancelled goods pick on a bound or keyword launch has already finished the screen,
            // so nothing more runs.
            if (handleSelectResult(requestCode, resultCode)) return
            mViewModel.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModels()
        initTitleView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance takes the new bind target straight from the intent; missing extras
        // give 0 and null, so nothing is opened.
        if (null != intent) {
            routeByBindSpu(
                intent.getIntExtra("bind_spu_id", 0),
                intent.getStringExtra("goods_keyword")
            )
        }
    }

    private fun initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(SendArticleViewModel::class.java)
        mViewModel.sendResult().observe(
            this,
            Observer { throwable: Throwable? ->
                hideLoading()
                // A null throwable signals success; any non-null value is the failure.
                if (throwable == null) {
                    showToast(this, R.string.assistant_send_success)
                    // The result is set before the activity finishes, so the caller receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finishActivity()
                    SystemUtil.notifyArticleSent()
                    ARouter.getInstance().navigation(ITaskTipServer::class.java)
                        .refreshTaskTip()
                    sendReloadBroadcast()
                } else {
                    // If the cloud service handled the error itself, the generic failure message
                    // is skipped.
                    if (cloudWxService.handleError(this, throwable))
                        return@Observer
                    throwable.showErrorMsg(R.string.assistant_send_failed)
                }
            }
        )
        // Added goods are appended, while the localGoods observer below replaces the whole list.
        mViewModel.addedGoods().observe(this, Observer { goodsData ->
            picAdapter.addPics(goodsData)
            picRecyclerView.h(picAdapter.itemCount)
            updateSendButtonState()
            bindGoodsText()
        })
        mViewModel.localGoods().observe(this, Observer { localGoodsData ->
            picAdapter.setPics(localGoodsData)
            picRecyclerView.h(picAdapter.itemCount)
            updateSendButtonState()
            bindGoodsText()
        })

        mViewModel.generatedTitle().observe(this, Observer { title ->
            setTitleWithConfirm(title)
        })

        // Cut pictures replace goods in place, so the count is unchanged and only the summary text
        // is refreshed.
        mViewModel.cutPictures().observe(this, Observer { cut ->
            picAdapter.replaceGoods(cut)
            bindGoodsText()
        })
        mUserViewModel = ViewModelProviders.of(this).get(UsersViewModel::class.java)
        mUserViewModel.usersText().observe(this, Observer { string ->
            if (string == null) return@Observer
            userTv.text = string
            updateSendButtonState()
        })
    }

    private fun bindGoodsText() {
        // The summary and the total salary are both derived from the adapter's current picture
        // list.
        goodsTv.setSalaryText(picAdapter.picList.goodsSummary(), picAdapter.picList.totalSalary())
    }

    private fun updateSendButtonState() {
        // Sending needs content (a non-empty title or more than one adapter item) plus a chosen
        // time. For example, an empty title with 2 items and a time set enables it, while a title
        // without a time keeps it disabled.
        sendBtn.isEnabled = (titleEt.text?.isNotEmpty() == true || picAdapter.itemCount > 1) && timeTv.text.isNotBlank()
    }


    override fun onTimeChanged(timeMillis: Long) {
        timeTv.text = formatTimeline(timeMillis)
        // The raw millis kept here are read back by publishArticleData, the time dialog and the
        // user picker.
        timeLayout.tag = timeMillis
        updateSendButtonState()
    }

    private fun publishArticleData() {
        // A missing tag falls back to 0, and that 0 is then formatted as the send time.
        val timeStamp = timeLayout.tag?.toString()?.safeToLong() ?: 0L
        val pictureList = picAdapter.picList.map {
            // Each picture is sent as its image path plus its spuId as text.
            PictureData(it.imagePath(), it.spuId().toString())
        }
        val title = titleEt.text.toString()
        val sendTime = timeStamp.formatDateTime()
        val selectedUsers = mUserViewModel.selectedUsers()
        val fromUser = userTv.text.toString()
        mViewModel.sendArticle(
            pictureList,
            title,
            sendTime,
            selectedUsers,
            fromUser,
            picAdapter.distinctKeys
        )
    }

    private fun initTitleView() {
        titleEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including text set by setTitleWithConfirm, so the counter
                // and the send state stay current.
                setTitleLimitText(titleLimitTv, s?.length ?: 0)
                updateSendButtonState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Caps the title at 120 characters, the same maximum shown in the counter text.
        titleEt.filters = arrayOf(InputFilter.LengthFilter(120))
        sendBtn.setOnClickListener {
            // Taps that ClickUtils reports as too fast are ignored.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Sending stops here when the cloud service reports that no binding exists.
            if (!cloudWxService.ensureBound(this)) {
                return@setOnClickListener
            }
            ImeUtil.hideKeyboard(this)
            // The progress dialog is shown before the request starts; dismissProgressDialog below
            // closes it.
            showProgressDialog()
            publishArticleData()
        }
        // Initializes the counter for any text the field already holds.
        setTitleLimitText(titleLimitTv, titleEt.text?.length ?: 0)
        setupPicRecycler()
        setupTimeClick()
        setupUserClick()
        setupGoodsClick()
    }

    private fun sendReloadBroadcast() {
        if (sourceFrom == "web") {
            // Starts an activity for this action instead of sending a broadcast, with a 2000 ms
            // "delay" extra.
            Intent("com.cymerio.jsbridge.action.RELOAD").apply {
                putExtra("delay", 2000L)
            }
                .also { i -> startActivity(i) }
        }
    }

    private fun finishActivity() {
        // Hides loading before finishing, which covers the success path.
        hideLoading()
        super.finish()
    }

    private fun setupPicRecycler() {
        picRecyclerView.adapter = picAdapter
        // Three columns, with 3 dp spacing given to the decoration below.
        picRecyclerView.layoutManager = GridLayoutManager(this, 3)
        picRecyclerView.a(
            GridSpacingItemDecoration(
                3, dp2px(this, 3f),
                false
            )
        )
    }

    private fun setupGoodsClick() {
        goodsLayout.setOnClickListener {
            // With no pictures, go straight to the goods search; otherwise show the chosen goods
            // in ArticleGoodsListDialog.
            if (picAdapter.picCount == 0) {
                ARouter.getInstance().build("/assistant/searchgoods").navigation(this, 11)
            } else {
                ArticleGoodsListDialog.newInstance(
                    picAdapter.picList,
                    13,
                    11
                ).a(supportFragmentManager, "goods")
            }
        }
    }

    private fun setupTimeClick() {
        timeLayout.setOnClickListener {
            // A stored nonzero time reopens the dialog at that time; otherwise it starts at the
            // current moment.
            val time = if (it.tag != null && it.tag.toString().safeToLong() != 0L) {
                it.tag.toString().safeToLong()
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis
            }
            TimeDialogFragment.newInstance(time)
                .a(supportFragmentManager, "time")
        }
    }

    private fun setupUserClick() {
        userLayout.setOnClickListener {
            // sendTime stays 0 until a time has been chosen.
            val sendTime: Long = if (timeLayout.tag != null) {
                timeLayout.tag.toString().safeToLong()
            } else {
                0L
            }
            ARouter.getInstance().build("/select/users")
                .withBoolean("removable", true)
                .withParcelableArrayList("users", ArrayList(mUserViewModel.selectedUsers()))
                .withLong("sendTime", sendTime)
                .withIntegerArrayList("spuIds", ArrayList(
                    picAdapter.picList.map {
                        // Duplicate spuIds collapse in the set before being passed as a list, so
                        // two pictures of one item send one id.
                        it.spuId()
                    }.toSet()
                ))
                .navigation(this, 10)
        }
    }

    private fun setTitleWithConfirm(title: String?) {
        // A blank generated title is ignored.
        if (title.isNullOrBlank()) {
            return
        }
        // Confirmation is needed only when a different, non-blank title would be overwritten; an
        // empty field or identical text is set directly.
        if (titleEt.text.isNotBlank() && title != titleEt.text.toString()) {
            AlertDialog.Builder(this)
                .apply {
                    setTitle(R.string.assistant_generate_title_title)
                    setMessage(R.string.assistant_generate_title_msg)
                    setPositiveButton(
                        R.string.assistant_generate_title_ok,
                        object : OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // The early return above guarantees title is non-null here.
                                titleEt.setTextAndSelection(title!!)
                                updateSendButtonState()
                                showToast(this@CreateArticleActivity, R.string.assistant_generated_title)
                            }
                        })
                    setNegativeButton(
                        R.string.assistant_generate_title_cancel,
                        null
                    )
                }.show()
        } else {
            titleEt.setTextAndSelection(title)
            updateSendButtonState()
            showToast(this, R.string.assistant_generated_title)
        }
    }

    fun routeByBindSpu(bindSpuId: Int, goodsKeywords: String?) {
        // A bound spu takes precedence over a keyword. Both paths use code 11, so a cancellation
        // reaches handleSelectResult.
        if (bindSpuId != 0) {
            ARouter.getInstance()
                .build("/seeding/articles")
                .withString("actionTitle", getString(R.string.assistant_generate_title_goods_tip))
                .withBoolean("isEditable", true)
                .withString("spuId", bindSpuId.toString())
                .navigation(this, 11)
        } else if (!goodsKeywords.isNullOrEmpty()) {
            ARouter.getInstance().build("/assistant/searchgoods")
                .withString("keyword", goodsKeywords)
                .navigation(this, 11)
        }
    }

    fun handleSelectResult(requestCode: Int, resultCode: Int): Boolean {
        // Result code 0 is Activity.RESULT_CANCELED. A cancelled code-11 pick finishes the screen
        // only for a bound or keyword launch: bindSpuId 5 finishes it, while bindSpuId 0 with no
        // keyword falls through.
        if (resultCode == 0 && requestCode == 11) {
            if (bindSpuId != 0) {
                finish()
                return true
            } else if (!goodsKeyword.isNullOrEmpty()) {
                finish()
                return true
            }
        }
        // Any other result clears the launch target, so later cancelled goods picks just return to
        // the editor.
        bindSpuId = 0
        goodsKeyword = null
        return false
    }

    private fun setTitleLimitText(view: TextView, length: Int) {
        val text = getString(R.string.assistant_text_limit, length, 120)
        val spannable = SpannableString(text)
        // Colors as many leading characters as the count has digits: 57 colors the first two, 120
        // the first three, and 0 colors none.
        if (length > 0) {
            val length2 = length.toString().length
            spannable.setSpan(highlightSpan, 0, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannable
    }

    override fun onGoodsChanged(spuId: Int) {
        // Drops every picture with that spuId and refreshes the summary before telling the user.
        picAdapter.removeBySpuId(spuId)
        bindGoodsText()
        showToast(this, R.string.assistant_goods_removed)
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        // Also closes the dialog created by showProgressDialog.
        progressDialog?.dismiss()
    }

    private fun showProgressDialog() {
        // Created lazily once and reused on later sends.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setMessage(R.string.plz_wait)
            }
        }
        progressDialog?.show()
    }
}
