/*
 * Lays out a row of circular images loaded from URLs with Glide, overlapping horizontally inside a
 * RelativeLayout. XML attributes set the size, overlap, border and drawables once at construction.
 * After that, setImageUrls clears the children, adds one view per URL and can add a trailing
 * "more" icon. Each child's left margin comes from computeOffset, which reads childCount before
 * that child is added, so the order of the addView calls decides where each view sits.
 */
package com.cymerio.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.cymerio.framework.context.dp2Px
import com.cymerio.ui.R
import de.hdodenhof.circleimageview.CircleImageView

class ImagesOffsetContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Border width in pixels; it is applied to the URL images but not to the "more" icon.
     */
    private var borderWidth = 0 //边框宽度
    /**
     * When true, the URLs are added last-first, so the first URL ends up leftmost and drawn on
     * top; it also suppresses the "more" icon.
     */
    private var addReverse = false //是否逆向添加
    /**
     * Number of views setImageUrls is about to add; only the reverse branch of computeOffset uses
     * it.
     */
    private var imageCount = 0// 显示图像的数量

    /**
     * 基础属性
     */
    var imageSize = dp2Px(context, 50f).toInt()
    /**
     * Added to imageSize to get the step between neighbours; a negative value makes them overlap,
     * so the defaults put each image half over the previous one.
     */
    var imageOffset = dp2Px(context, -25f).toFloat()
    var borderColor = Color.YELLOW
    var moreIconRes = R.drawable.ic_item_more
    var placeholderRes = R.drawable.default_user_icon
    var failureRes = R.drawable.default_user_icon

    init {
        parseAttributes(attrs)
    }

    /**
     * Each attribute replaces the property default only when it is present; dimensions arrive in
     * pixels, and size and border width are truncated to Int.
     */
    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ImagesOffset).run {
                try {
                    if (hasValue(R.styleable.ImagesOffset_img_size)) {
                        imageSize = getDimension(
                            R.styleable.ImagesOffset_img_size, imageSize.toFloat()
                        ).toInt()
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_offset)) {
                        imageOffset = getDimension(
                            R.styleable.ImagesOffset_img_offset, dp2Px(context, -25f).toFloat()
                        )
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_border_color)) {
                        borderColor = getColor(R.styleable.ImagesOffset_img_border_color, Color.YELLOW)
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_border_width)) {
                        borderWidth = getDimension(
                            R.styleable.ImagesOffset_img_border_width, 0f
                        ).toInt()
                    }

                    if (hasValue(R.styleable.ImagesOffset_guide_more)) {
                        moreIconRes = getResourceId(
                            R.styleable.ImagesOffset_guide_more, R.drawable.ic_item_more
                        )
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_placeholder)) {
                        placeholderRes = getResourceId(
                            R.styleable.ImagesOffset_img_placeholder, R.drawable.default_user_icon
                        )
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_failure)) {
                        failureRes = getResourceId(
                            R.styleable.ImagesOffset_img_failure, R.drawable.default_user_icon
                        )
                    }

                    if (hasValue(R.styleable.ImagesOffset_img_add_reverse)) {
                        addReverse = getBoolean(R.styleable.ImagesOffset_img_add_reverse,false)
                    }

                } finally {
                    // The typed array is returned even if a read throws, hence the finally block.
                    recycle()
                }
            }
        }
    }

    /**
     * 计算上一个元素往前偏移的距离
     * @param position int
     * @return int
     */
    private fun computeOffset(position: Int): Int {
        // childCount is the number of children already added. Forward: margin = childCount ×
        // (imageSize + imageOffset), so with 100px and -50px the children land at 0, 50 and 100.
        // Reverse: margin = (position − childCount − 1) × step, so with 3 URLs the margins are
        // 100, 50, 0 and the last view added sits leftmost.
        val offset = when {
            addReverse -> ((position - childCount - 1) * imageSize + (position - childCount - 1) * imageOffset)
            else -> ((childCount * imageSize) + (childCount * imageOffset))
        }
        return offset.toInt()
    }

    /**
     * 加载逻辑
     */
    fun setImageUrls(urls: List<String>,showMoreImgView:Boolean = true) {
        val isAddMoreImgView = showMoreImgView && urls.isNotEmpty() && !addReverse

        // Set before loadImages because createLayoutParams reads it for every child.
        imageCount = (if (isAddMoreImgView) 1 else 0) + urls.size

        val orderedUrls = if (addReverse) urls.asReversed() else urls
        loadImages(orderedUrls)

        // The icon is added after the images, so childCount places it one step right of the last
        // image.
        if (isAddMoreImgView) {//最后添加更多元素

            val imageView = CircleImageView(context)
            imageView.setImageResource(moreIconRes)
            addView(imageView, createLayoutParams())
        }
    }

    private fun loadImages(urls: List<String>) {
        // Clearing first lets repeated calls replace the row; an empty list leaves the container
        // empty.
        removeAllViews()
        for (url in urls) {
            val image = createImageView()
            // The placeholder shows while the image loads, and failureRes shows if the load fails.
            Glide.with(context).load(url).placeholder(placeholderRes).error(failureRes).into(image)

            addView(image, createLayoutParams())
        }
    }

    private fun createLayoutParams(oldSize: Int = 0): LayoutParams {
        // Width and height are imageSize reduced by oldSize; only the left margin varies, so all
        // children share the top-left anchor.
        val params = LayoutParams(imageSize - oldSize, imageSize - oldSize)
        params.setMargins(computeOffset(imageCount), 0, 0, 0)
        return params
    }

    private fun createImageView(): ImageView {
        val imageView = CircleImageView(context)
        imageView.borderWidth = borderWidth
        imageView.borderColor = borderColor
        return imageView
    }

    companion object
}
