/*
 * Shows a full-screen, non-cancelable dialog for picking a region path from a region tree parsed
 * from a bundled JSON asset. Each tab is one level: its tag holds the region whose children the
 * list shows, and its text holds the name picked there. Selecting a tab refills the RecyclerView
 * through scrollToRegion. Clicking an item either opens a deeper tab or, at an end region, reports
 * the collected path to the listener and dismisses. A path given to newInstance travels as JSON in
 * the arguments and is rebuilt tab by tab when the view is created.
 */
package com.cymerio.address.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.address.R
import com.cymerio.address.repository.Region
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog

/**
 * 地址选择弹窗
 * A framework-recreated instance has no listener to report to, so it closes at once.
 */
class RegionDialogFragment(private val listener: OnSelectRegionListener? = null) : BaseDialogFragment() {
    /**
     * Top level of the tree, filled in onCreate; it backs the root tab.
     */
    private val regions: MutableList<Region> = mutableListOf()
    private lateinit var regionRv: RecyclerView
    private lateinit var regionAdapter: RegionAdapter
    private lateinit var mTabLayout: TabLayout
    /**
     * Last picked region, or null while a deeper level is open; scrollToRegion uses it to
     * highlight the choice on the final tab.
     */
    private var selectedRegion: Region? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        dialog?.window?.run {
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            setWindowAnimations(R.style.DialogUpDownAnimation)
            attributes = attributes
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)

        // Parsed here, before the view exists, because initTabLayout reads this list to build the
        // root tab.
        regions.addAll(
            GsonUtils.parseListFromStream(
                context!!.assets.open("china_city_data.json"),
                Region::class.java
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.region_select_dialog, container, false)
        root.findViewById<View>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
        initRecyclerView(root)
        initTabLayout(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager?) {
        manager?.run {
            super.show(this, TAG)
        }
    }

    /**
     * Falls back to the top-level list when the selected tab has no region or getCities gives
     * null.
     */
    private fun getCurrentCities(): List<Region> {
        val currentRegion = mTabLayout.getRegion()
        return currentRegion?.getCities() ?: regions
    }

    /**
     * Skips tab 0, whose region is the synthetic root; each later tab holds the region picked one
     * level above, and the adapter's selection is appended last. Example: tabs root, A, B with
     * item C picked give A, B, C; a tab with no region or an empty name is only logged.
     */
    private fun collectSelectedRegions(): List<Region> {
        val result = mutableListOf<Region>()
        for (i in 1 until mTabLayout.tabCount) {
            val tab = mTabLayout.getTabAt(i)
            val region = tab?.getRegion()
            if (region != null && region.name.isNotEmpty()) {
                result.add(region.toSimple())
            } else {
                KLog.info(TAG, "getSelectedRegions region $region")
            }
        }
        val region = regionAdapter.selectedRegion
        if (region != null) {
            result.add(region)
        }
        return result.toList()
    }

    private fun initTabLayout(root: View) {
        mTabLayout = root.findViewById<TabLayout>(R.id.tab_layout).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    scrollToRegion(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })
        }
        // Without a saved path, a single root tab holding the whole tree is created.
        val regionsJson = arguments?.getString(REGIONS_KEY)
        if (regionsJson != null) {
            restoreRegions(GsonUtils.parseList(regionsJson, Region::class.java).toMutableList())
        } else {
            val root = Region(String.empty(), String.empty(), regions)
            mTabLayout.addSelectTab(root, getString(R.string.no_select_title))
        }
    }

    /**
     * Matches the first saved entry by id among top-level regions and each later one by id and
     * name among the previous match's children, adding one tab per match. Example: saved [P, C, D]
     * adds the root tab titled P, a tab bound to P titled C, a tab bound to C titled D, and marks
     * D selected.
     */
    private fun restoreRegions(regions: MutableList<Region>) {
        var currentRegions = this.regions
        var currentRegion = regions.removeAt(0).let { firstRegion ->
            currentRegions.firstOrNull { it.id == firstRegion.id }
        }
        val root = Region(String.empty(), String.empty(), currentRegions)
        mTabLayout.addSelectTab(root, currentRegion?.name ?: getString(R.string.no_select_title))
        currentRegions = currentRegion?.cityList?.toMutableList() ?: mutableListOf()
        while (regions.isNotEmpty()) {
            val simpleRegion = regions.removeAt(0)
            val region = currentRegions.firstOrNull { simpleRegion.id == it.id && simpleRegion.name == it.name }
            if (region != null) {
                mTabLayout.addSelectTab(currentRegion, region.name)
                if (region.cityList != null) {
                    currentRegions = region.cityList!!.toMutableList()
                }
            }
            currentRegion = region
        }
        if (currentRegion != null) {
            selectedRegion = currentRegion
            regionAdapter.selectRegion(currentRegion)
            mTabLayout.post {
                mTabLayout.getTabAt(mTabLayout.selectedTabPosition)?.select()
            }
        }
    }

    private fun initRecyclerView(view: View) {
        regionAdapter = RegionAdapter(object : OnClickItemListener {
            override fun onRegionClick(region: Region) {
                mTabLayout.setSelectTitle(region)
                // An end region finishes the pick; otherwise a new tab bound to the clicked region
                // opens its children, dropping tabs beyond the current one.
                if (region.isEnd()) {
                    listener?.onRegionsSelected(collectSelectedRegions())
                    selectedRegion = region
                    dismiss()
                } else {
                    mTabLayout.addSelectTab(region, getString(R.string.no_select_title))
                    selectedRegion = null
                }
            }
        })
        regionRv = view.findViewById<RecyclerView>(R.id.region_rv).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = regionAdapter
        }
    }

    /**
     * The item to highlight is the region bound to the next tab or, on the last tab, the child
     * matching selectedRegion by id and name; the adapter returns its position, or -1 when there
     * is none.
     */
    private fun scrollToRegion(selectedTab: Int) {
        val nextTab = mTabLayout.getTabAt(selectedTab + 1)
        var region = nextTab?.getRegion()
        val currentSelectedRegion = selectedRegion
        if (region == null && currentSelectedRegion != null) {
            val currentTab = mTabLayout.getTabAt(selectedTab)
            region = currentTab?.getRegion()?.cityList?.find {
                it.id == currentSelectedRegion.id && it.name == currentSelectedRegion.name
            }
        }
        val position = regionAdapter.updateRegions(getCurrentCities(), region)
        if (position != -1) {
            (regionRv.layoutManager as LinearLayoutManager).scrollToPosition(position)
        }
    }

    companion object {
        private const val TAG = "AddressDialogFragment"
        private const val REGIONS_KEY = "regions"
        fun newInstance(
            listener: OnSelectRegionListener,
            regions: List<Region>?
        ): RegionDialogFragment {
            // Arguments are set only for a non-empty path, so a null or empty list opens with the
            // bare root tab.
            return RegionDialogFragment(listener).also { fragment ->
                if (regions?.isNotEmpty() == true) {
                    fragment.arguments = Bundle().apply {
                        putString(REGIONS_KEY, GsonUtils.toJson(regions))
                    }
                }
            }
        }
    }
}
