/*
 * Lays out circular avatar images in one horizontal row, each overlapping its neighbour, with
 * every image loaded from a URL through Glide. The three-argument constructor reads size, border
 * and overlap from XML and stores them in dp. setData or setDefaultData then adds one
 * CircleImageView per URL, converting those values to pixels. Each later image gets a smaller left
 * margin, so the last URL sits leftmost and, being the FrameLayout's last child, is drawn on top.
 */
package com.cymerio.seeding.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.cymerio.seeding.R
import com.yalantis.ucrop.util.ScreenUtils
import de.hdodenhof.circleimageview.CircleImageView

/**
 * @description 重叠图片
 */
class ImageOverlapView : FrameLayout {
    /**
     * These are dp defaults. overlapWidth is the step between the left edges of neighbours, so a
     * 36 dp width with a 24 dp step leaves 12 dp shared.
     */
    private var borderColor: Int = Color.WHITE
    private var borderWidth: Int = 1
    private var imgWidth: Int = 36
    private var imgHeight: Int = 36
    private var overlapWidth: Int = 24

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("Recycle", "CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attributes are read only when this constructor runs; the one-argument constructor keeps
        // the field defaults.
        // The sizes are kept in dp, as the field defaults are; setData turns them into pixels.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ImgOverlapView, defStyleAttr, 0)
        val density = context.resources.displayMetrics.density
        borderColor = ta.getColor(R.styleable.ImgOverlapView_civ_border_color, Color.WHITE)
        // getDimension returns pixels, so dividing by density gives dp, and toInt drops any
        // fraction. At density 3, an attribute of 40dp reads as 120 px and is stored as 40.
        borderWidth = (ta.getDimension(R.styleable.ImgOverlapView_civ_border_width, density) / density).toInt()
        imgWidth = (ta.getDimension(R.styleable.ImgOverlapView_img_width, 36 * density) / density).toInt()
        imgHeight = (ta.getDimension(R.styleable.ImgOverlapView_img_height, 36 * density) / density).toInt()
        overlapWidth = (ta.getDimension(R.styleable.ImgOverlapView_img_overlap_width, 24 * density) / density).toInt()
        ta.recycle()
    }


    fun setData(url: List<String?>) {
        // The first margin is the step times the number of gaps, so three URLs get 48, 24 and 0
        // dp. An empty list makes this negative, but the loop never runs and nothing is added.
        var point: Int = ScreenUtils.dip2px(context, ((url.size - 1) * overlapWidth).toFloat())
        for (index in url.indices) {
            val imgView = CircleImageView(context)
            imgView.borderColor = borderColor
            // borderWidth, the image sizes and the overlap are dp values, turned into pixels here.
            imgView.borderWidth = ScreenUtils.dip2px(context, borderWidth.toFloat())
            val params = LayoutParams(
                ScreenUtils.dip2px(
                    context,
                    imgWidth.toFloat()
                ), ScreenUtils.dip2px(context, imgHeight.toFloat())
            )
            params.setMargins(point, 0, 0, 0)
            // The application context ties the request to the app's lifetime rather than the
            // hosting screen.
            Glide.with(context!!.applicationContext)
                .load(url[index])
                .placeholder(R.drawable.default_laike_avatar)
                .error(R.drawable.default_laike_avatar)
                .into(imgView)
            addView(imgView, params)
            point -= ScreenUtils.dip2px(context, overlapWidth.toFloat())
        }
    }

    /**
     * Works like setData, but leaves CircleImageView's own border settings and uses a different
     * placeholder and error drawable.
     */
    fun setDefaultData(url: List<String?>) {
        var point: Int = ScreenUtils.dip2px(context, ((url.size - 1) * overlapWidth).toFloat())
        for (index in url.indices) {
            val imgView = CircleImageView(context)
            val params = LayoutParams(
                ScreenUtils.dip2px(
                    context,
                    imgWidth.toFloat()
                ), ScreenUtils.dip2px(context, imgHeight.toFloat())
            )
            params.setMargins(point, 0, 0, 0)
            Glide.with(context!!.applicationContext)
                .load(url[index])
                .placeholder(R.drawable.xqyq_morentouxiang1)
                .error(R.drawable.xqyq_morentouxiang1)
                .into(imgView)
            addView(imgView, params)
            point -= ScreenUtils.dip2px(context, overlapWidth.toFloat())
        }
    }

}
