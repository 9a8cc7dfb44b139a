/*
 * Lists trial recommendation materials in a RecyclerView fed by MaterialViewModel1.trailRec. It
 * opens a share QR code dialog when an item asks to share a lucky bag. The adapter is created with
 * the fragment, linked to this listener in initViews, attached to the list in initView, and filled
 * whenever trailRec emits. Loading starts in onActivityCreated, which relies on viewModel having
 * been assigned in initViewModel.
 */
package com.cymerio.seeding.ui.upgrade

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.MaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnShareLuckyBagListener
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1

@Route(path = "/seeding/tryOutRecommend")
class TryOutRecommendFragment : BaseFragment(), OnShareLuckyBagListener {

    private lateinit var viewModel: MaterialViewModel1
    private val adapter = MaterialAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_try_out_recommend
    }

    override fun initViews() {
        super.initViews()
        adapter.setShareLuckyBagListener(this)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel = ViewModelProviders.of(this).get(MaterialViewModel1::class.java)
        // Observed with this fragment as lifecycle owner, so updates arrive only while it is
        // active.
        viewModel.trailRec.observe(this, Observer {
            // Null emissions are ignored, so the list keeps its current materials.
            it?.let {
                adapter.replaceMaterials(it.data)
            }
        })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<RecyclerView>(R.id.rvTryOutRecommend).run {
            // Nested scrolling is turned off, so the list does not run its own nested scroll
            // inside an enclosing scrolling parent.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because inside run, a bare adapter refers to the
            // RecyclerView's own property.
            adapter = this@TryOutRecommendFragment.adapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.loadTrailRec()
    }

    override fun onShareLuckyBag(spuid: Int) {
        // The QR service is looked up through ARouter on each tap; childFragmentManager ties the
        // dialog to this fragment.
        ARouter.getInstance().navigation(IShareQrcodeService::class.java)
            .showShareQrcodeDialog(spuid, childFragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
