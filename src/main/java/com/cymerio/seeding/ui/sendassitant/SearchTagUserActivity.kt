/*
 * Provides a keyword search over tag groups and tagged users and returns the one the user taps to
 * the calling screen. Each non-empty edit of keyEt calls search(), which asks SearchViewModel for
 * matches, passes the keyword to the adapter and shows a progress dialog. The userResponse
 * observer fills the adapter and the searchStatus observer closes the dialog. Tapping a user or a
 * group sets RESULT_OK with the "user" or "tag" extra and finishes. The soft keyboard is shown on
 * resume and hidden on list scroll, on an editor action and in finish().
 */
package com.cymerio.seeding.ui.sendassitant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickTagListener
import com.cymerio.seeding.ui.sendassitant.adapter.SearchTagUsersAdapter
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.activity_search_tagusers.*

@Route(path = "/assistant/searchtag")
class SearchTagUserActivity : BaseActivity() {
    // Assigned in initViewModel from onCreate, so no search can run before the observers below are
    // registered.
    private lateinit var mViewModel: SearchViewModel
    // Created with the activity so that initData (which sets the listener) and afterCreate (which
    // attaches it to the list) work on the same instance.
    private var adapter: SearchTagUsersAdapter = SearchTagUsersAdapter()
    override fun getLayoutId() = R.layout.activity_search_tagusers

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mViewModel.userResponse.observe(this, Observer { userResponse ->
            userResponse ?: return@Observer
            adapter.setData(userResponse.users, userResponse.tagGroup)
        })
        // Any emission closes the dialog, whatever its value, so both a success and a failure end
        // the spinner.
        mViewModel.searchStatus.observe(this, Observer {
            dismissProgressDialog()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        keyEt.requestFocus()
        // The keyboard is requested 300 ms after focus is set, not in the same step.
        keyEt.postDelayed({
            ImeUtil.showSoftInput(this@SearchTagUserActivity, keyEt)
        }, 300)
    }

    override fun afterCreate() {
        super.afterCreate()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires on every scroll state change, including the return to idle.
                ImeUtil.hideSoftInput(this@SearchTagUserActivity)
            }
        })
        recyclerView.setEmptyView(emptyInvitee)
        // Kept hidden until the adapter has been given results or cleared.
        emptyInvitee.visibility = View.GONE
        cancelBtn.setOnClickListener {
            finish()
        }

        keyEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text clears the results without a request. Any other text searches again
                // on every change, so typing "abc" sends three requests.
                if (s.isNullOrEmpty()) {
                    adapter.clear()
                } else {
                    search()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Ignores which action was pressed, searches and returns true so the event is consumed.
        keyEt.setOnEditorActionListener { _, _, _ ->
            search()
            ImeUtil.hideSoftInput(this@SearchTagUserActivity)
            true
        }
        clearText.setOnClickListener {
            // Setting empty text triggers afterTextChanged, which clears the adapter.
            keyEt.setText(String.empty())
        }
    }

    private fun search() {
        // Whitespace-only text such as "  " gets past the isNullOrEmpty check in afterTextChanged
        // but stops here, with no request and no dialog.
        if (keyEt.text.isNullOrBlank()) {
            return
        }
        mViewModel.searchTagUsers(keyEt.text.toString())
        adapter.setKeyword(keyEt.text.toString())
        showProgressDialog()

    }

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        adapter.setListener(object : OnClickTagListener {

            override fun onTagUserClick(user: TagUsers) {
                // The caller reads exactly one of the "user" or "tag" extras. SelectUsersActivity
                // opens this screen with request code 20.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("user", user)
                })
                finish()
            }

            override fun onTagGroupClick(tag: TagGroup) {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("tag", tag)
                })
                finish()
            }
        })
    }

    override fun finish() {
        // Placing the hide here covers the cancel button and both result paths.
        ImeUtil.hideSoftInput(this)
        super.finish()
    }

    override fun getDefaultBarFlags(): Int = 192

}
