/*
 * Bottom-sheet dialog listing an article's goods, created through newInstance, which deduplicates
 * goods by spuId and packs them into arguments along with two request codes and an editable flag.
 * onCreateView calls loadArguments before inflating, because the adapter and the two counters
 * depend on what it sets. Tapping an item opens goods details. The adapter's remove callback opens
 * the material picker with a quota from calcMaxNum. Its change callback asks to confirm deletion,
 * then updates the adapter, the counters and the host activity. The edit action, hidden when not
 * editable, closes the dialog and opens goods search.
 */
package com.cymerio.qassistant.ui.sendassitant

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.wx.ICloudWxService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2px
import com.cymerio.framework.dialog.AlertDialog
import com.cymerio.framework.dialog.OnClickListener
import com.cymerio.framework.lang.toSafeInt
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.adapter.OnClickItemListener
import com.cymerio.qassistant.ui.sendassitant.adapter.SendGoodsAdapter
import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel

class ArticleGoodsListDialog : BaseDialogFragment() {
    private lateinit var goodsAdapter: SendGoodsAdapter
    private lateinit var goodsNumberTv: TextView
    private lateinit var goodsTitleTv: TextView

    /**
     * Request codes passed to navigation(activity, ...) so results come back to the host activity;
     * loadArguments fills them from the arguments.
     */
    private var changePicType: Int = 0
    private var changeMaterialType: Int = 0

    private lateinit var recyclerView: RecyclerView
    private var editable = true

    /**
     * Every spuId handed to newInstance, duplicates kept; it is read only by calcMaxNum.
     */
    private var goodsIds: List<Int> = listOf()

    private val cloudWxService = ARouter.getInstance().navigation(ICloudWxService::class.java)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window settings need the dialog to exist, so they are applied here: full width, 420dp
        // tall, pinned to the bottom with a slide-in animation.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = RuntimeInfo.getContext().dp2px(420f)
            params.gravity = Gravity.BOTTOM
            //设置dialog的弹出动画
            window.setWindowAnimations(R.style.BottomInDialog)
            // Assigning the edited params back makes the window apply the new size and gravity.
            window.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogTheme)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run first: it creates goodsAdapter, and the lateinit reads below would throw
        // without it.
        loadArguments()
        val rootView = inflater.inflate(R.layout.dialog_article_goods_list, container, false)
        rootView.setOnClickListener {
            dismiss()
        }
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = goodsAdapter
        }
        goodsNumberTv = rootView.findViewById<TextView>(R.id.goods_number_tv).apply {
            text = "${goodsAdapter.itemCount}"
        }
        goodsTitleTv = rootView.findViewById<TextView>(R.id.goods_title_tv).apply {
            text = getString(R.string.goods_count_title, goodsAdapter.itemCount)
        }
        val editLayout = rootView.findViewById<View>(R.id.editActionLayout)
        if (editable) {
            editLayout.setOnClickListener {
                if (activity != null) {
                    dismiss()
                    // The dialog closes before navigating, and the search result returns to the
                    // activity under changeMaterialType.
                    ARouter.getInstance().build("/assistant/searchgoods")
                        .navigation(activity, changeMaterialType)
                }
            }
        } else {
            editLayout.visibility = View.GONE
        }
        return rootView
    }

    /**
     * Refreshes both counters after a removal; only the delete confirmation calls it.
     */
    private fun updateCounts() {
        goodsNumberTv.text = "${goodsAdapter.itemCount}"
        goodsTitleTv.text = getString(R.string.goods_count_title, goodsAdapter.itemCount)
    }

    private fun loadArguments() {
        // Bundle.getInt returns 0 for a missing key, so the fallbacks 1 and 2 apply only when
        // arguments is null; getBoolean likewise yields false, not true, for a missing isEditable.
        changePicType = arguments?.getInt("change_pic") ?: 1
        changeMaterialType = arguments?.getInt("change_material") ?: 2
        goodsIds = arguments?.getIntegerArrayList("goodsIdList")?.toList() ?: listOf()
        editable = arguments?.getBoolean("isEditable") ?: true
        val goodsList = arguments?.getParcelableArrayList<GoodsModel>("goodsList")
        goodsAdapter = SendGoodsAdapter(editable).apply {
            setItemListener(object : OnClickItemListener {
                override fun onItemSelected(goods: GoodsModel) {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods.spuId.toSafeInt())
                        .navigation()
                }

                override fun onItemRemoved(goods: GoodsModel) {
                    // Stops when the login check fails; the context is asserted and cast, so the
                    // host must be a FragmentActivity.
                    if (!cloudWxService.checkLogin(context!! as FragmentActivity)) return
                    // calcMaxNum's quota goes out as maxNum, the result returns to the activity
                    // under changePicType, and the dialog dismisses itself after navigating.
                    ARouter.getInstance().build("/material/list")
                        .withInt("maxNum", calcMaxNum(goods.spuId.toSafeInt()))
                        .withInt("spuId", goods.spuId.toSafeInt())
                        .navigation(activity, changePicType)
                    dismiss()
                }

                override fun onItemChanged(goods: GoodsModel) {
                    showDeleteDialog(goods)
                }
            })
            // Without goods in the arguments, setGoods is never called on the adapter.
            if (!goodsList.isNullOrEmpty()) {
                setGoods(goodsList.toList())
            }
        }
    }

    private fun showDeleteDialog(goods: GoodsModel) {
        if (!cloudWxService.checkLogin(context!! as FragmentActivity)) return
        if (context != null) {
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(R.string.remove_goods_title)
            builder.setMessage(R.string.remove_goods_tip)
            builder.setPositiveButton(R.string.ensure, object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // The host is told about the removed spuId before the adapter drops the row,
                    // and only when it implements OnGoodsChangedListener; otherwise only the local
                    // list changes.
                    if (activity is OnGoodsChangedListener) {
                        (activity as OnGoodsChangedListener).onGoodsChanged(goods.spuId.toSafeInt())
                    }
                    goodsAdapter.removeGoods(goods)
                    updateCounts()
                }
            })
            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }
    }

    private fun calcMaxNum(spuId: Int): Int {
        // The quota is eight minus the ids that differ from spuId: with ids [3, 5, 5, 9] and spuId
        // 5, two ids differ, giving 6. With no ids it is 1.
        return if (goodsIds.isEmpty()) {
            1
        } else {
            (8 - goodsIds.count { it != spuId })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(
            seedingGoodsList: List<SeedingGoods>,
            changePicType: Int,
            changeMaterialType: Int,
            isEditable: Boolean = true
        ) =
            ArticleGoodsListDialog().apply {
                //去重
                val distinctList = mutableSetOf<GoodsModel>()
                // Keeps the first goods for each spuId, comparing strings because GoodsModel
                // stores spuId as a string; spuIds 3, 5, 3 give two rows.
                seedingGoodsList.forEach { goods ->
                    if (!distinctList.map { it.spuId }
                            .contains("${goods.spuId}")) {
                        distinctList.add(
                            GoodsModel(
                                spuId = "${goods.spuId}",
                                imageUrl = goods.imageUrl,
                                title = goods.title,
                                commission = goods.commission
                            )
                        )
                    }
                }
                arguments = Bundle().apply {
                    putParcelableArrayList("goodsList", ArrayList(distinctList))
                    // The id list comes from the raw input with duplicates, so calcMaxNum counts
                    // repeats even though the displayed list is deduplicated.
                    putIntegerArrayList("goodsIdList", ArrayList(seedingGoodsList.map { it.spuId }))
                    putInt("change_pic", changePicType)
                    putInt("change_material", changeMaterialType)
                    putBoolean("isEditable", isEditable)
                }
            }
    }
}
