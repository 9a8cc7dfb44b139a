/*
 * Hosts a tabbed ViewPager of the user's own materials, with one MyMaterialListFragment per label
 * and "全部" always as the first tab. initData must create mPageAdapter before findViews attaches it
 * to the pager. findViews wires the tabs, the publish button and a data-set observer that relabels
 * the tabs, then loads the labels. Coming back from the publish screen with request code 10001
 * reloads the page currently shown.
 */
package com.cymerio.seeding.ui

import android.content.Intent
import android.database.DataSetObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.share.IShareReportService
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.viewmodel.ShareMaterialViewModel
import kotlinx.android.synthetic.main.activity_my_material.*

@Route(path = "/share/myMaterial")
class MyMaterialActivity : BaseActivity() {

    private lateinit var mViewModel: ShareMaterialViewModel
    private lateinit var viewPager: ViewPager
    private lateinit var mTabLayout: TabLayoutEx
    private lateinit var mPageAdapter: MyMaterialFragmentAdapter
    private var sellerLevel = false

    override fun getLayoutId() = R.layout.activity_my_material

    override fun initData() {
        super.initData()
        // A missing intent or extra gives false.
        sellerLevel = intent?.getBooleanExtra("sellerLevel", false) ?: false
        mPageAdapter = MyMaterialFragmentAdapter(supportFragmentManager)
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(ShareMaterialViewModel::class.java)
        mViewModel.labels.observe(this, Observer {
            // The fixed first tab is always present, so null labels still give one page; ["a",
            // "b"] becomes ["全部", "a", "b"].
            val labels = mutableListOf("全部")
            if (it != null) {
                labels += it
            }
            mPageAdapter.setLabels(labels)
        })
        // The query runs after the observer is registered, so the result reaches setLabels.
        mViewModel.queryZcLabel()
    }

    override fun getDefaultBarFlags() = 192

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 10001 is the request code used to open the publish screen, both here and from
            // MyMaterialListFragment. The page at the current position is cast to
            // MyMaterialListFragment and reloaded.
            10001 -> {
                val fragment = mPageAdapter.getFragment(viewPager.currentItem)
                (fragment as MyMaterialListFragment).reloadData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports share data with a null argument on every resume.
        ARouter.getInstance().navigation(IShareReportService::class.java).reportShareData(null)
    }

    override fun findViews() {
        super.findViews()
        viewPager = findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = mPageAdapter
        }

        btnPublishMaterial.setOnClickListener {
            ARouter.getInstance().build("/assistant/publish").navigation(this@MyMaterialActivity, 10001)
        }

        mTabLayout = findViewById<TabLayoutEx>(R.id.tab_layout).apply {
            addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabSelected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {
                    onTabSelected(tab)
                }
            })
        }

        // Every setLabels call notifies this observer, which resets the tab texts from the adapter
        // labels.
        mPageAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                updateTabs(mTabLayout, mPageAdapter)
            }

            override fun onInvalidated() {
                super.onInvalidated()
                updateTabs(mTabLayout, mPageAdapter)

            }
        })
        // Builds the tabs from the adapter's page titles and keeps tab and page selection in step.
        mTabLayout.setupWithViewPager(viewPager)

        // Runs last, so the observer and the tab setup already exist when the labels arrive.
        initViewModel()
    }

    // Sets each tab's text from the label at the same index and skips indexes with no label. It
    // then selects the first tab, so any label change jumps back to "全部".
    private fun updateTabs(tabLayout: TabLayoutEx, pagerAdapter: MyMaterialFragmentAdapter) {
        for (i in 0 until tabLayout.getTabCount()) {
            tabLayout.getTabAt(i)?.apply {
                pagerAdapter.getLabel(i)?.let {
                    setText(it)
                }
            }
        }
        tabLayout.getTabAt(0)?.select()
    }
}
