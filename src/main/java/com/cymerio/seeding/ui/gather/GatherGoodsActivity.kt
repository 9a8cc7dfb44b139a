/*
 * Lists the goods for one coupon or activity, with load-more paging, sorting and keyword search.
 * initData injects the route extras. afterCreate builds the title, list, refresh layout, sort view
 * and search box. Each load goes through JoinOrderViewModel. Its goodsList LiveData replaces or
 * appends the adapter data, and its loading LiveData ends the progress indicators. The keyword
 * field decides whether sorting and load-more call the search path or the coupon path.
 */
package com.cymerio.seeding.ui.gather

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.utils.formatPrice
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.gather.adapter.JoinOrderGoodsAdapter
import com.cymerio.seeding.ui.gather.viewmodel.JoinOrderViewModel
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.search.widget.OnClickSortListener
import com.cymerio.seeding.ui.search.widget.SortItemsView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_gather_goods.*

@Route(path = "/gather/gatherGoods")
class GatherGoodsActivity : BaseActivity() {

    // The injector sets each annotated field from the intent extra of the same name and keeps the
    // default when the extra is absent.
    @Autowired(name = "couponName")
    @JvmField
    var couponName: String = String.empty()
    @Autowired(name = "couponId")
    @JvmField
    var couponId: String = String.empty()

    // The value 2 selects activity mode, which uses activityTitle as the title and activityId as
    // the filter. Any other value uses the coupon fields.
    @Autowired(name = "activityType")
    @JvmField
    var activityType: Int = 1

    @Autowired(name = "activityId")
    @JvmField
    var activityId: String = String.empty()

    @Autowired(name = "activityTitle")
    @JvmField
    var activityTitle: String = String.empty()

    @Autowired(name = "couponMoney")
    @JvmField
    var couponMoney = 0

    @Autowired(name = "couponFullMoney")
    @JvmField
    var couponFullMoney = 0
    // Assigned in observeViewModel, and every load call needs it assigned first.
    private lateinit var mViewModel: JoinOrderViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mSortItemsView: SortItemsView
    private val mAdapter = JoinOrderGoodsAdapter()

    // A blank keyword lists the coupon or activity goods, and a non-blank one searches. It changes
    // only on the editor action or the clear button, never while typing.
    private var keyword = String.empty()

    override fun afterCreate() {
        super.afterCreate()
        observeViewModel()
        backBtn.setOnClickListener {
            ImeUtil.hideKeyboard(this)
            finish() }
        if(activityType != 2){
            // couponFullMoney 0 gives the coupon_order_reduce text with couponMoney alone. A value
            // of 100 gives coupon_full_reduce with both amounts formatted.
            if (couponFullMoney <= 0) {
                tvCouponTitle.text = getString(R.string.coupon_order_reduce, couponName, formatPrice(couponMoney, ""))
            } else {
                tvCouponTitle.text =
                        getString(R.string.coupon_full_reduce, couponName, formatPrice(couponFullMoney, ""), formatPrice(couponMoney, ""))

            }
        } else {
            tvCouponTitle.text = activityTitle
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = mAdapter
        mRefreshLayout = findViewById<View>(R.id.refresh_layout) as RefreshLayout
        mRefreshLayout.setEnableAutoLoadMore(true)
        mRefreshLayout.setEnableLoadMore(true)
        // Pull-to-refresh is off, so new pages come only from load-more or from a reload that
        // starts at the first page.
        mRefreshLayout.setEnableRefresh(false)
        // Load-more keeps the current keyword mode and sort and passes isFirst false, so results
        // are appended. mSortItemsView is read only when the lambda runs, after the next line
        // assigns it.
        mRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener { if (keyword.isNotBlank()) loadSearchPage(false, mSortItemsView.getSortType()) else loadCouponPage(false, mSortItemsView.getSortType()) })
        mSortItemsView = findViewById(R.id.sortView)
        mSortItemsView.setListener(object : OnClickSortListener {
            override fun onSortChanged(type: String) {
                // Empties the list before the first page in the new sort order arrives, so no old
                // order stays on screen.
                mAdapter.setGoodsList(listOf())
                showLoading()
                if (keyword.isNotBlank()) {
                    loadSearchPage(true, type)
                } else {
                    loadCouponPage(true, type)

                }
            }

        })
        searchInput.setOnEditorActionListener { _, _, _ ->
            keyword = searchInput.text.toString()
            reloadWithKeyword()
            ImeUtil.hideKeyboard(this)
            true
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the box has non-blank text.
                if (s.isNullOrBlank()) {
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
        clearText.setOnClickListener {
            // Reads the emptied text back, so keyword becomes blank and the reload goes to the
            // coupon list.
            searchInput.setText(String.empty())
            keyword = searchInput.text.toString()
            reloadWithKeyword()
            ImeUtil.hideKeyboard(this)
        }
    }

    override fun initData() {
        super.initData()
        // Fills the @Autowired fields from intent extras, and afterCreate and the load methods
        // read them.
        ARouter.getInstance().inject(this)
    }

    private fun searchGoods() {
        showLoading()
        // A new search always starts from the composite sort, on the first page.
        mSortItemsView.selectComposite()
        loadSearchPage(true, mSortItemsView.getSortType())
    }

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this).get(JoinOrderViewModel::class.java)
        mViewModel.goodsList.observe(this, Observer<PageResult<SpuSumInfo>?> { value ->
            value?.run {
                // A first page replaces the list and shows the empty view only when it has no
                // items. Later pages are appended. hasMore turns load-more on or off after each
                // page.
                if (isFirst) {
                    layoutSearchEmpty.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                    mAdapter.setGoodsList(data)
                } else {
                    mAdapter.appendGoods(data)
                }
                mRefreshLayout.setEnableLoadMore(hasMore)
            }
        })
        // Any emission, whatever its value, closes the progress dialog and ends the load-more
        // spinner.
        mViewModel.loading.observe(this, Observer {
            dismissProgressDialog()
            mRefreshLayout.finishLoadMore()
        })
    }

    private fun reloadWithKeyword() {
        mAdapter.setKeyword(keyword)
        // Both branches reset the sort to composite and request a first page.
        if (keyword.isNotBlank()) {
            searchGoods()
        } else {
            showLoading()
            mSortItemsView.selectComposite()
            loadCouponPage(true, mSortItemsView.getSortType())
        }
        ImeUtil.hideKeyboard(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gather_goods
    }

    override fun getDefaultBarFlags() = 192

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading()
        // The first load uses an empty sort string, because no sort is chosen yet.
        loadCouponPage(true, "")
    }

    override fun onDestroy() {
        super.onDestroy()
        ImeUtil.hideKeyboard(this)
    }

    // Sends the keyword with one filter built from activityType. For example, couponId 7 gives
    // coupon_id='7', and activity mode gives activity_id='<id>'.
    private fun loadSearchPage(isFirst: Boolean, composite: String) {
        mViewModel.fetchGoodsList(
            keyword,
            isFirst,
            composite,
            if (activityType != 2) {
                "coupon_id='$couponId'"
            } else {
                "activity_id='$activityId'"
            }
        )
    }

    // Sends an empty keyword with two filters built from the same id. For example, couponId 7
    // gives coupon_id='7' and coupon_id:'7'.
    private fun loadCouponPage(isFirst: Boolean, composite: String) {
        mViewModel.fetchGoodsList(
            String.empty(),
            isFirst,
            composite,
            if (activityType != 2) {
                "coupon_id='$couponId'"
            } else {
                "activity_id='$activityId'"
            },
            if (activityType != 2) {
                "coupon_id:'$couponId'"
            } else {
                "activity_id:'$activityId'"
            }
        )
    }

    companion object

}
