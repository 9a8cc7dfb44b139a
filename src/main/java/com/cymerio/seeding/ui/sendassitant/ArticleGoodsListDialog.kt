/*
 * Shows a bottom-anchored list of the goods attached to an article. newInstance packs the data
 * into arguments, and initArguments reads them back before the view is inflated. The goods list,
 * with duplicates by spuId removed, feeds SendGoodsAdapter, while the raw id list keeps its
 * duplicates and sets how many materials may still be picked. Item callbacks open goods details,
 * open the material list for a result, or confirm a removal. A removal notifies the host activity
 * through OnGoodsChangedListener and refreshes both counts. When editable is false the change-all
 * button is hidden, and the flag is also passed to the adapter.
 */
package com.cymerio.seeding.ui.sendassitant

import com.cymerio.seeding.ui.sendassitant.model.spuId
import com.cymerio.seeding.ui.sendassitant.model.firstImage
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickItemListener
import com.cymerio.seeding.ui.sendassitant.adapter.SendGoodsAdapter
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener

class ArticleGoodsListDialog : BaseDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: SendGoodsAdapter
    private lateinit var mGoodsNumberTv: TextView
    private lateinit var mGoodsTitleTv: TextView

    /**
     * Request codes passed to navigation so the host activity can tell results apart; filled from
     * arguments in initArguments.
     */
    private var changePicType: Int = 0
    private var changeMaterialType: Int = 0
    private var editable: Boolean = true

    /**
     * Resolved through ARouter when the fragment is constructed; handleWxAuth gates removal and
     * material picking.
     */
    private val wxService = ARouter.getInstance().navigation(ICloudWxService::class.java)
    /**
     * Raw spu ids with duplicates kept, read only by countGoodsExcept.
     */
    private var goodsIds: List<Int> = emptyList()

    companion object {
        fun newInstance(seedingGoodsList: List<SeedingGoods>, changePicType: Int, changeMaterialType: Int, editable: Boolean = true): ArticleGoodsListDialog {
            val dialog = ArticleGoodsListDialog()
            val arguments = Bundle()
            // Removes duplicates by spuId string and keeps the first goods for each id, so spuIds
            // 5, 5, 7 give two models; the id list is rebuilt for every item.
            val uniqueGoodsList = mutableSetOf<GoodsModel>()
            seedingGoodsList.forEach {
                if (!uniqueGoodsList.map { goods -> goods.spuId }.contains(it.spuId.toString())) {
                    uniqueGoodsList.add(
                        GoodsModel(
                            spuId = it.spuId.toString(),
                            goodsName = it.goodsName,
                            imageUrl = it.goodsImg,
                            extra = it.spuExtra
                        )
                    )
                }
            }
            arguments.putParcelableArrayList("goodsList", ArrayList<GoodsModel>(uniqueGoodsList))

            // Unlike goodsList this keeps every id, so 5, 5, 7 stays three entries.
            arguments.putIntegerArrayList("goodsIdList", ArrayList(seedingGoodsList.map { it.spuId }))
            arguments.putInt("change_pic", changePicType)
            arguments.putInt("change_material", changeMaterialType)
            arguments.putBoolean("isEditable", editable)
            dialog.arguments = arguments
            return dialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // The window is made full width, 420dp tall and pinned to the bottom with a slide
        // animation; this runs here because the dialog window exists by this point.
        dialog?.window?.also { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = dp2Px(
                RuntimeInfo.appContext,
                420f
            )
            params.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.DialogUpDownAnimation)
            window.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run first because it creates mAdapter, which is lateinit and used just below.
        initArguments()
        val view =
            inflater.inflate(R.layout.layout_send_article_goods_dialog, container, false).apply {
                // A click on the root view dismisses the dialog.
                setOnClickListener { dismissAllowingStateLoss() }
            }
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = mAdapter

        mGoodsNumberTv = view.findViewById(R.id.goodsNumber)
        mGoodsNumberTv.text = mAdapter.itemCount.toString()

        mGoodsTitleTv = view.findViewById(R.id.titleTv)
        mGoodsTitleTv.text = getString(R.string.article_goods_num, mAdapter.itemCount)

        val changeAllBtn = view.findViewById<View>(R.id.changeAllBtn)
        if (editable) {
            changeAllBtn.setOnClickListener {
                // Dismisses before opening the goods search, whose result returns to the activity
                // under changeMaterialType.
                activity?.let { fragmentActivity ->
                    dismissAllowingStateLoss()
                    ARouter.getInstance().build("/assistant/searchgoods")
                        .navigation(fragmentActivity, changeMaterialType)
                }
            }
        } else changeAllBtn.visibility = View.GONE

        return view
    }

    /**
     * Sets the same two texts as onCreateView, and runs again after each confirmed removal.
     */
    private fun updateGoodsCount() {
        mGoodsNumberTv.text = mAdapter.itemCount.toString()
        mGoodsTitleTv.text = getString(R.string.article_goods_num, mAdapter.itemCount)
    }

    private fun initArguments() {
        // The defaults apply only when there is no arguments bundle; a key missing from a present
        // bundle reads as 0 or false.
        changePicType = arguments?.getInt("change_pic") ?: 1
        changeMaterialType = arguments?.getInt("change_material") ?: 2
        goodsIds = arguments?.getIntegerArrayList("goodsIdList")?.toList() ?: emptyList()
        editable = arguments?.getBoolean("isEditable") ?: true
        val goodsList = arguments?.getParcelableArrayList<GoodsModel>("goodsList")
        mAdapter = SendGoodsAdapter(editable).apply {
            setListener(object : OnClickItemListener {
                override fun onItemClick(goods: GoodsModel) {
                    ARouter.getInstance()
                        .build("/goods/details")
                        .withInt("goodsId", goods.spuId.toIntOrZero())
                        .navigation()
                }

                // The edit callback runs the removal confirmation.
                override fun onItemEdit(goods: GoodsModel) {
                    removeGoods(goods)
                }

                // After the auth check, opens the material list with a pick limit and this goods'
                // id, then closes the dialog.
                override fun onItemRemove(goods: GoodsModel) {
                    if (!wxService.handleWxAuth(context!! as FragmentActivity)) {
                        return
                    }
                    ARouter.getInstance().build("/material/list")
                        .withInt("maxNum", countGoodsExcept(goods.spuId.toIntOrZero()))
                        .withInt("spuId", goods.spuId.toIntOrZero())
                        .navigation(activity, changePicType)
                    dismissAllowingStateLoss()
                }
            })
            // setData is skipped for a null or empty list.
            goodsList?.takeIf { it.isNotEmpty() }?.run { setData(this.toList()) }
        }
    }

    /**
     * An empty id list allows one pick; otherwise 8 minus the number of other ids, so ids 3, 4, 5
     * with goodsId 4 give 8 - 2 = 6, and a repeated other id counts twice.
     */
    private fun countGoodsExcept(goodsId: Int): Int {
        return if (goodsIds.isEmpty()) {
            1
        } else 8 - goodsIds.count { it != goodsId }
    }

    /**
     * Returns without a prompt when handleWxAuth reports false; otherwise shows a confirmation
     * dialog.
     */
    private fun removeGoods(goods: GoodsModel) {
        if (!wxService.handleWxAuth(context!! as FragmentActivity)) {
            return
        }
        if (context != null) {
            AlertDialog.Builder(context!!).apply {
                setTitle(R.string.assistant_remove_goods_title)
                setMessage(R.string.assistant_remove_goods_msg)
                setPositiveButton(
                    R.string.assistant_remove_goods_ok,
                    object : OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The host activity is told first, then the adapter drops the item and
                            // the counts are refreshed.
                            if (activity is OnGoodsChangedListener) {
                                (activity as OnGoodsChangedListener).onGoodsChanged(
                                    goods.spuId.toIntOrZero()
                                )
                            }
                            mAdapter.removeGoods(goods)
                            updateGoodsCount()
                        }
                    })
                // No handler on cancel, so nothing is removed.
                setNegativeButton(R.string.assistant_remove_goods_cancel, null)
            }.also { it.show() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
