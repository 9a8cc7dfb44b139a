/*
 * Shows a bottom-anchored topic picker dialog in which typing a keyword searches topics through
 * SeedingTopicViewModel and lists them in SeedingTopicAdapter. Topics already chosen arrive
 * through newInstance's "topics" argument and go to the adapter before the list is bound. Page
 * results fill or extend the adapter. Picking a listed topic, or creating the typed keyword,
 * reports the name to the host activity if it implements OnTopicAddListener, then dismisses the
 * dialog. initViewModel must assign viewModel before the first text change or keyword click.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.OnClickTopicListener
import com.cymerio.seeding.ui.adapter.SeedingTopicAdapter
import com.cymerio.seeding.ui.model.TopicModel
import com.cymerio.seeding.ui.viewmodel.SeedingTopicViewModel

class TopicDialogFragment : BaseDialogFragment() {

    /**
     * Created when the fragment is constructed, so setupAdapter can configure it before
     * onCreateView binds it to the list.
     */
    private val adapter = SeedingTopicAdapter()
    private lateinit var viewModel: SeedingTopicViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var keyEt: EditText
    private lateinit var clearBtn: View

    /**
     * The cancel button, topic clicks and creation success all close through here, so the keyboard
     * is always hidden from keyEt first.
     */
    override fun dismissAllowingStateLoss() {
        ImeUtil.hideSoftInput(context, keyEt)
        super.dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        if (window != null) {
            val lp = window.attributes
            //设置窗口宽度为充满全屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // A fixed 360 dp, converted to pixels with the application context.
            lp.height = RuntimeInfo.getContext().dp2Px(360f)
            //设置窗口显示的位置在底部
            lp.gravity = Gravity.BOTTOM
            //设置窗口弹出动画
            window.setWindowAnimations(R.style.DialogUpDownAnimation)
            //设置生效
            window.attributes = lp
            // ADJUST_PAN shifts the fixed-height panel so the focused field stays visible when the
            // keyboard opens, instead of resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomBgDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before the adapter is bound, so the click listener and already-added topics are in
        // place first.
        setupAdapter()

        val view = inflater.inflate(R.layout.layout_seeding_topic_dialog, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TopicDialogFragment.adapter
        }
        clearBtn = view.findViewById<View>(R.id.clearText).apply {
            setOnClickListener {
                // Emptying the text fires afterTextChanged below, which clears the list and hides
                // this button.
                keyEt.setText(String.empty)
            }
        }
        keyEt = view.findViewById<EditText>(R.id.keyEt).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // An empty field clears the list and keyword without a query. Any non-empty
                    // text, even whitespace, searches with withCreate = true, unlike
                    // TopicListActivity's search.
                    if (s == null || s.isEmpty()) {
                        adapter.setData(emptyList())
                        clearBtn.visibility = View.GONE
                        adapter.setKeyword(String.empty)
                        adapter.setData(emptyList())
                    } else {
                        adapter.setKeyword(s.toString())
                        viewModel.searchTopics(s.toString(), withCreate = true)
                        clearBtn.visibility = View.VISIBLE
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
        val cancelBtn: View = view.findViewById(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            if (ClickUtils.isFastClick(500L)) return@setOnClickListener
            dismissAllowingStateLoss()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The field takes focus at once, and the keyboard is opened 300 ms later from the field's
        // message queue.
        keyEt.requestFocus()
        keyEt.postDelayed({
            ImeUtil.showSoftInput(activity, keyEt)
        }, 300)
    }

    private fun setupAdapter() {
        adapter.setListener(object : OnClickTopicListener {
            override fun onTopicClick(topic: TopicModel) {
                val activity = activity
                // A host that does not implement OnTopicAddListener gets no result, but the dialog
                // still closes.
                if (activity is OnTopicAddListener) {
                    activity.onTopicAdded(topic.topic)
                }
                ImeUtil.hideSoftInput(context, keyEt)
                dismissAllowingStateLoss()
            }

            override fun onKeywordClick(topic: String) {
                // Nothing closes here; the dialog closes only when createTopicSuccessLiveData
                // emits.
                viewModel.createTopic(topic)
            }
        })
        // Reads the list newInstance stored under the same key. A missing or empty list leaves the
        // adapter's added topics unset.
        val topicList = arguments?.getStringArrayList("topics")
            ?.toList()
        if (topicList?.isNotEmpty() == true) {
            adapter.setAddedTopics(topicList)
        }
    }

    override fun initViewModel() {
        viewModel =
            ViewModelProviders.of(this).get(SeedingTopicViewModel::class.java)
        viewModel.topicPageResultLiveData.observe(this,
            Observer<PageResult<TopicModel>?> { result ->
                if (result == null) {
                    return@Observer
                }
                adapter.setSearchMode(!result.hasMore)
                // A first page replaces the list and later pages are appended, so a new keyword's
                // results must come with isFirst set to drop the old entries.
                if (result.isFirst) {
                    adapter.setData(result.data)
                } else {
                    adapter.addTopics(result.data)
                }
            })
        viewModel.createTopicSuccessLiveData.observe(this,
            Observer<Boolean> {
                // The emitted Boolean is not inspected. Any emission reports keyEt's current text
                // as the new topic, so the field must still hold the created keyword.
                val activity = activity
                if (activity is OnTopicAddListener) {
                    activity.onTopicAdded(keyEt.text.toString())
                }
                dismissAllowingStateLoss()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(topicList: List<String>): TopicDialogFragment {
            return TopicDialogFragment().apply {
                arguments = Bundle().apply {
                    // Bundle stores string lists only as ArrayList, hence the copy; setupAdapter
                    // reads it back under "topics".
                    putStringArrayList("topics", ArrayList(topicList))
                }
            }
        }
    }
}
