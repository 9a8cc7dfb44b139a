/*
 * Shows a swipeable pager of goods pictures with an info panel for the goods on the current page,
 * plus optional replace, delete, menu and share actions. onCreate injects the route extras, builds
 * dataList from localList or else from the article, then sets up the view models and the pager.
 * Goods details arrive asynchronously from GoodsViewModel and are bound whenever that data or the
 * selected page changes. Replacements and deletions are mirrored into localList by matching its
 * localPath against the goods imageUrl, and finish hands localList back to the caller.
 */
package com.cymerio.seeding.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.PicturesAdapter
import com.cymerio.seeding.ui.dialog.PicMenuDialogFragment
import com.cymerio.seeding.ui.dialog.PicMenuDialogFragment.OnClickMenuListener
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.view.setSalarySpan
import com.cymerio.seeding.ui.viewmodel.DownloadViewModel
import com.cymerio.seeding.ui.viewmodel.GoodsViewModel
import com.cymerio.ui.dialog.ProgressTextDialog
import com.luck.picture.lib.PictureSelector
import kotlinx.android.synthetic.main.activity_preview_picture.*

@Route(path = "/seeding/pictures")
class PicturePreviewActivity : BaseActivity(), OnPictureActionListener, OnClickMenuListener {
    companion object

    @JvmField
    @Autowired(name = "article")
    var article: ArticleModel? = null
    // When true, the info panel shows the change-picture and delete buttons for the bound goods.
    @JvmField
    @Autowired(name = "editable")
    var isEditable = false
    private lateinit var adapter: PicturesAdapter
    private lateinit var mViewModel: GoodsViewModel
    private lateinit var mDownloadViewModel: DownloadViewModel
    @JvmField
    @Autowired(name = "position")
    var position = 0
    // Pages shown by the pager; onCreate replaces it when localList or article is present, so the
    // injected list is used only when neither is.
    @JvmField
    @Autowired(name = "list")
    var dataList: ArrayList<PlantGoods> = ArrayList()
    // Although it defaults to an empty list, injection sets it to null when the intent has no
    // "localList" extra, which switches onCreate to the article path and makes finish return no
    // result.
    @JvmField
    @Autowired(name = "localList")
    var localList: ArrayList<SeedingGoods>? = ArrayList()
    // Bit flags tested by the has...Feature methods; the default 14 (0xe) gives 14 and 0x10 = 0
    // and 14 and 0xe = 14, so editing and the menu are on but deletion is off.
    @JvmField
    @Autowired(name = "feature")
    var feature = 14

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    // Shows the top delete button only when bit 0x10 is set; it asks to delete the current page's
    // picture using the material-specific message.
    private fun updateDeleteButton() {
        if (hasDeleteFeature()) {
            ltDelBtn.visibility = View.VISIBLE
            ltDelBtn.setOnClickListener {
                showDeleteConfirm(getCurrentGoods(), 0, R.string.material_delete_pic_msg)
            }
        } else {
            ltDelBtn.visibility = View.GONE
        }
    }

    private fun getArticleId(): String {
        return article?.id ?: ""
    }

    private fun getCurrentGoods(): PlantGoods? {
        val position = viewPager.currentItem
        return adapter.getGoodsAt(position)
    }

    private fun hasDeleteFeature(): Boolean {
        return feature and 0x10 != 0
    }

    private fun hasEditFeature(): Boolean {
        // True when any of bits 0x2, 0x4 or 0x8 is set; for example feature 16 gives 16 and 0xe =
        // 0, which disables editing.
        return feature and 0xe != 0
    }

    private fun hasMenuFeature(): Boolean {
        return feature and 0xe != 0
    }

    private fun initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(GoodsViewModel::class.java)
        // LiveData delivers this only once the activity is started, by which point initView has
        // assigned the lateinit adapter.
        mViewModel.goods.observe(this, Observer<List<GoodsSumInfo?>?> {
            val position = viewPager.currentItem
            val goods = adapter.getGoodsAt(position)
            if (goods != null) {
                bindGoodsInfo(mViewModel.getGoodsById(goods.spuId ?: ""))
            }
        })
        val arr = mutableListOf<String>()
        for (item in dataList) {
            item.spuId?.let { arr.add(it) }
        }
        // Non-null spuIds are converted and deduplicated before the request, so ["7", "7", "9"]
        // asks for [7, 9].
        mViewModel.requestGoodsList(arr.map {
            it.toIntOrZero()
        }.distinct())
        mDownloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java)
        // Any emitted value, true or false, closes the progress dialogs.
        mDownloadViewModel.success.observe(this, Observer<Boolean> {
            dismissProgressDialog()
        })
        // Null progress values are ignored; each other value updates and shows the save dialog.
        mDownloadViewModel.progress.observe(this, Observer<Int?> { this.showSaveProgress(it ?: return@Observer) })
    }

    // Toggles the action bar: showing it rebinds the goods panel for goodsId, while hiding it also
    // hides the goods panel, which bindGoodsInfo otherwise keeps at the action bar's visibility.
    override fun onPictureRemoved(goodsId: String) {
        if (actionbar.visibility == View.GONE) {
            actionbar.visibility = View.VISIBLE
            bindGoodsInfo(mViewModel.getGoodsById(goodsId))
        } else {
            actionbar.visibility = View.GONE
            goodsLayout.visibility = View.GONE
        }
    }

    // goodsId is used only for logging; the menu opens for the current page's goods with its
    // single image URL, its spuId and the article id.
    override fun onPictureClicked(goodsId: String) {
        val goods = getCurrentGoods()
        if (goods != null) {
            PicMenuDialogFragment
                    .newInstance(listOf(getCurrentGoods()?.imageUrl ?: ""), goods.spuId ?: "", getArticleId())
                    .showDialog(supportFragmentManager)
        } else {
            KLog.i("PicturePreviewActivity", "onLongPress goods null $goodsId")
        }
    }

    override fun finish() {
        // Whenever localList is non-null, even if empty, it is returned with RESULT_OK so the
        // caller receives the edited list.
        localList?.let {
            val intent = Intent()
            intent.putExtra("localList", it)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun showSaveProgress(progress: Int) {
        // The dialog is created on first use and reused afterwards, so later calls only change its
        // value and keep it shown.
        if (progressDialog5 == null) {
            progressDialog5 = ProgressTextDialog(this)
            progressDialog5!!.setMessage("正在保存到本地")
        }
        progressDialog5?.setProgress(progress)
        progressDialog5?.show()
    }

    private fun initView() {
        adapter = PicturesAdapter(hasEditFeature())
        // The adapter works on a copy, so its removals do not shrink dataList.
        adapter.setGoodsList(dataList.toList())
        viewPager.adapter = adapter
        // Clamps the start page into range: position 5 with 3 pages gives min(5, 2) = 2, and an
        // empty list gives max(0, -1) = 0.
        viewPager.currentItem = Math.max(0, Math.min(position, dataList.size - 1))
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // Updates the 1-based page counter and rebinds the info panel for the newly selected
            // goods.
            override fun onPageSelected(i: Int) {
                pageTv.text = String.format("%d/%d", i + 1, adapter.count)
                val goods = adapter.getGoodsAt(i)
                if (goods != null) {
                    bindGoodsInfo(mViewModel.getGoodsById(goods.spuId ?: ""))
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        // Needed because currentItem was set before the listener was added, so onPageSelected does
        // not fire for the starting page.
        pageTv.text = String.format("%d/%d", viewPager.currentItem + 1, adapter.count)
        backBtn.setOnClickListener { finish() }
        updateDeleteButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 10 comes from the change-picture button's /material/list navigation and 11
        // from a PictureSelector result; both replace the current page's image with the chosen
        // one.
        if (requestCode == 10 || requestCode == 11) {
            if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) { // from material
                val selected = data.getStringArrayListExtra("result")
                val spuId = data.getIntExtra("spuId", 0)
                val imagePath = selected?.firstOrNull() ?: ""
                if (imagePath.isNotEmpty() && spuId != 0) {
                    val currentGoods = getCurrentGoods()
                    // localList must be searched while currentGoods still holds the old imageUrl;
                    // updating the goods first would make the lookup miss.
                    localList?.find { it.localPath == currentGoods?.imageUrl }?.let {
                        it.localPath = imagePath
                    }
                    currentGoods?.let { it.imageUrl = imagePath }
                    adapter.notifyDataSetChanged()
                }
            } else if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
                val list = PictureSelector.obtainMultipleResult(data)
                if (list == null) {
                    KLog.i("PicturePreviewActivity", "onActivityResult no select image")
                    return
                }
                // Prefers the compressed path, then the cropped path, then the original, and keeps
                // only the first selected item.
                val path = list.map { if (it.isCompressed) it.compressPath else if (it.isCut) it.cutPath else it.path }.firstOrNull()
                KLog.i("PicturePreviewActivity", "onActivityResult path:$path")
                if (path != null) {
                    val currentGoods = getCurrentGoods()
                    localList?.find { it.localPath == currentGoods?.imageUrl }?.let {
                        it.localPath = path
                    }
                    currentGoods?.let { it.imageUrl = path }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the autowired fields are read below.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_preview_picture)
        // localList takes precedence and turns each entry into a page from its localPath and
        // spuId. Only when it is null does the article supply pages, dropping goods whose spuId
        // converts to 0; a null spuId passes the filter because null != 0.
        localList?.let {
            dataList = ArrayList(it.map { PlantGoods(it.localPath, it.getSpuId().toString()) })
        } ?: let {
            article?.let { article ->
                dataList = ArrayList(article.goodsList.filter { it.spuId?.toIntOrZero() != 0 })
            }
        }
        initViewModels()
        initView()
    }

    override fun dismissProgressDialog() {
        // Besides what the base class closes, this also closes the save dialog from
        // showSaveProgress.
        super.dismissProgressDialog()
        progressDialog5?.dismiss()
    }

    override fun onClickMenu(item: Int) {
        when(item) {
            // Only item 1 is handled; with no article it returns without sharing.
            1 -> shareArticle(article ?: return)
        }
    }

    override fun onPicturesSelected(goodsIds: String, goodsImgUrls: List<String>) {
        // Drops the last URL whenever more than one is given: three URLs become the first two,
        // while a single URL is kept.
        val list = if (goodsImgUrls.size > 1) goodsImgUrls.subList(0, goodsImgUrls.size - 1) else goodsImgUrls
        PicMenuDialogFragment
                .newInstance(list, goodsIds, getArticleId(), true)
                .showDialog(supportFragmentManager)
    }

    private var progressDialog5: ProgressTextDialog? = null

    private fun showDeleteConfirm(goods: PlantGoods?, @StringRes title: Int = R.string.seeding_delete_pic_title, @StringRes message: Int = R.string.seeding_delete_pic_msg) {
        if (goods != null) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(message)
            // The negative button performs the deletion and the positive one only closes the
            // dialog.
            builder.setNegativeButton(R.string.seeding_delete_pic_ok, object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    adapter.removeGoods(goods)
                    removeLocalGoods(goods)
                    ToastUtil.showIconToast(R.string.seeding_delete_pic_success, R.drawable.icon_toast_success)
                    // With no pages left the activity finishes, which returns the reduced
                    // localList.
                    if (adapter.count > 0) {
                        pageTv.text = String.format("%d/%d", viewPager.currentItem + 1, adapter.count)
                    } else {
                        finish()
                    }
                    // Rebinds the panel for whatever page the pager shows after the removal.
                    getCurrentGoods()?.let {
                        bindGoodsInfo(mViewModel.getGoodsById(it.spuId ?: ""))
                    }
                }
            })
            builder.setPositiveButton(R.string.seeding_delete_pic_cancel, null)
            builder.show()
        }
    }

    // Removes the first localList entry whose localPath equals the goods imageUrl; nothing happens
    // when localList is null or has no match.
    private fun removeLocalGoods(goods: PlantGoods) {
        localList?.let {
            if (it.isNotEmpty()) {
                it.find { it.localPath == goods.imageUrl }?.let {
                    localList?.remove(it)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun bindGoodsInfo(info: GoodsSumInfo?) {
        if (info != null) {
            goodsLayout.visibility = actionbar.visibility
            val spuId = info.spuId
            goodsLayout.tag?.let {
                if (it is Int && spuId == it) return
            }
            goodsLayout.tag = spuId
            Glide.with(goodsLayout).load(info.spuinfo?.imageUrl).into(goodsImg)
            goodsNameTv.text = info.spuinfo?.name
            goodsPriceTv.setSalarySpan(info.lowprice..info.highprice, info.lowAward..info.award)
            if (isEditable) {
                changePicBtn.visibility = View.VISIBLE
                deleteBtn.visibility = View.VISIBLE
                changePicBtn.setOnClickListener {
                    // Request code 10 routes the chosen material back through onActivityResult.
                    ARouter.getInstance().build("/material/list")
                            .withInt("spuId", spuId)
                            .navigation(this, 10)
                }
                deleteBtn.setOnClickListener {
                    showDeleteConfirm(getCurrentGoods())
                }
            } else {
                changePicBtn.visibility = View.GONE
                deleteBtn.visibility = View.GONE
            }
            goodsLayout.setOnClickListener {
                ARouter.getInstance()
                        .build("/goods/details")
                        .withInt("goodsId", spuId)
                        .withString("from_tab", intent.getStringExtra("from_tab"))
                        .navigation()
            }
        } else {
            goodsLayout.visibility = View.GONE
        }
        menuBtn.visibility = if (hasMenuFeature()) View.VISIBLE else View.GONE
        menuBtn.setOnClickListener {
            // An empty id is enough because onPictureClicked resolves the goods from the current
            // page.
            onPictureClicked(String.empty())
        }
    }

    // Joins every spuId in dataList with commas, so ["3", "8"] gives "3,8" for the statistics
    // event. The progress dialog is shown at 0 before the download so later progress updates and
    // the success callback reuse it.
    private fun shareArticle(model: ArticleModel) {
        val spuIds = ArrayList<String>()
        for (item in dataList) {
            item.spuId?.let { spuIds.add(it) }
        }
        val spuIdsString = spuIds.joinToString(separator = ",")

        showSaveProgress(0)
        mDownloadViewModel.downloadPictures(this, model)

        StatisticsReporter.instance.report(
                "ev_share_friends_group",
                mapOf<String, String>("spuId" to spuIdsString, "zcId" to model.id)
        )
    }
}
