/*
 * Lets the user pick recipient users from pages grouped by tag and returns the selection.
 * UsersViewModel loads the tag groups for the bound WeChat id, spuIds and sendTime into
 * SelectUsersFragmentAdapter, which holds the pages and the selected users. Page fragments report
 * changes through OnUserChangedListener, and the search screen's result goes to the view model,
 * whose selectedUserData or selectedTagData moves the pager to a page. After each change the
 * check-all box and confirm button are synced to the adapter. Confirm returns the selected users
 * as "result" and tag names as "tags".
 */
package com.cymerio.seeding.ui.sendassitant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.SelectUsersFragmentAdapter
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import com.cymerio.seeding.ui.sendassitant.viewmodel.UsersViewModel
import kotlinx.android.synthetic.main.activity_select_users.*

@Route(path = "/select/users")
class SelectUsersActivity : BaseActivity(), OnUserChangedListener, OnGetRecommendListener {

    // Injecting here fills removable and initUsers before initData reads them to build the page
    // adapter.
    override fun getLayoutId(): Int {
        // Injects the @Autowired route extras
        ARouter.getInstance().inject(this)
        return R.layout.activity_select_users
    }
    private lateinit var mPageAdapter: SelectUsersFragmentAdapter
    private lateinit var mViewModel: UsersViewModel
    // Replaced by null when the launch has no "users" extra, which is why initData reads it with
    // ?.let.
    @JvmField
    @Autowired(name = "users")
    var initUsers: ArrayList<TagUsers>? = arrayListOf()

    @JvmField
    @Autowired(name = "spuIds")
    var spuIds: ArrayList<Int>? = arrayListOf()

    // Keeps 0 when the extra is absent and is passed to loadMyTags.
    @JvmField
    @Autowired(name = "sendTime")
    var sendTime: Long? = 0

    @JvmField
    @Autowired(name = "removable")
    var removable: Boolean? = false


    override fun initData() {
        super.initData()
        // Null and true both count as removable. Only an explicit false turns it off.
        mPageAdapter = SelectUsersFragmentAdapter(supportFragmentManager, removable != false)
        initUsers?.let {
            if (it.isNotEmpty())
                mPageAdapter.addUsers(it)
        }
    }

    override fun getDefaultBarFlags(): Int = 192


    // Check-all acts only on the page currently shown.
    private val checkAllListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        mPageAdapter.setPageChecked(isChecked, viewPager.currentItem)
    }

    override fun afterCreate() {
        viewPager.adapter = mPageAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The listener is detached while isChecked is synced. Otherwise showing page state
                // would call setPageChecked and change that page's selection.
                chkAll.setOnCheckedChangeListener(null)
                chkAll.isChecked = mPageAdapter.isPageChecked(position)
                chkAll.setOnCheckedChangeListener(checkAllListener)
            }
        })
        chkAll.setOnCheckedChangeListener(checkAllListener)
        // The first count already includes the initUsers added in initData.
        confirmBtn.text = getString(R.string.send_confirm_format, mPageAdapter.getSelectedUsers().size)
        confirmBtn.isEnabled = mPageAdapter.getSelectedUsers().isNotEmpty()
        confirmBtn.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("result", ArrayList(mPageAdapter.getSelectedUsers()))
                putExtra("tags", ArrayList(mPageAdapter.getTagNamesAtLeast(3)))
            })
            finish()
        }
        searchBtn.setOnClickListener {
            ARouter.getInstance()
                    .build("/assistant/searchtag")
                    .navigation(this, 20)
        }
    }


    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(UsersViewModel::class.java)
        mViewModel.tagGroupsData.observe(this, Observer {
            mPageAdapter.setTagGroups(it)
            dismissProgressDialog()
        })
        mViewModel.selectedUserData.observe(this, Observer {
            // -1 leaves the pager where it is. The bottom bar is refreshed either way.
            val index = mPageAdapter.addUser(it)
            if (index != -1) {
                viewPager.currentItem = index
            }
            updateBottomBar()
        })
        // A matched tag only switches pages. The selection and the bottom bar are left unchanged.
        mViewModel.selectedTagData.observe(this, Observer {
            val index = mPageAdapter.indexOfGroup(it)
            if (index != -1) {
                viewPager.currentItem = index
            }

        })

        // Null spuIds becomes an empty list and a null sendTime becomes 0. The dialog closes when
        // tagGroupsData emits.
        mViewModel.loadMyTags(WxBindUtil.getWxId(), spuIds?.toList() ?: listOf(), sendTime ?: 0)
        showProgressDialog()
    }

    override fun getRecommendUsers(): List<TagUsers> {
        return mViewModel.currentUsers
    }

    private fun updateBottomBar() {
        chkAll.setOnCheckedChangeListener(null)
        // Uses the same detach-then-set order as onPageSelected, so syncing never changes the
        // selection.
        chkAll.isChecked = mPageAdapter.isPageChecked(viewPager.currentItem)
        chkAll.setOnCheckedChangeListener(checkAllListener)
        confirmBtn.text = getString(R.string.send_confirm_format, mPageAdapter.getSelectedUsers().size)
        confirmBtn.isEnabled = mPageAdapter.getSelectedUsers().isNotEmpty()
    }

    override fun onUsersAdded(users: List<TagUsers>) {
        // The adapter is updated first so that the count and check state read the new selection.
        mPageAdapter.onUsersAdded(users)
        updateBottomBar()
    }

    override fun onUsersRemoved(users: List<TagUsers>) {
        mPageAdapter.onUsersRemoved(users)
        updateBottomBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code is forwarded after super. The view model decides what to do with it.
        mViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }


    companion object
}
