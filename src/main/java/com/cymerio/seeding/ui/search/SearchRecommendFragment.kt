/*
 * Shows the user's search history as a wrapping list of words and lets them search, remove or
 * clear those words. initView wires the list, its tap and long-press callbacks and the delete
 * button. initData then gets a SearchViewModel scoped to this fragment, observes its history and
 * asks it to load. Every history change, from loading, removing, clearing or saveHistory, comes
 * back through that one observer into updateHistory. Searches go to the hosting activity, not to
 * the view model.
 */
package com.cymerio.seeding.ui.search

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.search.adapter.HistoryWordsAdapter
import com.cymerio.seeding.ui.search.adapter.OnClickWordsListener
import com.cymerio.widget.dialog.AlertDialog
import com.cymerio.widget.dialog.OnClickListener

class SearchRecommendFragment : BaseFragment() {
    /**
     * Set in initData; the dialog buttons and saveHistory use it, so they depend on initData
     * having run, or the lateinit access throws.
     */
    private lateinit var mViewModel: SearchViewModel
    private val historyAdapter = HistoryWordsAdapter()
    private lateinit var mHistoryView: RecyclerView

    override fun getLayoutId(): Int {
        return R.layout.search_recommend_fragment
    }

    override fun initView(rootView: View) {
        val historyItemsView = rootView.findViewById<RecyclerView>(R.id.historyItemsView).apply {
            adapter = historyAdapter
            layoutManager = createFlexboxLayoutManager()
        }
        mHistoryView = historyItemsView
        // A tap searches for the word at once; a long press only asks for confirmation before
        // removing it.
        historyAdapter.setOnClickWordsListener(object : OnClickWordsListener{
            override fun onWordClick(words: String) {
                notifySearch(words)
            }
            override fun onWordLongClick(words: String) {
                showRemoveHistoryDialog(words)
            }
        })
        rootView.findViewById<View>(R.id.delHistoryBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showClearHistoryDialog()
            }
        })
    }

    override fun initData() {
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mViewModel.history.observe(this, Observer { words ->
            updateHistory(words)
        })
        mViewModel.loadHistory()
    }

    /**
     * Forwards the keyword only when the hosting activity implements OnSearchActionListener; with
     * any other host, or none, the tap is ignored.
     */
    private fun notifySearch(keyword:String) {
        val activity = activity
        if (activity is OnSearchActionListener){
            activity.performSearch(keyword)
        }
    }

    private fun showRemoveHistoryDialog(words:String) {
        // Without a context (fragment detached) no dialog appears and nothing is removed; removal
        // happens only from the positive button.
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.search_clear_dialog_title)
        builder.setMessage(R.string.search_remove_dialog_msg)
        builder.setPositiveButton(R.string.search_remove_dialog_ok,
            object : OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                mViewModel.removeHistory(words)
            }
        })
        builder.setNegativeButton(R.string.search_remove_dialog_cancel, null)
        builder.show()
    }

    private fun showClearHistoryDialog() {
        // Same flow as the remove dialog, but the positive button wipes the whole history in one
        // call.
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.search_clear_dialog_title)
        builder.setMessage(R.string.search_clear_dialog_msg)
        builder.setPositiveButton(R.string.search_clear_dialog_ok,
            object : OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    mViewModel.clearHistory()
                }
            })
        builder.setNegativeButton(R.string.search_clear_dialog_cancel, null)
        builder.show()
    }

    /**
     * context!! throws if the fragment is detached; this private helper is called only from
     * initView.
     */
    private fun createFlexboxLayoutManager(): FlexboxLayoutManager {
        // flexbox options for the history word list
        return FlexboxLayoutManager(context!!).apply {
            flexWrap = 1
            flexDirection = 0
            alignItems = 4
            justifyContent = 0
        }
    }

    private fun updateHistory(words:List<String>) {
        // An empty list hides the list, the delete button and the title together, so no header is
        // left over an empty history; any non-empty list shows all three again. The adapter gets
        // the list either way.
        if (words.isEmpty()){
            mHistoryView.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.delHistoryBtn).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.historyTitleTv).visibility = View.GONE
        } else {
            mHistoryView.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.delHistoryBtn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.historyTitleTv).visibility = View.VISIBLE
        }
        historyAdapter.setData(words)
    }

    fun saveHistory(words:String) {
        // While the fragment is not added the keyword is dropped and not saved; otherwise the view
        // model stores it and the new list returns through the history observer.
        if (!isAdded){
            return
        }
        mViewModel.updateHistory(words)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
