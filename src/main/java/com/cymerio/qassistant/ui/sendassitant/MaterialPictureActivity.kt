/*
 * Lets the user pick pictures for a goods item, either from a paged grid of existing material or
 * from the device gallery, and returns the chosen paths to the caller. Route extras goodsId and
 * maxNum are injected first, and maxNum caps the selection in both the adapter and the gallery
 * picker. MaterialViewModel delivers pages through its result LiveData: the first page replaces
 * the grid and later pages are appended. Both paths build a result Intent holding spuId and a
 * string list under the key result, then finish.
 */
package com.cymerio.qassistant.ui.sendassitant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.context.dp2px
import com.cymerio.framework.log.KLog
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.adapter.MaterialPictureAdapter
import com.cymerio.qassistant.ui.sendassitant.adapter.OnClickMaterialListener
import com.cymerio.qassistant.ui.sendassitant.viewmodel.MaterialViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.qassistant_activity_material_picture.*
import java.io.File

@Route(path = "/material/list")
class MaterialPictureActivity : BaseActivity() {

    companion object {
        private const val TAG = "MaterialPictureActivity"
    }

    private lateinit var mViewModel: MaterialViewModel
    private lateinit var mAdapter: MaterialPictureAdapter

    /**
     * Filled from the spuId extra and echoed back as spuId in the result Intents built below.
     */
    @JvmField
    @Autowired(name = "spuId")
    var goodsId: Int? = 0

    /**
     * Upper bound on selected pictures; a null value falls back to 1 wherever it is read.
     */
    @JvmField
    @Autowired(name = "maxNum")
    var maxNum: Int? = 1

    override fun getLayoutId(): Int {
        return R.layout.qassistant_activity_material_picture
    }

    override fun getPageId(): Int = 192

    override fun initViews() {
        super.initViews()
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, dp2px(4f), false))
        refreshLayout.b(true)
        refreshLayout.a(false)
        // Scrolling past the end asks the view model for the next page, and the observer in
        // initViewModel appends that page.
        refreshLayout.setOnLoadMoreListener {
            mViewModel.requestSearch()
        }
        // The result is set only when goodsId is not null, but the activity finishes either way.
        // The selection is copied into an ArrayList so it goes into the Intent as a Serializable.
        confirmBtn.setOnClickListener {
            goodsId?.let { spuId ->
                Intent().apply {
                    putExtra("spuId", spuId)
                    putExtra("result", ArrayList(mAdapter.getSelectedList()))
                    setResult(Activity.RESULT_OK, this)
                }
            }
            finish()
        }
    }

    override fun initAdapter() {
        super.initAdapter()
        // initViews installs the lateinit mAdapter on the list, so this must run before initViews.
        mAdapter = MaterialPictureAdapter(maxNum ?: 1)
        mAdapter.setListener(object : OnClickMaterialListener {
            override fun onAddClick() {
                // The add cell opens the gallery picker instead of selecting existing material.
                openGallery2()
            }

            override fun onSelectionChanged(selectedList: List<String>) {
                // Confirm stays disabled while nothing is selected.
                confirmBtn.isEnabled = selectedList.isNotEmpty()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 40 is the request code passed to forResult in openGallery2.
        if (requestCode == 40) {
            // The picker's own result is set first, so a cancelled or empty pick still passes its
            // code and data back.
            setResult(resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                // A null list leaves the activity open with that raw result already set.
                if (selectList == null) {
                    KLog.w(TAG, "onActivityResult no select image")
                    return
                }
                // Each pick contributes its compressed path if compression ran, otherwise its crop
                // path. For example, two picks where only the first was compressed give
                // [compressPath1, cutPath2].
                val path = selectList.map {
                    if (it.isCompressed) it.compressPath else it.cutPath
                }
                KLog.w(TAG, "onActivityResult path:$path")
                // On success this Intent replaces the raw result, and the activity closes.
                Intent().apply {
                    putExtra("spuId", goodsId!!)
                    putExtra("result", ArrayList(path))
                    setResult(resultCode, this)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so goodsId and maxNum are set before any setup that
        // reads them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because its observer writes into mAdapter and refreshLayout.
        initViewModel()
    }

    private fun openGallery2() {

        // The leading slash in the child name is joined under filesDir, giving filesDir/seeding,
        // where compressed copies are saved.
        val dir = File(filesDir.absolutePath, "/seeding")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Together these give a 1:1 crop ratio.
        val pictureWidth = 1
        val pictureHeight = 1

        val model = PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
        // The selection count runs from 1 to maxNum, matching the adapter's limit.
        model.maxSelectNum(maxNum ?: 1)
            .minSelectNum(1)
            .imageSpanCount(3) // 每行显示个数
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true) // 是否可预览图片
            .sizeMultiplier(0.5f) // glide 加载图片大小
            .compress(true) // 是否压缩
            .withAspectRatio(pictureWidth, pictureHeight) //裁剪时显示的宽高比例
            .compressSavePath(dir.absolutePath)
            .cropCompressQuality(85)
            .isCamera(false) // 是否显示拍照按钮
            .forResult(40) //结果回调onActivityResult code
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(MaterialViewModel::class.java)
        // goodsId, defaulting to 0, is handed to setPageIndex before the first request.
        mViewModel.setPageIndex(goodsId ?: 0)
        mViewModel.result.observe(this, Observer {
            hideLoading()
            it?.let {
                // When isFirst is set the grid is replaced; otherwise the page is appended for
                // load-more.
                if (it.isFirst) {
                    mAdapter.setData(it.data)
                } else {
                    mAdapter.addData(it.data)
                }
            }
            refreshLayout.c(it.hasMore)
        })
        // The initial request passes true, while later load-more requests use the no-argument
        // form.
        mViewModel.requestSearch(true)
    }
}
