/*
 * Lets the user write a post made of a title of up to 120 characters, picked pictures and up to
 * five topic tags, then submits it through SeedingViewModel. The text field, picture adapter and
 * topic adapter hold the live state. Picker results and submit outcomes come back from the view
 * model through LiveData observers. Leaving with content offers to save a draft, stored as JSON in
 * per-account preferences. onResume loads that draft once and always deletes it afterwards, and a
 * successful submit also deletes it.
 */
package com.cymerio.seeding.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.pref.AccountPref
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.framework.view.setTextWithCursorAtEnd
import com.cymerio.http.CommonResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickPictureListener
import com.cymerio.seeding.ui.adapter.OnClickTagListener
import com.cymerio.seeding.ui.adapter.SeedingPicturesAdapter
import com.cymerio.seeding.ui.adapter.SeedingTagAdapter
import com.cymerio.seeding.ui.model.TopicModel
import com.cymerio.seeding.ui.repository.CacheSeedingData
import com.cymerio.seeding.ui.viewmodel.SeedingViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.toast.toast
import com.shuyu.textutillib.RichEditBuilder
import com.shuyu.textutillib.RichEditText

@Route(path = "/seeding/create")
class CreateSeedingActivity : BaseActivity(), OnTopicAddListener, OnPictureNumCallback {
    /**
     * Preference key for the single per-account draft, used by save, restore and clear alike.
     */
    companion object {
        private const val CACHE_KEY = "seeding_cache"
    }

    private val grayColorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
    private lateinit var viewModel: SeedingViewModel
    private val picAdapter = SeedingPicturesAdapter()
    private val topicAdapter = SeedingTagAdapter()

    override fun getLayoutId(): Int = R.layout.activity_create_seeding
    override fun getDefaultBarFlags() = 192
    override fun getStatusBarColor() = R.color.windowBgColor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initView so the lateinit viewModel is assigned before any click handler can
        // reach it.
        observeViewModel()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, for example after returning from the picture viewer. restoreDraft
        // also clears the stored draft, so only the first resume after a save finds anything.
        restoreDraft()
    }

    override fun initData() {
        super.initData()
        picAdapter.setListener(object : OnClickPictureListener {
            override fun onClickPicture(position: Int) {
                // Position -1 opens the picker, limited to the adapter's remaining slots. Any
                // other position opens the viewer with a copy of the current list, starting at
                // that index.
                if (position == -1) {
                    viewModel.openPicker(
                        activity = this@CreateSeedingActivity,
                        maxNum = picAdapter.remainingCount
                    )
                } else {
                    ARouter.getInstance().build("/seeding/pictures")
                        .withParcelableArrayList("localList", ArrayList(picAdapter.data))
                        .withInt("position", position)
                        .navigation()
                }
            }

            override fun onRemovePicture(picData: SeedingGoods) {
                val builder = AlertDialog.Builder(this@CreateSeedingActivity)
                builder.setTitle(R.string.seeding_rm_pic_title)
                builder.setMessage(R.string.seeding_rm_pic_msg)
                // Removal happens only after the user confirms. The send button is then
                // re-evaluated because the last picture may be gone.
                builder.setPositiveButton(R.string.seeding_rm_pic_ok) { _, _ ->
                    picAdapter.removePic(picData)
                    updateSendButton()
                }
                builder.setNegativeButton(R.string.seeding_rm_pic_cancel, null)
                builder.show()
            }
        })
        topicAdapter.setListener(object : OnClickTagListener {
            override fun onClickTag(tag: String) {
                topicAdapter.removeTag(tag)
            }
        })
    }

    override fun finish() {
        // Uses the same content test as updateSendButton: a picture count above one, or title text
        // that is not blank. Null text also counts, because null != true. With content, the draft
        // dialog decides how the screen closes.
        if ((picAdapter.getItemCount() > 1) || findViewById<RichEditText>(R.id.titleEt).getText()?.isBlank() != true) {
            showDraftDialog()
        } else {
            super.finish()
            // Runs after super.finish, so leaving with nothing to keep also removes an older
            // stored draft.
            clearDraft()
        }
    }

    /**
     * Reports the adapter's remaining picture slots to whoever implements OnPictureNumCallback.
     */
    override fun getPictureNum(): Int {
        return picAdapter.remainingCount
    }

    override fun onTopicAdded(topic: String) {
        topicAdapter.addTag(topic)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Codes 2 and 3 return a TopicModel under "topic". Code 3 hands it to
            // resolveTopicResultByEnter and code 2 to resolveTopicResult. Every other code is
            // passed on to the view model.
            2, 3 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val model = data.getParcelableExtra<TopicModel>("topic")
                    if (model != null) {
                        val richEditText = findViewById<RichEditText>(R.id.titleEt)
                        if (requestCode == 3) {
                            richEditText.resolveTopicResultByEnter(model.getModel())
                        } else {
                            richEditText.resolveTopicResult(model.getModel())
                        }
                    }
                }
            }
            else -> viewModel.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    private fun initView() {
        findViewById<RichEditText>(R.id.titleEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Refreshes the counter and send state after every edit, including edits made by
                // restoreDraft.
                setTitleLimitText(findViewById(R.id.titleLimitTv), s?.length ?: 0)
                updateSendButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Caps the title at 120 characters, the same maximum shown by setTitleLimitText.
        findViewById<EditText>(R.id.titleEt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(120))
        RichEditBuilder().setEditText(findViewById<RichEditText>(R.id.titleEt)).builder()
        findViewById<Button>(R.id.sendBtn).setOnClickListener {
            // isFastClick filters repeated taps, so a double tap does not submit twice. The
            // progress dialog stays up until the result observer dismisses it.
            if (!ClickUtils.isFastClick()) {
                ImeUtil.hideSoftInput(this)
                showProgressDialog()
                val goodsList = picAdapter.data
                val list = ArrayList<PlantGoods>(goodsList.size)
                // Each picture becomes a PlantGoods built from its local path and its spu id as
                // text.
                goodsList.forEach { goods ->
                    list.add(PlantGoods(goods.localPath, goods.getSpuId().toString()))
                }
                viewModel.createSeeding(list, findViewById<RichEditText>(R.id.titleEt).getText().toString(), topicAdapter.data)
            }
        }
        // Sets the counter once for the initial text, since the watcher fires only on later
        // changes.
        setTitleLimitText(findViewById(R.id.titleLimitTv), findViewById<RichEditText>(R.id.titleEt).text?.length ?: 0)
        setupPictureList()
        setupTopicList()
    }

    private fun setupPictureList() {
        findViewById<RecyclerView>(R.id.picRecyclerView)?.adapter = picAdapter
        findViewById<RecyclerView>(R.id.picRecyclerView)?.layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.picRecyclerView)?.addItemDecoration(GridSpacingItemDecoration(3, dp2Px(3f), false))
    }

    private fun setupTopicList() {
        findViewById<TextView>(R.id.topicBtn).setOnClickListener {
            // The five-tag limit is checked before opening the dialog. The dialog receives the
            // current tags and reports picks back through onTopicAdded.
            if (topicAdapter.getItemCount() >= 5) {
                val limit = getString(R.string.seeding_topic_limit, 5)
                toast(limit)
            } else {
                TopicDialogFragment.newInstance(topicAdapter.data)
                    .show(supportFragmentManager, "topic")
            }
        }
        findViewById<EmptyRecyclerView>(R.id.topicRecyclerView)?.setAdapter(topicAdapter)
        findViewById<EmptyRecyclerView>(R.id.topicRecyclerView)?.setLayoutManager(FlexboxLayoutManager(this).apply {
            flexWrap = 1
            flexDirection = 0
            alignItems = 4
            justifyContent = 0
        })
        // The emptyTopic view is shown by the list while the topic adapter has no items.
        findViewById<EmptyRecyclerView>(R.id.topicRecyclerView).setEmptyView(findViewById<View>(R.id.emptyTopic))
    }

    private fun updateSendButton() {
        // Enabled when the title has at least one character or the picture count is above one.
        findViewById<Button>(R.id.sendBtn)?.isEnabled = ((findViewById<RichEditText>(R.id.titleEt).text?.length ?: 0) > 0) || (picAdapter.itemCount > 1)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(SeedingViewModel::class.java)
        viewModel.result.observe(this, androidx.lifecycle.Observer<CommonResult?> {
            // Dismissed for every emission, including null, which otherwise changes nothing.
            dismissProgressDialog()
            it?.let { result ->
                if (result.isSuccess()) {
                    // A successful post must not come back as a draft. closeScreen is used instead
                    // of finish so the draft dialog is skipped.
                    clearDraft()
                    toast(R.string.send_seeding_success)
                    setResult(Activity.RESULT_OK)
                    closeScreen()
                } else {
                    toast(R.string.send_seeding_failed)
                }
            }
        })
        viewModel.goods.observe(this, androidx.lifecycle.Observer {
            // Picked items are appended, the list scrolls toward the end and the send state is
            // refreshed.
            picAdapter.addPics(it)
            findViewById<RecyclerView>(R.id.picRecyclerView)?.scrollToPosition(picAdapter.itemCount)
            updateSendButton()
        })
    }

    private fun showDraftDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.seeding_draft_msg)
        builder.setPositiveButton(R.string.seeding_draft_ok) { _, _ ->
            saveDraft()
            // Both buttons go through closeScreen, because calling finish here would run the
            // content check and show this dialog again.
            closeScreen()
        }
        builder.setNegativeButton(R.string.seeding_draft_cancel) { _, _ ->
            closeScreen()
        }
        builder.show()
    }

    private fun saveDraft() {
        val pictures = picAdapter.data
        val desc = findViewById<RichEditText>(R.id.titleEt).text.toString()
        // Topics are stored as one comma-joined string, e.g. ["a","b"] becomes "a,b", and
        // restoreDraft splits it back on commas.
        val topic = topicAdapter.data.joinToString(",")
        val cacheData = CacheSeedingData(pictures, desc, topic)
        // The draft is tied to the last logged-in uid, so each account keeps its own.
        val pref = AccountPref.getInstance(LoginUtil.getLastUid())
        pref.putString(CACHE_KEY, GsonUtils.toJson(cacheData))
    }

    private fun restoreDraft() {
        val pref = AccountPref.getInstance(LoginUtil.getLastUid())
        val jsonData = pref.getRawString(CACHE_KEY)
        if (jsonData.isNotBlank()) {
            var cacheData: CacheSeedingData? = null
            try {
                cacheData = GsonUtils.fromJson(jsonData, CacheSeedingData::class.java)
            } catch (ignore: Exception) {
            }
            cacheData?.let {
                // Setting the text triggers the title watcher, which updates the counter.
                findViewById<RichEditText>(R.id.titleEt).setTextWithCursorAtEnd(it.desc)
                picAdapter.setData(it.goods)
                // The empty check matters because splitting "" yields one empty tag instead of
                // none.
                if (it.topics.isNotEmpty()) {
                    topicAdapter.setData(it.topics.split(","))
                }
                updateSendButton()
            }
        }
        // Cleared even when nothing was restored, so a stored draft is read at most once.
        clearDraft()
    }

    private fun clearDraft() {
        AccountPref.getInstance(LoginUtil.getLastUid()).remove2(CACHE_KEY)
    }

    private fun closeScreen() {
        dismissProgressDialog()
        // Calls the base finish directly, bypassing this class's finish override and its draft
        // prompt.
        super.finish()
    }

    private fun setTitleLimitText(view: TextView, size: Int) {
        // The formatted string receives the current length and the 120 maximum. When size > 0, the
        // span covers as many leading characters as the number has digits, e.g. 45 covers the
        // first two. This only lines up if the string resource begins with the count.
        val spannable = SpannableString(getString(R.string.seeding_length_limit, size, 120))
        if (size > 0) {
            // The same span instance is reused, so setting it on the new SpannableString applies
            // the colour afresh on each update.
            spannable.setSpan(grayColorSpan, 0, size.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannable
    }
}
