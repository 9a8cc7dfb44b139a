/*
 * Searches goods by a typed keyword and lets the user open a goods detail page or start writing an
 * article for one item. Every non-empty edit of keyEt, and the keyboard action, sends the text to
 * SearchViewModel; goodsResult fills the adapter and success hides the loading state. An optional
 * keyword extra pre-fills the box. The article screen is opened for a result, which this activity
 * forwards to its own caller before finishing.
 */
package com.cymerio.qassistant.ui.sendassitant

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toSafeInt
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.adapter.OnClickGoodsListener
import com.cymerio.qassistant.ui.sendassitant.adapter.SearchGoodsAdapter
import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel
import com.cymerio.qassistant.ui.sendassitant.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.qassistant_activity_search_goods.*

@Route(path = "/assistant/searchgoods")
class SearchGoodsActivity : BaseActivity() {

    companion object

    override fun getPageId() = 192

    private lateinit var mViewModel: SearchViewModel
    private var adapter = SearchGoodsAdapter()

    @JvmField
    @Autowired(name = "keyword")
    var keyword: String? = null


    // Every close path, including cancel and forwarded results, hides the soft keyboard first.
    override fun finish() {
        ImeUtil.hideKeyboard(this)
        super.finish()
    }

    override fun initAdapter() {
        super.initAdapter()
        // keyword is read in onCreate, so injection has to have happened by then.
        ARouter.getInstance().inject(this)
        adapter.setListener(object : OnClickGoodsListener {
            override fun onGoodsClick(goods: GoodsModel) {
                // The spuId string is converted with toSafeInt for the goods detail route.
                ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods.spuId.toSafeInt())
                        .navigation()
            }

            override fun onSendClick(goods: GoodsModel) {
                // Opened with request code 30 so onActivityResult can relay the article screen's
                // outcome.
                ARouter.getInstance().build("/seeding/articles")
                        .withString("actionTitle", getString(R.string.title_write_articles))//标题
                        .withBoolean("isEditable", true)
                        .withString("spuId", goods.spuId)
                        .navigation(this@SearchGoodsActivity, 30)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including cancel, is passed up to the caller, and this screen closes.
        if (requestCode == 30) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        // Setting the text fires the TextWatcher once it is attached, so a non-empty keyword
        // starts a search straight away.
        keyword.let {
            if (!it.isNullOrEmpty()) {
                keyEt.setText(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus is taken at once, but the keyboard is shown 300 ms later through a posted
        // callback.
        keyEt.requestFocus()
        keyEt.postDelayed({
            ImeUtil.showKeyboard(this, keyEt)
        }, 300)
    }

    override fun initViews() {
        super.initViews()

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Any scroll state change hides the keyboard.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                ImeUtil.hideKeyboard(this@SearchGoodsActivity)
            }
        })
        recyclerView.setEmptyView(emptyInvitee)
        // The empty view starts hidden.
        emptyInvitee.visibility = View.GONE

        cancelBtn.setOnClickListener { finish() }
        // Fires on each edit, with no delay between searches; empty text clears the list.
        keyEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text such as "  " is not empty, so it goes to search(). search()
                // ignores blank text, which leaves the previous results in place.
                if (s.isNullOrEmpty()) {
                    adapter.clearGoods()
                } else {
                    search()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        // Returning true consumes the editor action; search() does nothing if the text is blank.
        keyEt.setOnEditorActionListener { v, actionId, event ->
            search()
            ImeUtil.hideKeyboard(this)
            true
        }

        clearText.setOnClickListener {
            // Clearing the text triggers afterTextChanged, which clears the goods list.
            keyEt.setText(String.empty)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        mViewModel.goodsResult.observe(this, Observer {
            // Null results are ignored, so the current list stays.
            if (it == null) {
                return@Observer
            }
            adapter.setGoods(it.data)
        })

        // Any emission hides the loading state, whatever its value.
        mViewModel.success.observe(this, Observer {
            hideLoading()
        })
    }

    private fun search() {
        // Blank text never reaches the view model, so showLoading runs only when a request was
        // sent.
        if (!(keyEt.text.isNullOrBlank())) {
            mViewModel.requestSearch(keyEt.text.toString())
            showLoading()
        }
    }

    override fun getLayoutId() = R.layout.qassistant_activity_search_goods
}
