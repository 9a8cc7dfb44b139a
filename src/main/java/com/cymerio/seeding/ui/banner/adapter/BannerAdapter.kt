/*
 * Pager adapter that inflates one image page per URL, loads it with Glide through a shared
 * crop-and-round transformation, and forwards page taps by position to a listener. The owner
 * pushes a new URL list through setImages, and every page is rebuilt afterwards.
 */
package com.cymerio.seeding.ui.banner.adapter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.seeding.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BannerAdapter : PagerAdapter() {

    /**
     * Built once per adapter: the image is centre-cropped first, then all corners are rounded by
     * 5dp, converted to pixels with the application context.
     */
    private val imageTransform = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(dp2Px(RuntimeInfo.getAppContext(), 5f), 0, RoundedCornersTransformation.CornerType.ALL)
    )

    private var images: List<String> = emptyList()

    private var clickListener: OnBannerClickListener? = null

    fun setImages(bannerImgs: List<String>) {
        images = bannerImgs
        notifyDataSetChanged()
    }

    override fun getCount(): Int = images.size

    /**
     * Returning POSITION_NONE makes the pager discard and re-create each page after
     * notifyDataSetChanged, so swapped URLs appear.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bannerContent = View.inflate(RuntimeInfo.getAppContext(), R.layout.item_banner_content, null)
        val ivBannerImg: ImageView = bannerContent.findViewById(R.id.ivBannerImg)
        Glide.with(ivBannerImg).load(images[position])
                .placeholder(R.drawable.pic_defaultgraph2)
                .error(R.drawable.pic_defaultgraph2)
                .transform(imageTransform)
                .into(ivBannerImg)
        // The listener is read at tap time, so a listener set after the pages exist still receives
        // clicks.
        bannerContent.setOnClickListener {
            clickListener?.onBannerClick(position)
        }
        container.addView(bannerContent)
        return bannerContent
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // instantiateItem returns the page view itself as the key, which is why this cast and the
        // identity check in isViewFromObject hold.
        container.removeView(`object` as View)
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener) {
        clickListener = listener
    }
}
