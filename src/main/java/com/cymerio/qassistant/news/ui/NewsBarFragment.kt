/*
 * Shows unread news messages in two bars that take turns on screen, flipping around the X axis
 * every five seconds. The first emission of the view model's unread LiveData fills the bars and
 * schedules the first flip. After each flip, the bar that turned away becomes currentBar, and
 * refreshBars refills it from pollLatestMessage so it is ready for the next flip. A main-thread
 * handler holds the pending flip, and rotateToNext and rotateToPrevious each schedule the other.
 * Tapping either bar opens the news list route.
 */
package com.cymerio.qassistant.news.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.news.model.NewsMessage
import com.cymerio.qassistant.news.viewmodel.NewsViewModel
import kotlinx.android.synthetic.main.fragment_news_bar.*

@Route(path = "/news/newsBar")
class NewsBarFragment : BaseFragment(), View.OnClickListener {
    private lateinit var viewModel: NewsViewModel
    private lateinit var previousBar: View
    private lateinit var nextBar: View
    // Set after the first unread emission so that later emissions only refresh. It is reset in
    // onDestroyView.
    private var dataLoaded = false
    // Each flip is posted here, and every post site clears the handler first.
    private val handler = Handler(Looper.getMainLooper())
    // This is the bar that refreshBars writes into; when it is null, refreshBars does nothing.
    private var currentBar: View? = null
    // Hiding the bar when no message is left also holds back rotation toward it, because the
    // rotate methods wait while their target is not VISIBLE.
    private fun refreshBars() {
        val bar = currentBar ?: return
        val message = viewModel.pollLatestMessage()
        if (message == null) {
            bar.visibility = View.GONE
            return
        } else {
            bar.visibility = View.VISIBLE
        }
        // Equality against both fields picks which set of child views gets filled.
        if (bar == previousBar) {
            bindPreviousBar(message)
        } else if (bar == nextBar) {
            bindNextBar(message)
        }
    }

    // Turns previousBar away to 90 degrees, then brings nextBar to 0, each over 1000 ms.
    private fun rotateToNext() {
        val previousBar = previousBar
        // Retries in 5000 ms instead of flipping to a bar that has no message or whose top is
        // negative.
        if (nextBar.visibility != View.VISIBLE || nextBar.top < 0) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ rotateToNext() }, 5000L)
            return
        }
        val animatorSet = AnimatorSet()
        val animator2 = ObjectAnimator.ofFloat(nextBar, "rotationX", 0f).setDuration(1000)
        val animator1 = ObjectAnimator.ofFloat(previousBar, "rotationX", 90f).setDuration(1000)

        // before() makes the incoming bar start only after the outgoing one finishes, so the flip
        // takes about 2000 ms in total.
        animatorSet.play(animator1).before(animator2)
        animatorSet.start()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                currentBar = null
            }

            override fun onAnimationEnd(animation: Animator?) {
                // When the fragment's view is gone, nothing is rescheduled or refilled.
                if (view == null) return
                // The bar that just turned away is parked at -90 degrees and marked for refill, so
                // its next entry swings from the other side toward 0.
                currentBar = previousBar
                previousBar.rotationX = -90f
                handler.removeCallbacksAndMessages(null)
                // The next flip runs in the opposite direction, 5000 ms after this one ends.
                handler.postDelayed({ rotateToPrevious() }, 5000L)
                refreshBars()
            }
        })
    }

    // Mirror of rotateToNext with the roles of the two bars swapped.
    private fun rotateToPrevious() {
        val nextBar = nextBar
        if (previousBar.visibility != View.VISIBLE || previousBar.top < 0) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ rotateToPrevious() }, 5000L)
            return
        }
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(previousBar, "rotationX", 0f).setDuration(1000)
        val animator2 = ObjectAnimator.ofFloat(nextBar, "rotationX", 90f).setDuration(1000)

        animatorSet.play(animator2).before(animator1)
        animatorSet.start()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                currentBar = null
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (view == null) return
                currentBar = nextBar
                nextBar.rotationX = -90f
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ rotateToNext() }, 5000L)
                refreshBars()
            }
        })
    }

    override fun initView(rootView: View) {
        previousBar = rootView.findViewById(R.id.previousBar)
        nextBar = rootView.findViewById(R.id.nextBar)
        previousBar.setOnClickListener(this)
        nextBar.setOnClickListener(this)
        // previousBar is the first bar to be filled.
        currentBar = previousBar
    }

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)
        viewModel.getUnread().observe(this, Observer { list ->
            if (!dataLoaded) {
                // On the first emission, one message fills only previousBar. Two or more also fill
                // nextBar, and currentBar stays on nextBar until the first flip ends.
                if (list.isNotEmpty()) {
                    refreshBars()
                }
                if (list.size > 1) {
                    currentBar = nextBar
                    refreshBars()
                }
                handler.removeCallbacksAndMessages(null)
                // The flip is scheduled even for an empty list; rotateToNext then keeps retrying
                // every 5 s until nextBar becomes visible.
                handler.postDelayed({ rotateToNext() }, 5000L)
                dataLoaded = true
            } else {
                // Later emissions refill only the bar currently marked for refresh.
                refreshBars()
            }
        })
        viewModel.startLoop()
    }

    override fun onClick(v: View) {
        ARouter.getInstance().build("/news/list").navigation()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_bar
    }

    private fun bindNextBar(message: NewsMessage) {
        // The tag holds the last bound message, so an equal message is not bound again.
        if (nextBar.tag == message) {
            return
        }
        Glide.with(avatarImg1).load(message.avatar).into(avatarImg2)
        // An empty goods list shows an empty name.
        goodsNameTv2.text = message.goods.firstOrNull()?.name ?: ""
        newsTitleTv2.text = message.title
        salaryTv2.text = message.buildEarnText()
        nextBar.tag = message
        nextBar.visibility = View.VISIBLE
    }

    private fun bindPreviousBar(message: NewsMessage) {
        if (previousBar.tag == message) {
            return
        }
        Glide.with(avatarImg1).load(message.avatar).into(avatarImg1)
        goodsNameTv1.text = message.goods.firstOrNull()?.name ?: ""
        newsTitleTv1.text = message.title
        salaryTv1.text = message.buildEarnText()
        previousBar.tag = message
        previousBar.visibility = View.VISIBLE
    }

    // The view model loop is stopped on pause and restarted on resume, and it also follows hide
    // and show.
    override fun onPause() {
        super.onPause()
        viewModel.stopLoop()
    }

    override fun onResume() {
        super.onResume()
        viewModel.startLoop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            viewModel.stopLoop()
        } else {
            viewModel.startLoop()
        }
    }

    // Dropping pending flips and resetting dataLoaded makes a recreated view go through the
    // first-emission path again.
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        dataLoaded = false
        super.onDestroyView()
    }
    companion object
}
