/*
 * Shows a bottom dialog where the user picks one attribute per spec of a goods item, with its
 * price, stock, salary and image updating to match. newInstance puts the goods into the arguments,
 * onCreate reads them back, and onCreateView builds one wrapping row of attribute views per spec.
 * selectedSpecs is the shared state. Each tap changes it, clears other picks in the same row,
 * re-checks stock for the other rows and then refreshes the labels and image. Tapping the image
 * opens the picture route with the current image URL.
 */
package com.cymerio.howugo.ui.goods

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.originAvatar
import com.cymerio.framework.lang.smallAvatar
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.howugo.ui.goods.model.SpecAttrModel
import com.cymerio.howugo.ui.goods.model.SpuSpec
import com.cymerio.howugo.ui.goods.model.SpuSpecAttr

/**
 * Builds a fresh list of the child views in index order, so it shows the children present at the
 * moment it is read.
 */
private val ViewGroup.children: List<View> get() = (0 until childCount).map { getChildAt(it) }

class SpecificationDialogFragment : BaseDialogFragment() {

    /**
     * Holds the chosen attributes, at most one per specid when changed by taps, plus any implicit
     * default attributes. It is passed to every price, stock, salary and image lookup.
     */
    private val selectedSpecs = mutableListOf<SpecAttrModel>()
    private var goodsDetails: GoodsDetailsResp? = null
    private lateinit var priceTv: TextView
    private lateinit var stockTv: TextView
    private lateinit var salaryTv: TextView
    private lateinit var goodsImage: ImageView
    /**
     * Maps each specid to its attribute row, so refreshSpecStock can reach the other rows. Specs
     * handled as implicit defaults get no entry.
     */
    private val specGroupLayouts = mutableMapOf<Int, FlexboxLayout>()

    companion object {
        // Passing the goods through the arguments bundle under "goods" lets a recreated fragment
        // read them again in onCreate.
        fun newInstance(goodsDetails: GoodsDetailsResp): SpecificationDialogFragment {
            val fragment = SpecificationDialogFragment()
            val args = Bundle()
            args.putParcelable("goods", goodsDetails)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // Makes the window full width and content height, pins it to the bottom and gives it a
        // slide animation.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width =
                WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height =
                WindowManager.LayoutParams.WRAP_CONTENT
            window.setWindowAnimations(R.style.DialogUpDownAnimation)
            // Assigning the attributes back applies the changed width and height to the window.
            window.attributes = layoutParams
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.CustomBgDialog
        )
        // With no arguments, goodsDetails stays null and no spec rows are built.
        arguments?.let {
            goodsDetails = it.getParcelable<GoodsDetailsResp>("goods")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_specification_dialog, container, false)
        // The tag holds the last loaded image URL. A null tag passes null, and navigateToPictures
        // then does nothing.
        goodsImage = view.findViewById<ImageView>(R.id.goodsImg).apply {
            setOnClickListener {
                navigateToPictures((it.tag as String?)?.originAvatar())
            }
        }
        priceTv = view.findViewById<TextView>(R.id.goods_price)
        stockTv = view.findViewById<TextView>(R.id.goods_stock)
        salaryTv = view.findViewById<TextView>(R.id.salaryTv)
        val closeView = view.findViewById<View>(R.id.close_btn)
        closeView.setOnClickListener {
            dismiss()
        }
        // The views above must be assigned first, because bindGoodsDetails writes into them.
        val param = goodsDetails
        if (param != null) {
            val container = view.findViewById<ViewGroup>(R.id.container)
            bindGoodsDetails(param, container)
        }
        return view
    }

    /**
     * Wraps attributes onto new lines and puts the divider drawable between items as spacing.
     */
    private fun createSpecGroupLayout() = FlexboxLayout(context).apply {
        flexWrap = FlexWrap.WRAP
        setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.specification_divider))
    }

    /**
     * Refreshes only the rows other than the tapped one. In each of those rows, an attribute is
     * enabled when the stock is positive for the current selection with that attribute swapped
     * into its row. Example: with red picked, size M is enabled only if getStock([red, M]) > 0.
     */
    private fun refreshSpecStock(selectedSpecId: Int) {
        val otherSpecIds = specGroupLayouts.keys.filterNot { it == selectedSpecId }
        otherSpecIds.forEach { specId ->
            specGroupLayouts[specId]?.children?.forEach {
                // Every child in these rows comes from createSpecValueView, so each tag is a
                // SpecAttrModel.
                it.isEnabled = goodsDetails!!.getStock(withSelectedSpec(it.tag as SpecAttrModel)) > 0
            }
        }
    }

    /**
     * Repeats the label and image binding for the current selection, but loads the URL as
     * returned, without smallAvatar.
     */
    private fun updateSkuInfo() {
        val goods = goodsDetails
        if (goods != null) {
            priceTv.text = goods.getPriceRange(selectedSpecs)
            stockTv.text = goods.getStockStr(selectedSpecs)
            salaryTv.text = goods.getSalaryStr(selectedSpecs)
            val imageUrl = goods.getImageUrl(selectedSpecs)
            goodsImage.tag = imageUrl
            Glide.with(goodsImage)
                .load(imageUrl)
                .transforms(CenterCrop(), RoundedCorners(context?.dp2Px((3).toFloat()) ?: 6))
                .placeholder(R.drawable.pic_default_round)
                .into(goodsImage)
            KLog.info("SpecificationDialogFragment", "updateBySku ${goods.getImageUrl(selectedSpecs)}")
        }
    }

    /**
     * Opens the picture route with a single PlantGoods holding the url and the spuid as text. When
     * goodsDetails or spuinfo is null, that text is "null". from_tab is copied from the host
     * activity's intent, or is empty if absent.
     */
    private fun navigateToPictures(url: String?) {
        if (!url.isNullOrBlank()) {
            ARouter.getInstance().build("/seeding/pictures")
                .withParcelableArrayList("list", arrayListOf(PlantGoods(url, goodsDetails?.spuinfo?.spuid.toString()))).withString("from_tab", activity?.intent?.getStringExtra("from_tab") ?: "").navigation()
        }
    }

    /**
     * Computes the labels and image before the spec loop, so implicit defaults that addSpecSection
     * adds later are not yet in selectedSpecs here.
     */
    private fun bindGoodsDetails(resp: GoodsDetailsResp, container: ViewGroup) {
        val goods = goodsDetails!!
        priceTv.text = goods.getPriceRange(selectedSpecs)
        stockTv.text = goods.getStockStr(selectedSpecs)
        salaryTv.text = goods.getSalaryStr(selectedSpecs)
        // The small variant becomes the tag, so a tap on the image opens the originAvatar of that
        // URL.
        val imageUrl = goods.getImageUrl(selectedSpecs)?.smallAvatar(200).also {
            goodsImage.tag = it
        }
        Glide.with(goodsImage)
            .load(imageUrl)
            .transforms(CenterCrop(), RoundedCorners(context?.dp2Px((3).toFloat()) ?: 6))
            .placeholder(R.drawable.pic_default_round)
            .into(goodsImage)

        // Sections appear in the order given by speclist.
        resp.speclist.forEach {
            addSpecSection(container, it.name, it, it.spuattrlist)
        }
    }

    private fun addSpecSection(
        container: ViewGroup,
        name: String?,
        spec: SpuSpec,
        attrList: List<SpuSpecAttr>
    ) {
        // A lone "default" attribute is selected implicitly and gets no section of its own
        if (name == "默认" && attrList.isNotEmpty() && attrList[0].name?.toLowerCase() == "default") {
            selectedSpecs.add(SpecAttrModel(spec.specid, attrList[0].attrid, attrList[0].name))
        } else {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The title gets 30dp above it, and its
            // row sits 12dp below.
            container.addView(createTitleView(name), LinearLayout.LayoutParams(-1, -2).apply { topMargin = container.context.dp2Px((30).toFloat()) })
            val child = createSpecGroupLayout()
            container.addView(child, LinearLayout.LayoutParams(-1, -2).apply { topMargin = container.context.dp2Px((12).toFloat()) })
            // A repeated specid replaces the earlier row in the map.
            specGroupLayouts[spec.specid] = child
            attrList.forEach {
                val specAttr = createSpecValueView(SpecAttrModel(spec.specid, it.attrid, it.name), it.name)
                child.addView(specAttr)
            }
        }
    }

    private fun createTitleView(name: String?): TextView {
        return TextView(context).apply {
            textSize = 14f
            setTextColor(ContextCompat.getColor(this@SpecificationDialogFragment.context!!, R.color.textColorPrimary))
            gravity = Gravity.START
            text = name
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }

    private fun createSpecValueView(tag: SpecAttrModel, name: String?): TextView {
        return TextView(context).apply {
            textSize = 14f
            // This colour is replaced by the state list set below.
            setTextColor(ContextCompat.getColor(this@SpecificationDialogFragment.context!!, R.color.textColorSecondary))
            gravity = Gravity.CENTER
            setPadding(
                this@SpecificationDialogFragment.context!!.dp2Px((11).toFloat()),
                this@SpecificationDialogFragment.context!!.dp2Px((6).toFloat()),
                this@SpecificationDialogFragment.context!!.dp2Px((11).toFloat()),
                this@SpecificationDialogFragment.context!!.dp2Px((6).toFloat())
            )
            setBackgroundResource(R.drawable.selector_specification_value)
            // The state list lets the text colour follow the selected and enabled states.
            setTextColor(ContextCompat.getColorStateList(this@SpecificationDialogFragment.context!!, R.color.selector_spec_text_color))
            setText(name)
            setTag(tag)
            setSingleLine()
            // The starting enabled state uses the selection at creation time. That selection
            // includes defaults added by earlier sections in the loop.
            this.isEnabled = goodsDetails!!.getStock(withSelectedSpec(tag)) > 0
            setOnClickListener {
                // Tapping a selected attribute deselects it and leaves its row with no pick.
                isSelected = !isSelected
                if (isSelected) {
                    selectedSpecs.add(this.tag as SpecAttrModel)
                } else {
                    selectedSpecs.remove(this.tag as SpecAttrModel)
                }
                (parent as ViewGroup).children.forEach {
                    if (it.isSelected && it != this) {
                        selectedSpecs.remove(it.tag as SpecAttrModel)
                        it.isSelected = false
                    }
                }
                // Other rows are re-checked first, then the labels and image are refreshed from
                // the new selection.
                refreshSpecStock(tag.specid)
                updateSkuInfo()
            }
        }
    }

    /**
     * Builds a trial selection with tag replacing whatever is picked in its row. Example:
     * [red(spec 1), M(spec 2)] with tag L(spec 2) gives [red, L].
     */
    private fun withSelectedSpec(tag: SpecAttrModel): List<SpecAttrModel> {
        val temp = selectedSpecs.filterNot { it.specid == tag.specid }.toMutableList()
        temp.add(tag)
        return temp
    }

    fun showDialog(manager: FragmentManager?) {
        // A null manager means the dialog is not shown. The fragment tag is fixed.
        if (manager != null) {
            super.show(manager, "SpecificationDialogFragment")
        }
    }
}
