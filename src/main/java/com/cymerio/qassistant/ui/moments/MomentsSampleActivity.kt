/*
 * Shows sample models one page at a time in a horizontal, snapping RecyclerView, with a label for
 * the current page and buttons to publish the current sample or move on. SampleMomentsViewModel
 * loads the samples. Each emission of its samples LiveData refills mAdapter and resets the page to
 * index 0. When a scroll settles, the snapped view's position updates currentPosition and the
 * label. The send button publishes the model at currentPosition, and tapping a sample opens the
 * "/seeding/pictures" route with that sample's goods list.
 */
package com.cymerio.qassistant.ui.moments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.context.toast
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.moments.adapter.MomentsSampleAdapter
import com.cymerio.qassistant.ui.moments.adapter.OnClickSampleListener
import com.cymerio.qassistant.ui.moments.model.SampleModel
import com.cymerio.qassistant.ui.moments.viewmodel.SampleMomentsViewModel
import kotlinx.android.synthetic.main.activity_moments_sample.*

/**
 * 朋友圈文案包
 */
@Route(path = "/moments/samples")
class MomentsSampleActivity : BaseActivity() {

    companion object

    // Index of the page treated as current, starting at 0; only refreshPosition assigns it, and
    // send and next both read it.
    private var currentPosition: Int = 0

    private lateinit var mAdapter: MomentsSampleAdapter

    private lateinit var mViewModel: SampleMomentsViewModel

    // Besides returning the layout, runs ARouter injection for this activity.
    override fun getLayoutId(): Int {
        ARouter.getInstance().inject(this)
        return R.layout.activity_moments_sample
    }

    override fun initArgs() {
        super.initArgs()
        // The adapter is created here and later filled by the samples observer. The click handler
        // copies seedingGoodsList into an ArrayList because withParcelableArrayList takes an
        // ArrayList.
        mAdapter = MomentsSampleAdapter().apply {
            setListener(object: OnClickSampleListener {
                override fun onSampleClick(sample: SampleModel, position: Int) {
                    ARouter.getInstance().build("/seeding/pictures")
                        .withParcelableArrayList("localList", ArrayList(sample.seedingGoodsList))
                        .withInt("position", position)
                        .navigation()
                }
            })
        }

    }

    override fun initViews() {
        setupRecyclerView()
        sendBtn.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // When getSampleFrom gives null, nothing is published; an error is logged and a toast
            // is shown instead.
            val model = getSampleFrom()
            if (model != null) {
                mViewModel.publish(getPageContext(), this, model)
            } else  {
                KLog.e("MomentsSampleActivity", "save publish cache")
                toast("数据获取异常")
            }
        }
        nextBtn.setOnClickListener {
            // With 5 items and currentPosition 4, 4 == 5 - 1, so only the toast shows. This
            // handler never changes currentPosition itself; that happens in refreshPosition.
            if (currentPosition == mAdapter.itemCount - 1) {
                toast("已经到头了")
            } else {
                recyclerView.i(currentPosition + 1)
                // The label is 1-based: from currentPosition 2 it shows 4 of itemCount.
                positionTv.text = getString(R.string.positions,
                    currentPosition + 1, mAdapter.itemCount)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initViewModel()
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        // Runs only once scrolling goes idle, using the view PagerSnapHelper settled on; no
        // snapped view means no update.
        recyclerView.a(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val snapView = snapHelper.findSnapView(layoutManager)
                    if (snapView != null) {
                        refreshPosition(layoutManager.m(snapView))
                    }
                }
            }
        })
    }

    private fun getSampleFrom(): SampleModel? {
       return mAdapter.getModel(currentPosition)
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this)[SampleMomentsViewModel::class.java]
        // A null list is treated as empty, and every emission resets the page to 0.
        mViewModel.samples.observe(this, Observer {
            if (it != null) {
                mAdapter.setSampleModels(it)
            } else {
                mAdapter.setSampleModels(emptyList())
            }

            refreshPosition(0)
        })
        // Called after the observer is registered.
        mViewModel.loadSamples()
    }

    private fun refreshPosition(position: Int) {
        // Negative positions are ignored, leaving currentPosition and the label unchanged.
        if (position < 0) return

        // With no items, both buttons are hidden and currentPosition is left as it was; nothing
        // here shows them again. Example with 3 items: position 1 gives currentPosition 1 and a
        // label built from 2 and 3.
        if (mAdapter.itemCount == 0) {
            sendBtn.visibility = View.GONE
            nextBtn.visibility = View.GONE
        } else {
            currentPosition = position
            positionTv.text = getString(R.string.positions,
                position + 1, mAdapter.itemCount)
        }
    }

    override fun getPageFlags(): Int {
        return 192
    }
}
