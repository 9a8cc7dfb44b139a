/*
 * Full-screen dialog that lists an article's goods. newInstance removes duplicate goods by spuId,
 * turns each into a GoodsModel and stores them as a parcelable list in the arguments. onCreateView
 * loads that list into the adapter before inflating, so the count label and the title both read
 * the adapter's count. Tapping the root view dismisses the dialog.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.SearchSeedingAdapter
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.model.GoodsModel

class ArticleGoodsListDialog : BaseDialogFragment() {

    private var adapter = SearchSeedingAdapter()
    private var recyclerView: RecyclerView? = null
    private var goodsNumberTv: TextView? = null
    private var titleTv: TextView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        // Makes the window fill the screen in both directions and sets the up-down animation; if
        // there is no dialog or window, nothing changes.
        window?.run {
            val wl = attributes
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT
            setWindowAnimations(R.style.DialogUpDownAnimation)
            attributes = wl
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, or the no-title style would
        // not take effect.
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //内部也会更新adapter数据
        loadGoodsFromArguments()
        val rootView = inflater.inflate(R.layout.layout_seeding_goods_dialog, container, false)
        rootView.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val rv = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        recyclerView = rv
        val goodsNumTv = rootView.findViewById<TextView>(R.id.goodsNumber)
        // If the arguments held no goods, setData was skipped and this shows whatever count the
        // adapter already had.
        goodsNumTv.text = adapter.getGoodsCount().toString()
        goodsNumberTv = goodsNumTv
        val titleTv = rootView.findViewById<TextView>(R.id.titleTv)
        // The title formats the same count into seeding_goods_num, so it matches the number label.
        titleTv.text = getString(R.string.seeding_goods_num, adapter.getGoodsCount())
        this.titleTv = titleTv
        return rootView
    }

    fun loadGoodsFromArguments() {
        arguments?.let {
            val goodList = it.getParcelableArrayList<GoodsModel>("goodsList")
            // A null or empty list leaves the adapter untouched; toList copies the list before it
            // is handed over.
            if (!goodList.isNullOrEmpty()) {
                adapter.setData(goodList.toList())
            }
        }
    }

    companion object {
        fun newInstance(article: ArticleProto): ArticleGoodsListDialog {
            val f = ArticleGoodsListDialog()
            val bundle = Bundle()
            val goodsModels = ArrayList<GoodsModel>()
            // For goods whose spuIds are [A, null, A, B], only A and B are kept. If getGoodModel
            // returns null for A, only B is stored. The map is run only for its side effect on
            // goodsModels.
            article.goodsList
                .mapNotNull { it.spuId }
                .distinct()
                .map { spuId ->
                    val goodsModel = article.getGoodModel(spuId)
                    if (goodsModel != null) {
                        goodsModels.add(goodsModel)
                    }
                }
            // The bundle gets a new ArrayList copy of the collected models under the key that
            // loadGoodsFromArguments reads.
            bundle.putParcelableArrayList("goodsList", ArrayList(goodsModels))
            f.arguments = bundle
            return f
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
