/*
 * Lists the distinct goods of one article in a full-screen dialog, with a count and a title. The
 * companion factory turns an ArticleDetail into GoodsModel entries and stores them in the
 * arguments bundle under "goodsList". onCreateView reads them back into the adapter before
 * inflating, so the count and title reflect what was loaded. Tapping the root view calls h().
 */
package com.cymerio.qassistant.ui.material

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.material.model.ArticleDetail
import com.cymerio.seeding.ui.adapter.SearchSeedingAdapter
import com.cymerio.seeding.ui.model.GoodsModel

class MaterialGoodsListDialog : BaseDialogFragment() {

    /**
     * Created with the fragment so that loadGoodsFromArguments can fill it before the RecyclerView
     * exists.
     */
    private val adapter = SearchSeedingAdapter()

    lateinit var recyclerView: RecyclerView
    lateinit var goodsCountView: TextView
    lateinit var goodsTitleView: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        i()?.setCancelable(true)
        i()?.setCanceledOnTouchOutside(true)
        i()?.window?.let {
            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            //添加动画
            it.setWindowAnimations(R.style.dialog_bottom_animation)
            it.attributes = attributes
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the count and title texts are set below, since both read
        // adapter.getGoodsCount().
        loadGoodsFromArguments()
        return inflater.inflate(R.layout.dialog_material_goods_list, container, false).apply {
            setOnClickListener {
                h()
            }

            recyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@MaterialGoodsListDialog.adapter
            }

            goodsCountView = findViewById(R.id.goods_count)
            goodsCountView.text = "${adapter.getGoodsCount()}"
            goodsTitleView = findViewById(R.id.goods_title)
            goodsTitleView.text =
                getString(
                    R.string.material_goods_title,
                    adapter.getGoodsCount()
                )
        }
    }

    private fun loadGoodsFromArguments() {
        val goodsList = arguments?.getParcelableArrayList<GoodsModel>("goodsList")
        // A missing or empty list leaves the adapter untouched, so the count shown is whatever the
        // adapter already holds.
        if (!goodsList.isNullOrEmpty()) {
            adapter.setGoods(goodsList.toList())
        }
    }


    companion object {
        fun newInstance(article: ArticleDetail): MaterialGoodsListDialog = MaterialGoodsListDialog().apply {
            val bundle = Bundle()
            val list = arrayListOf<GoodsModel>()
            // Goods without an spuId are dropped and repeated spuIds collapse to one, so two goods
            // sharing spuId 7 yield a single entry; ids for which getGoodsModel returns null are
            // skipped too.
            article.goods
                .mapNotNull { it.spuId }
                .distinct()
                .map {
                    article.getGoodsModel(it)?.let {
                        list.add(it)
                    }
                }

            bundle.putParcelableArrayList("goodsList", ArrayList<GoodsModel>(list))
            arguments = bundle
        }
    }

    override fun `_$_clearFindViewByIdCache`() { cachedViews?.clear() }
    override fun onDestroyView() { super.onDestroyView()
        `_$_clearFindViewByIdCache`() }
    var cachedViews : HashMap<Any, Any>? = null
}
