/*
 * Screen for composing and publishing a material post tied to one goods item: a title, pictures or
 * a video, and at least one label. Everything runs through the bindSpuId field. When it is 0, a
 * goods search opens. The search result then loads the goods card, and the same id is sent when
 * publishing. Media changes arrive from ChooseMediaViewModel into picturesAdapter, labels come
 * from ShareMaterialViewModel into labelAdapter, and every change of title, media or label
 * selection calls updateSendButton. Publishing shows a progress dialog that the PublishViewModel
 * result observer dismisses. On success, closeActivity bypasses the discard prompt that the
 * overridden finish shows while any input exists.
 */
package com.cymerio.seeding.ui.publish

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
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.http.CommonResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.publish.adapter.OnClickMediaListener
import com.cymerio.seeding.ui.publish.adapter.OnSelectLabelsListener
import com.cymerio.seeding.ui.publish.adapter.PublishMaterialLabelAdapter
import com.cymerio.seeding.ui.publish.adapter.PublishPicturesAdapter
import com.cymerio.seeding.ui.publish.viewmodel.ChooseMediaViewModel
import com.cymerio.seeding.ui.publish.viewmodel.GoodsViewModel
import com.cymerio.seeding.ui.publish.viewmodel.PublishViewModel
import com.cymerio.seeding.ui.view.setPrice
import com.cymerio.seeding.ui.view.setSalaryAndShareSpan
import com.cymerio.seeding.ui.viewmodel.ShareMaterialViewModel
import com.cymerio.widget.toast.toast
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.activity_create_material.*

@Route(path = "/assistant/publish")
class CreateMaterialActivity : BaseActivity(), OnSelectLabelsListener {
    // One span instance is shared by every showTitleLimit call; each call builds a new
    // SpannableString and attaches it there.
    private val colorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
    private lateinit var mPublishViewModel: PublishViewModel
    private lateinit var mMediaViewModel: ChooseMediaViewModel
    private lateinit var mGoodsViewModel: GoodsViewModel
    private lateinit var mLabelViewModel: ShareMaterialViewModel
    private val picturesAdapter = PublishPicturesAdapter()
    private val labelAdapter = PublishMaterialLabelAdapter()
    // Injected by ARouter in initData. The 0 default means no goods is bound, so handleBindSpuId
    // opens the goods search.
    @Autowired(name = "bind_spu_id")
    @JvmField
    var bindSpuId: Int? = 0
    // Crops to fill the target, then rounds the corners by 4dp; used only for the goods card
    // image.
    private val imageTransform = MultiTransformation(
        CenterCrop(), RoundedCornersTransformation(RuntimeInfo.appContext.dp2Px(4f), 0)
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_create_material
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getStatusBarColor(): Int {
        return R.color.windowBgColor
    }

    fun initViewModels() {
        mPublishViewModel = ViewModelProviders.of(this).get(PublishViewModel::class.java)
        // The progress dialog is dismissed on every result. Only a success sets RESULT_OK and
        // leaves through closeActivity; a failure keeps the screen and its input open.
        mPublishViewModel.resultLive.observe(this, Observer<CommonResult> {
            dismissProgressDialog()
            if (it?.isSuccess() == true) {
                toast(this, R.string.publish_success)
                setResult(RESULT_OK)
                closeActivity()
            }
        })
        mMediaViewModel = ViewModelProviders.of(this).get(ChooseMediaViewModel::class.java)
        // Picker results are appended to the adapter's existing pictures.
        mMediaViewModel.imagePathsLive.observe(this, Observer<List<String>> {
            picturesAdapter.addPics(it)
            updateSendButton()
        })
        mMediaViewModel.message.observe(this, Observer<String> {
            // A null value is stored as an empty video path.
            picturesAdapter.setVideoPath(if (it == null) "" else it)
            updateSendButton()
        })
        mMediaViewModel.goodsNamesLive.observe(this, Observer<List<String>> {
            // Unlike imagePathsLive, this replaces the adapter's picture list instead of
            // appending.
            picturesAdapter.setPics(it)
            updateSendButton()
        })
        mGoodsViewModel = ViewModelProviders.of(this).get(GoodsViewModel::class.java)
        // The loading indicator is hidden whether or not goods info arrived; the card is filled
        // only for non-null info.
        mGoodsViewModel.goodsInfo.observe(this, Observer<GoodsSumInfo> {
            if (it != null) {
                goodsLoading.visibility = View.GONE
                showGoodsInfo(it)
            } else {
                goodsLoading.visibility = View.GONE
            }
        })
        // Runs for any non-null value, including 0, using whatever bindSpuId holds when this
        // method runs.
        bindSpuId?.let {
            mGoodsViewModel.loadGoodsInfo(it)
        }
        mLabelViewModel =
            ViewModelProviders.of(this).get(ShareMaterialViewModel::class.java)
        // The listener is set again on each emission, so selection changes reach onLabelsSelected
        // and then updateSendButton.
        mLabelViewModel.labels.observe(this, Observer {
            labelAdapter.setLabels(it)
            labelAdapter.setOnSelectLabelsListener(this)
        })
        mLabelViewModel.queryZcLabel()
    }

    fun initView() {
        titleEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Refreshes the counter and send state after every edit; a null editable counts as
                // 0 characters.
                showTitleLimit(titleLimitTv, editable?.length ?: 0)
                updateSendButton()
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The 120 cap matches the maximum passed to the counter text in showTitleLimit.
        titleEt.filters = arrayOf(InputFilter.LengthFilter(120))
        sendBtn.setOnClickListener {
            // Drops rapid repeat taps so one tap sends only one publish request while the progress
            // dialog comes up.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            ImeUtil.hideSoftInput(this)
            showProgressDialog(R.string.assistant_sending)
            publish()
        }
        // Draws the counter once at start, before any text change has fired the watcher.
        showTitleLimit(titleLimitTv, titleEt?.text?.length ?: 0)
        initPicturesList()
        initLabelsList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModels()
        initView()
    }

    // Runs the same bind check as initData with the new intent's id. A missing extra reads as 0
    // and reopens the goods search.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            handleBindSpuId(getIntExtra("bind_spu_id", 0))
        }
    }

    private fun initLabelsList() {
        labelsRv.adapter = labelAdapter
        labelsRv.layoutManager = createLabelLayoutManager()
    }

    private fun initPicturesList() {
        picRecyclerView.adapter = picturesAdapter
        // Four columns, matching the span count given to the spacing decoration.
        picRecyclerView.layoutManager = GridLayoutManager(this, 4)
        picRecyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                dp2Px(3f),
                false
            )
        )
    }

    override fun initData() {
        // Injection must come first so bindSpuId holds the routed id before handleBindSpuId checks
        // it.
        ARouter.getInstance().inject(this)
        super.initData()
        handleBindSpuId(bindSpuId)
        picturesAdapter.setListener(object : OnClickMediaListener {
            override fun onMediaItemClick(position: Int, isVideo: Boolean) {
                // Position -1 is the add tile; the picker is told how many items may still be
                // added.
                if (position == -1) {// add
                    mMediaViewModel.openPicker(
                        this@CreateMaterialActivity,
                        picturesAdapter.getRemainingCount(),
                        picturesAdapter.getEmptyItemCount(), isVideo = isVideo
                    )

                } else {// view
                    if (isVideo) {
                        ARouter.getInstance().build("/seeding/player").withString(
                            "videoUrl",
                            picturesAdapter.getVideoPath()
                        ).withInt("feature", 48)
                            .navigation(
                                this@CreateMaterialActivity,
                                REQUEST_CODE_PREVIEW_VIDEO
                            )
                    } else {
                        val goodsList =
                            ArrayList(picturesAdapter.getPics().map { mGoodsViewModel.buildSeedingGoods(it) })
                        ARouter.getInstance()
                            .build("/seeding/pictures")
                            .withParcelableArrayList("localList", ArrayList(goodsList))
                            .withInt("position", position)
                            .withInt("feature", 16)
                            .navigation(
                                this@CreateMaterialActivity,
                                REQUEST_CODE_PREVIEW_PICTURES
                            )
                    }
                }
            }

            override fun onMediaDelete(mediaPath: String) {
                // Asks before removing; only the positive button removes the media and
                // re-evaluates the send button.
                com.cymerio.widget.dialog.AlertDialog.Builder(this@CreateMaterialActivity).apply {
                    setTitle(R.string.assistant_rm_pic_title)
                    setMessage(R.string.assistant_rm_pic_msg)
                    setPositiveButton(R.string.assistant_rm_pic_ok,
                        object : com.cymerio.widget.dialog.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                picturesAdapter.removeMedia(mediaPath)
                                updateSendButton()
                            }
                        })
                    setNegativeButton(R.string.assistant_rm_pic_cancel, null)
                    show()
                }
            }
        })
    }

    override fun onPause() {
        ImeUtil.hideSoftInput(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the goods search result is handled here. Every other request code, including the
        // two preview codes, is passed to the media view model.
        if (requestCode == REQUEST_CODE_SEARCH_GOODS) {
            handleActivityResult(requestCode, resultCode, data)
        } else {
            mMediaViewModel.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    // Enabled when there is a non-empty title or any media, and at least one label is selected.
    // For example, a 5-character title with no labels stays disabled.
    private fun updateSendButton() {
        sendBtn.isEnabled =
            (titleEt?.length() ?: 0 > 0 || picturesAdapter.hasMedia()) && labelAdapter.getSelectedLabels().isNotEmpty()
    }

    override fun onLabelsSelected(labels: List<String>) {
        updateSendButton()
    }

    private fun publish() {
        mPublishViewModel.createSeeding(
            "$bindSpuId",
            titleEt?.text.toString(),
            picturesAdapter.getPics(),
            picturesAdapter.getVideoPath(),
            labelAdapter.getSelectedLabels()
        )
    }

    // Calls super.finish directly, so the discard prompt in finish is not shown after a successful
    // publish.
    private fun closeActivity() {
        dismissProgressDialog()
        super.finish()
    }

    override fun finish() {
        // Any title text, media or selected label counts as unsaved input and triggers the
        // confirmation; otherwise the screen closes at once.
        if (titleEt?.text?.length ?: 0 > 0 ||
            picturesAdapter.hasMedia() ||
            labelAdapter.getSelectedLabels().isNotEmpty()) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.dialog_publish_material_title)
                setMessage(R.string.dialog_publish_material_msg)
                setPositiveButton(R.string.dialog_publish_material_ok,
                    object : com.cymerio.widget.dialog.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Calls the superclass finish so confirming does not re-enter this
                            // override and show the dialog again.
                            super@CreateMaterialActivity.finish()
                        }
                    })
                setNegativeButton(R.string.dialog_publish_material_cancel, null)
                show()
            }
        } else {
            super.finish()
        }
    }

    companion object {
        /**
         * Request codes let onActivityResult tell the goods search apart from the two preview
         * screens.
         */
        private const val REQUEST_CODE_SEARCH_GOODS = 11
        private const val REQUEST_CODE_PREVIEW_PICTURES = 12
        private const val REQUEST_CODE_PREVIEW_VIDEO = 13
    }

    // Only an id of exactly 0 opens the goods search; a null id does nothing, and a positive id is
    // left to the goods load.
    private fun handleBindSpuId(spuId: Int?) {
        if (spuId != null) {
            if (spuId == 0) {
                ARouter.getInstance().build("/search/goods")
                    .withBoolean("addMaterial", true)
                    .navigation(this, REQUEST_CODE_SEARCH_GOODS)
            }
        }
    }

    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SEARCH_GOODS) {
            if (resultCode == RESULT_OK) {
                // Without RESULT_OK the previous id is kept. With RESULT_OK but null data the id
                // becomes null.
                bindSpuId = data?.getIntExtra("bind_spu_id", 0)
            }
            // Backing out of the search while no goods is bound closes the screen through the
            // overridden finish, which may still prompt if input exists.
            if (bindSpuId == null || bindSpuId == 0) {
                finish()
            } else {
                mGoodsViewModel.loadGoodsInfo(bindSpuId!!)
            }
        }
    }

    private fun showTitleLimit(view: TextView, inputCount: Int) {
        // Formats the counter with the current count and the 120 maximum.
        val spannable = SpannableString(getString(R.string.assistant_length_limit, inputCount, 120))
        if (inputCount > 0) {
            // Colours only as many leading characters as the count has digits. For example, 37
            // colours characters 0 to 2, so this relies on the formatted text starting with the
            // count.
            spannable.setSpan(
                colorSpan,
                0,
                inputCount.toString().length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        view.text = spannable
    }

    private fun showGoodsInfo(goodsSumInfo: GoodsSumInfo) {
        Glide.with(goodsImg)
            .load(goodsSumInfo.spuinfo.imageUrl)
            .transform(imageTransform)
            .placeholder(R.drawable.pic_defaultgraph2)
            .into(goodsImg)
        goodsNameTv.text = goodsSumInfo.spuinfo.name
        goodsPriceTv.setPrice(goodsSumInfo.lowprice, goodsSumInfo.highprice)
        // Passes the member award range and the platform award range as two closed ranges, low to
        // high.
        salaryTv.setSalaryAndShareSpan(
            goodsSumInfo.lowAward..goodsSumInfo.award,
            goodsSumInfo.platformLowAward..goodsSumInfo.platformHighAward
        )
        goodsLayout.setOnClickListener {
            // Reads bindSpuId at click time, so a later rebinding opens the newer goods.
            bindSpuId?.let {
                ARouter.getInstance().build("/goods/details")
                    .withInt("goodsId", it).navigation()
            }
        }
    }

    private fun createLabelLayoutManager(): FlexboxLayoutManager {
        // Label chips are laid out by a flexbox layout manager configured with these fixed
        // settings.
        return FlexboxLayoutManager(this).apply {
            flexWrap = 1
            flexDirection = 0
            alignItems = 4
            justifyContent = 0
        }
    }
}
