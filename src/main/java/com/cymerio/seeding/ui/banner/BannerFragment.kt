/*
 * Shows an auto-scrolling banner carousel with a "current / total" counter and routes taps by
 * banner type. initData creates BannerViewModel and observes its LiveData. Each non-empty result
 * stores the banner list, gives the image URLs to the adapter and restarts scrolling. initView
 * wires the views, the page counter and the click listener, which reads the stored list by page
 * position.
 */
package com.cymerio.seeding.ui.banner

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.view.ViewStyleSetter
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.banner.adapter.BannerAdapter
import com.cymerio.seeding.ui.banner.adapter.OnBannerClickListener
import com.cymerio.seeding.ui.banner.model.BannerData
import com.cymerio.seeding.ui.banner.model.BannerViewModel
import com.cymerio.seeding.ui.banner.model.QueryBannerRes
import com.cymerio.widget.viewpager.AutoScrollViewPager

class BannerFragment : BaseFragment() {
    private lateinit var mViewPager: AutoScrollViewPager
    private lateinit var tvCurrentBannerPos: TextView
    private lateinit var tvTotalBanner: TextView
    private lateinit var mRlBanner: RelativeLayout
    private lateinit var mBannerViewModel: BannerViewModel
    private var adapter: BannerAdapter = BannerAdapter()
    /**
     * Kept in step with the adapter's images so that a clicked page position can index it; it
     * stays empty until the first non-empty result arrives.
     */
    private var banners: List<BannerData> = emptyList()

    /**
     * Re-queries only when the fragment is attached and initData has already created the view
     * model, so an early call does nothing instead of throwing.
     */
    fun onFragmentVisible() {
        if (isAdded) {
            if (::mBannerViewModel.isInitialized) {
                mBannerViewModel.queryBannerList()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Relies on initData having assigned mBannerViewModel; the lateinit property throws if it
        // has not.
        mBannerViewModel.queryBannerList()
    }

    override fun onPause() {
        super.onPause()

        mViewPager.stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        mViewPager.startAutoScroll()

    }

    override fun getLayoutId(): Int = R.layout.fragment_auto_scroll_banner

    override fun initData() {
        super.initData()
        mBannerViewModel = ViewModelProviders.of(this).get(BannerViewModel::class.java)
        mBannerViewModel.getBanners().observe(this, object : Observer<QueryBannerRes?> {
            override fun onChanged(bannerData: QueryBannerRes?) {
                // The parent is told true only for a non-null result with at least one banner, and
                // it is told even when the fragment is no longer added.
                dispatchVisibility(bannerData != null && !bannerData.blist.isNullOrEmpty())
                // With a null result the safe call yields null, which counts as empty, so the
                // block is hidden.
                mRlBanner.visibility = if (bannerData?.blist.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!isAdded || bannerData == null) {
                    return
                }
                if (bannerData.blist.isNullOrEmpty()) {
                    return
                }
                // banner
                tvTotalBanner.text = bannerData.blist.size.toString()
                // If the pager already shows page index 2, this reads "3"; before the pager view
                // exists, it falls back to "1".
                tvCurrentBannerPos.text = if (::mViewPager.isInitialized) (mViewPager.currentItem + 1).toString()
                        else "1"
                banners = bannerData.blist
                // setImages notifies the adapter; assigning it to the pager again rebinds the
                // pages, and auto-scroll restarts for each new result.
                adapter.setImages(bannerData.getImgUrls())
                if (::mViewPager.isInitialized) {
                    mViewPager.adapter = adapter
                    mViewPager.startAutoScroll()
                }
            }

        })

    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        mRlBanner = rootView.findViewById(R.id.rlBanner)
        tvTotalBanner = rootView.findViewById(R.id.tvBannerTotal)
        tvCurrentBannerPos = rootView.findViewById(R.id.tvBannerCurrentPosition)
        mViewPager = rootView.findViewById(R.id.asvpBanner)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mViewPager.isNestedScrollingEnabled = false
        // 设置圆角
        ViewStyleSetter(mViewPager).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setCornerRadius(20f)
        }
        mViewPager.run {
            interval = 5000
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Page positions start at zero, so page 0 shows "1".
                    tvCurrentBannerPos.text = (position + 1).toString()
                }

            })
        }

        adapter.setOnBannerClickListener(object : OnBannerClickListener {
            override fun onBannerClick(position: Int) {
                // The position comes from the adapter's page, so it is a valid index only while
                // the image list has one entry per banner, in the same order.
                if (!banners.isNullOrEmpty()) {
                    // btype values other than 1, 2 and 5 match no branch, and the tap does
                    // nothing.
                    when (banners[position].btype) {
                        // 商品类型
                        1 -> {
                            // spuinfo must parse as an Int here; toInt throws
                            // NumberFormatException otherwise.
                            ARouter.getInstance().build("/goods/details")
                                    .withInt("goodsId", banners[position].spuinfo.toInt()).navigation()
                        }
                        // H5类型
                        2 -> {
                            val path = "/web/jsbridge"
                            ARouter.getInstance()
                                    .build(path)
                                    .withString("url", banners[position].spuinfo).navigation(context)
                        }
                        // 外部链接
                        5 -> {
                            // spuinfo is parsed as a URI; startActivity throws
                            // ActivityNotFoundException when no app can handle it.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(banners[position].spuinfo))
                            startActivity(intent)
                        }
                    }
                }
            }

        })
    }

    /**
     * Does nothing unless the parent fragment implements OnBannerListener; a missing or different
     * parent is skipped without error.
     */
    private fun dispatchVisibility(visibility: Boolean) {
        (parentFragment as? OnBannerListener)?.onBannerVisibilityChanged(visibility)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
