/*
 * Shows sample moments one page at a time in a horizontal RecyclerView that snaps to a single
 * item, and tracks which page is showing so the user can share that sample or move to the next
 * one. The view model's samples LiveData feeds the adapter. Each delivery resets the tracked index
 * to 0 and rewrites the counter text. When a scroll settles, the snapped view's adapter position
 * becomes the new index, so the index follows swipes as well as the next button. Tapping a picture
 * inside a sample opens the "/seeding/pictures" route with that sample's goods list and the tapped
 * index.
 */
package com.cymerio.seeding.ui.moments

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
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.moments.adapter.MomentsSampleAdapter
import com.cymerio.seeding.ui.moments.adapter.OnClickSampleListener
import com.cymerio.seeding.ui.moments.model.SampleModel
import com.cymerio.seeding.ui.moments.viewmodel.SampleMomentsViewModel
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_moments_sample.*

@Route(path = "/moments/samples")
class MomentsSampleActivity : BaseActivity() {

    // Zero-based index of the page on screen. Only refreshPosition assigns it, and currentSample
    // and both buttons read it.
    private var position: Int = 0
    private lateinit var mAdapter: MomentsSampleAdapter
    private lateinit var mViewModel: SampleMomentsViewModel

    // Looks up the adapter row at position on every read. It is null when the adapter has no item
    // there, for example before samples arrive or after an empty list.
    private val currentSample: SampleModel?
        get() = mAdapter.getItem(position)

    override fun getLayoutId(): Int {
        ARouter.getInstance().inject(this)
        return R.layout.activity_moments_sample
    }

    override fun initData() {
        super.initData()
        mAdapter = MomentsSampleAdapter()
        mAdapter.setSampleListener(object : OnClickSampleListener {
            override fun onSampleClick(sample: SampleModel, index: Int) {
                // The goods list is copied into an ArrayList because withParcelableArrayList takes
                // that type. The index tells the target which picture to start on.
                ARouter.getInstance().build("/seeding/pictures")
                    .withParcelableArrayList("localList", ArrayList(sample.getSeedingGoodsList()))
                    .withInt("position", index).navigation()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer registered here calls mAdapter.setData, so mAdapter must already have been
        // assigned by initData when samples are delivered.
        initViewModel()
    }

    override fun afterCreate() {
        setupRecyclerView()
        sendBtn.setOnClickListener(View.OnClickListener {
            // When ClickUtils.isFastClick() reports a rapid repeat, the tap is dropped, so a burst
            // of taps does not start several shares.
            if (ClickUtils.isFastClick()) {
                return@OnClickListener
            }
            val sample = currentSample
            if (sample != null) {
                mViewModel.shareSample(getDialogOrderManager(), this@MomentsSampleActivity, sample)
            } else {
                KLog.warn(TAG, "save publish cache")
                toast("数据获取异常")
            }
        })
        nextBtn.setOnClickListener(View.OnClickListener {
            // On the last page (5 items, position 4) only a toast is shown. Otherwise the list
            // scrolls one page on, and position is left unchanged here: the scroll listener
            // updates it through refreshPosition once the scroll goes idle.
            if (position == mAdapter.itemCount - 1) {
                toast("已经到头了")
            } else {
                recyclerView.smoothScrollToPosition(position + 1)
                positionTv.text = getString(
                    R.string.moments_count_format,
                    position + 1,
                    mAdapter.itemCount
                )
            }
        })
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = mAdapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                // The snapped view is read only once scrolling is idle, so pages passed over
                // mid-scroll are never recorded as the current one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val snapView = snapHelper.findSnapView(linearLayoutManager)
                    if (null != snapView) {
                        val pos = linearLayoutManager.getPosition(snapView)
                        refreshPosition(pos)
                    }
                }
            }
        })
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SampleMomentsViewModel::class.java)
        // A null list is handled like an empty one. Either way the index restarts at 0.
        mViewModel.samples.observe(this, Observer<List<SampleModel>?> { samples ->
            if (null != samples) {
                mAdapter.setData(samples)
            } else {
                mAdapter.setData(emptyList())
            }
            refreshPosition(0)
        })
        mViewModel.loadSampleMoments()
    }

    private fun refreshPosition(pos: Int) {
        // Negative positions are ignored entirely.
        if (pos < 0) {
            return
        }
        // With no items both buttons are hidden, and position and the counter text are left as
        // they were.
        if (mAdapter.itemCount == 0) {
            sendBtn.visibility = View.GONE
            nextBtn.visibility = View.GONE
            return
        }
        position = pos
        // The counter is one-based: position 2 of 7 items is rendered with arguments 3 and 7.
        positionTv.text = getString(R.string.moments_count_format, position + 1, mAdapter.itemCount)
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }

    companion object {
        private const val TAG = "MomentsSampleActivity"
    }
}
