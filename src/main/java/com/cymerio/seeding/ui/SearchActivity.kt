/*
 * Searches goods by keyword and lets the user attach one goods item to a set of pictures, which
 * come back as the activity result. Picture paths and a limit arrive as route extras. They are
 * injected in initData and fill a horizontal picture strip. Search results arrive from
 * SearchViewModel LiveData and fill a paged list, whose load-more repeats the search with the
 * current keyword. Tapping a goods item, here or in the history fragment, reaches onGoodsBound,
 * which stamps every picture with that item and finishes. Picked images travel through
 * onActivityResult into the view model and then into the strip.
 */
package com.cymerio.seeding.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickItemListener
import com.cymerio.seeding.ui.adapter.OnClickPictureListener
import com.cymerio.seeding.ui.adapter.SearchSeedingAdapter
import com.cymerio.seeding.ui.adapter.SeedingPicturesAdapter
import com.cymerio.seeding.ui.model.GoodsModel
import com.cymerio.seeding.ui.viewmodel.SearchViewModel
import com.cymerio.widget.toast.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_seeding_search_list.*

@Route(path = "/seeding/search")
class SearchActivity : BaseActivity(), OnBindGoodsListener {

    private lateinit var mViewModel: SearchViewModel
    private var bindFragment: SearchBindFragment? = null
    private var searchAdapter: SearchSeedingAdapter = SearchSeedingAdapter()
    // Built in initData from the injected extras. afterCreate and the image observer read it, so
    // initData must run before them or the lateinit access throws.
    private lateinit var pictureAdapter: SeedingPicturesAdapter
    @JvmField
    @Autowired(name = "list")
    var pictureList: ArrayList<String>? = arrayListOf<String>()
    @JvmField
    @Autowired(name = "max")
    var maxPictureNum: Int = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mViewModel.searchPageResultLiveData.observe(this, Observer { result ->
            refreshLayout.finishLoadMore()
            hideLoading()
            if (result == null) {
                return@Observer
            }
            // The footer shows only when there are no more pages, and load-more is turned off in
            // that same case.
            searchAdapter.setFooterVisible(!result.hasMore)
            // A first-page result replaces the list, and later pages are appended to it.
            if (result.isFirst) {
                searchAdapter.setData(result.data)
            } else {
                searchAdapter.appendGoods(result.data)
            }
            refreshLayout.setEnableLoadMore(result.hasMore)
        })

        mViewModel.searchSuccessLiveData.observe(this, Observer {
            hideLoading()
        })

        // Paths picked through pickImages arrive here and are appended to the strip as new
        // SeedingGoods.
        mViewModel.selectedImagePathsLiveData.observe(this, Observer {imagePaths ->
            pictureAdapter.addPics(imagePaths.map {SeedingGoods(it)})
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes to the view model's image handling.
        mViewModel.handleImageResult(requestCode, resultCode, data)
    }

    override fun afterCreate() {
        super.afterCreate()
        bindFragment = supportFragmentManager.findFragmentById(R.id.bindFragment) as SearchBindFragment?
        recyclerView.adapter = searchAdapter
        recyclerView.layoutManager = LinearLayoutManager(this@SearchActivity)
        recyclerView.setEmptyView(emptyInvitee)
        emptyInvitee.visibility = View.GONE

        refreshLayout.setEnableAutoLoadMore(true)
        // Pull-to-refresh is off, so more results come only from load-more, which repeats the
        // search with whatever the keyword field holds now.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                mViewModel.searchGoods(keyEt.text.toString())
            }
        })
        picRecyclerView.apply {
            adapter = pictureAdapter
            layoutManager = LinearLayoutManager(this@SearchActivity, RecyclerView.HORIZONTAL, false)
            addItemDecoration(DividerItemDecoration(this@SearchActivity, DividerItemDecoration.HORIZONTAL).apply {
                setDrawable(ContextCompat.getDrawable(this@SearchActivity, R.drawable.space_search_pic)!!)
            })
        }

        // Blank text makes this button close the screen instead of searching, and the keyboard is
        // hidden either way. A real search shows loading until a page result or searchSuccess
        // arrives, and it hides the records layout.
        searchBtn.setOnClickListener { _ ->
            if (keyEt.text.isNullOrBlank()) {
                finish()
            } else {
                mViewModel.searchGoods(keyEt.text.toString(), true)
                showLoading()
                bindRecordsLayout.visibility = View.GONE
            }
            ImeUtil.hideIme(this@SearchActivity)
        }

        keyEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank and empty differ here. For "  " the button is disabled, but since the text
                // is not empty the clear icon stays visible and the records layout is left as it
                // was.
                searchBtn.isEnabled = !s.isNullOrBlank()
                if (s.isNullOrEmpty()) {
                    bindRecordsLayout.visibility = View.VISIBLE
                    clearText.visibility = View.GONE
                } else {
                    clearText.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Every editor action is consumed. For whitespace-only text the click reaches the blank
        // branch and finishes the activity.
        keyEt.setOnEditorActionListener { _, _, _ ->
            if (!keyEt.text.isNullOrEmpty()) {
                searchBtn.performClick()
            }
            true
        }
        clearText.setOnClickListener { keyEt.setText(String.empty) }
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seeding_search_list
    }

    override fun initData() {
        super.initData()
        // Injection must happen before pictureAdapter is built below, because that reads
        // maxPictureNum and pictureList.
        ARouter.getInstance().inject(this@SearchActivity)

        searchAdapter.setClickListener(object : OnClickItemListener {

            override fun onClickItem(goods: GoodsModel) {
                // The pick is recorded in history before onGoodsBound finishes the activity.
                mViewModel.updateHistory(goods)
                onGoodsBound(goods)
            }
        })
        pictureAdapter = SeedingPicturesAdapter(maxPictureNum).apply {
            setListener(object : OnClickPictureListener {
                override fun onClickPicture(position: Int) {
                    // -1 is the slot for adding new pictures
                    if (position == -1) {
                        // remainingCount caps how many images the picker may return. At zero the
                        // user gets a limit toast instead.
                        if (pictureAdapter.remainingCount > 0) {
                            mViewModel.pickImages(this@SearchActivity, pictureAdapter.remainingCount)
                        } else {
                            toast(this@SearchActivity, R.string.seeding_pic_reach_limit)
                        }
                    } else {
                        // Any other position opens the picture viewer with a copy of the current
                        // pictures and the tapped index.
                        ARouter.getInstance().build("/seeding/pictures")
                            .withParcelableArrayList("localList", ArrayList(pictureAdapter.data))
                            .withInt("position", position)
                            .navigation()
                    }
                }

                override fun onRemovePicture(picData: SeedingGoods) {
                    pictureAdapter.removePic(picData)
                }

            })
            setData(pictureList?.map { SeedingGoods(it) }?.toList() ?: listOf())
        }
    }

    // Every picture gets the same goods image, name and extra, so one goods item is bound to all
    // of them. With no pictures, the result carries an empty list under the same "list" key the
    // activity was opened with.
    override fun onGoodsBound(goods: GoodsModel) {
        val intent = Intent()
        for (pic in pictureAdapter.data) {
            pic.goodsImg = goods.imageUrl
            pic.goodsName = goods.name
            pic.spuExtra = goods.extra
        }
        intent.putExtra("list", ArrayList(pictureAdapter.data))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object
}
