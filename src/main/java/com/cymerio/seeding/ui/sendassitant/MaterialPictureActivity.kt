/*
 * Shows a paged three-column grid of material pictures for one goods id and hands the chosen
 * picture paths back to the caller. ARouter injects spuId and maxNum before super.onCreate.
 * initViewModel then points MaterialViewModel at that id, asks for the first page, and feeds each
 * result into the adapter, either replacing or appending. The adapter is built in initData; its
 * upload click opens the gallery picker and its selection changes enable the confirm button. The
 * result comes back either from confirm, holding the adapter's selected items, or from the picker
 * in onActivityResult, holding local file paths, both as "spuId" and "result" extras.
 */
package com.cymerio.seeding.ui.sendassitant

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
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.log.KLog
import com.cymerio.framework.view.GridSpacingItemDecoration
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.MaterialPictureAdapter
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickMaterialListener
import com.cymerio.seeding.ui.sendassitant.viewmodel.MaterialViewModel
import com.cymerio.ui.widget.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_material_picture.*
import java.io.File

@Route(path = "/material/list")
class MaterialPictureActivity: BaseActivity() {

    /**
     * Filled from the "spuId" route extra; it is used as the view model's page index and is echoed
     * back as the "spuId" result extra.
     */
    @Autowired(name = "spuId")
    @JvmField
    var goodsId: Int? = 0
    private lateinit var mViewModel: MaterialViewModel
    /**
     * Upper bound on how many images can be chosen, given to both the adapter and the picker; a
     * null value falls back to 1 in both places.
     */
    @Autowired(name = "maxNum")
    @JvmField
    var maxNum: Int? = 1

    /**
     * Assigned in initData and later read by the live-data observer, by afterCreate and by the
     * confirm button, so it must be built before any of these run.
     */
    private lateinit var mAdapter: MaterialPictureAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_material_picture
    }

    override fun getPageFlags(): Int {
        return 192
    }

    /**
     * Makes sure the compression output directory exists before the picker starts; the picked
     * images come back through onActivityResult under REQUEST_CODE.
     */
    private fun openPictureSelector() {
        // File treats the leading slash in the child as relative to the parent, so this resolves
        // to a "seeding" folder inside the app's files directory.
        val saveDir = File(filesDir.absolutePath,  "/seeding")
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        // Images only, between 1 and maxNum in multiple mode, with preview, compression into
        // saveDir at quality 85, a 1:1 crop ratio and no camera entry.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(maxNum ?: 1)
            .minSelectNum(1)
            .imageSpanCount(3)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .compress(true)
            .withAspectRatio(1, 1)
            .compressSavePath(saveDir.absolutePath)
            .cropCompressQuality(85)
            .isCamera(false)
            .forResult(REQUEST_CODE)
    }

    override fun initData() {
        super.initData()
        mAdapter = MaterialPictureAdapter(maxNum ?: 1).apply {
            setListener(object : OnClickMaterialListener {
                override fun onUploadClick() {
                    openPictureSelector()
                }

                override fun onSelectionChanged(selectedList: List<String>) {
                    // The button is enabled only while at least one item is selected, so an empty
                    // selection disables it again.
                    confirmBtn.isEnabled = selectedList.isNotEmpty()
                }
            })
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(MaterialViewModel::class.java)
        val pointId = goodsId
        // A null goodsId becomes page index 0, while goodsId 12 is passed through as 12.
        mViewModel.setPageIndex(if(pointId == null) 0 else pointId)
        // A result with isFirst replaces the grid and any other result appends to it. Either way
        // the load-more spinner stops, and loading stays enabled only while hasMore is true.
        mViewModel.liveResult.observe(this, Observer {
            dismissProgressDialog()
            if (it != null) {
                if (it.isFirst) {
                    mAdapter.setData(it.data)
                }else {
                    mAdapter.appendPics(it.data)
                }
            }
            refreshLayout.finishLoadMore()
            refreshLayout.setEnableLoadMore(it!!.hasMore)
        })
        // Called with true here for the first load; the load-more listener calls requestSearch
        // with no argument.
        mViewModel.requestSearch(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate and initViewModel so that goodsId and maxNum
        // already hold the route values when they are read.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun afterCreate() {
        super.afterCreate()
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = GridLayoutManager(this@MaterialPictureActivity, 3)
        // Three columns match the picker's span count, with 4 dp spacing and no outer edge
        // spacing.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3,dp2Px(4f), false))

        refreshLayout.setEnableLoadMore(true)
        // Pull-to-refresh is off, so this layout only pages forward through load-more.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            mViewModel.requestSearch()
        })
        // A result is set only when goodsId is non-null, but the page closes either way. The
        // selection is copied into an ArrayList so that it can be stored as a Serializable extra.
        confirmBtn.setOnClickListener {
            goodsId?.let {
                val data = Intent()
                data.putExtra("spuId", it)
                data.putExtra("result", ArrayList(mAdapter.getSelectedData()))
                setResult(Activity.RESULT_OK, data)
            }
            finish()
        }
    }

    /**
     * The picker's result code and raw data are forwarded first, so a cancelled or empty pick
     * still reports that outcome to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                setResult(resultCode, data)
                if (resultCode == Activity.RESULT_OK) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // With a null list the activity stays open, and the result already set above
                    // stays in place.
                    if (selectList == null) {
                        KLog.info(TAG, "onActivityResult no select image")
                    } else {
                        val imagePathList = mutableListOf<String?>()
                        for (media in selectList) {
                            // The compressed path wins over the cropped path, which wins over the
                            // original, so a media item that is both compressed and cropped yields
                            // its compressPath.
                            val path = if (media.isCompressed) {
                                media.compressPath
                            } else if (media.isCut) {
                                media.cutPath
                            } else {
                                media.path
                            }
                            imagePathList.add(path)
                        }
                        KLog.info(TAG, "onActivityResult path:$imagePathList")
                        val resultIntent = Intent()
                        resultIntent.putExtra("spuId", goodsId!!)
                        resultIntent.putExtra("result", ArrayList(imagePathList))
                        // This replaces the raw picker data with the same extras the confirm
                        // button uses, so callers read one format.
                        setResult(resultCode, resultIntent)
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "MaterialPictureActivity"
        /**
         * Distinguishes the picker's result in onActivityResult.
         */
        private const val REQUEST_CODE = 40
    }
}
