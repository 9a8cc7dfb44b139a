/*
 * Lets the user type a keyword, see matching goods in a list, and either open a goods detail page
 * or move on to an article page. Each non-empty text change searches through SearchViewModel.
 * goodsPage updates refill the adapter, and searchStatus closes the progress dialog that search
 * opened. Choosing a goods item's action launches "/seeding/articles" for a result, which is
 * passed straight back to this activity's caller before it closes.
 */
package com.cymerio.seeding.ui.sendassitant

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
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.adapter.OnClickGoodsListener
import com.cymerio.seeding.ui.sendassitant.adapter.SearchGoodsAdapter
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel
import com.cymerio.seeding.ui.sendassitant.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.activity_search_article_goods.*

@Route(path = "/assistant/searchgoods")
class SearchGoodsActivity : BaseActivity() {
    // Route-supplied starting text; onCreate copies it into keyEt only when it is neither null nor
    // empty.
    @Autowired(name = "keyword")
    @JvmField
    var keyword: String? = null
    private lateinit var mViewModel: SearchViewModel
    // Created with the activity, so initData can set the listener and afterCreate can attach the
    // same instance.
    private val adapter = SearchGoodsAdapter()


    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // A null page is ignored, and a non-null page replaces the adapter's data.
        mViewModel.goodsPage.observe(this, Observer {
            it ?: return@Observer
            adapter.setData(it.data)
        })
        mViewModel.searchStatus.observe(this, Observer {
            // Any status value closes the dialog, whatever the outcome of the search.
            dismissProgressDialog()
        })
    }

    private fun search() {
        // Text that is empty or only spaces, such as "  ", sends no request and shows no dialog.
        if (keyEt.text.isNullOrBlank()) return
        mViewModel.requestSearch(keyEt.text.toString(), true)
        showProgressDialog()
    }

    // Hides the keyboard before every exit path, including cancel and the forwarded article
    // result.
    override fun finish() {
        ImeUtil.hideSoftInput(this)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The article page's result code and data go back to the caller unchanged, and this
            // page closes.
            REQUEST_CODE_ARTICLES -> {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        if (!keyword.isNullOrEmpty()) {
            keyEt.setText(keyword)
        }
    }

    override fun onResume() {
        super.onResume()
        keyEt.requestFocus()
        // The keyboard is shown 300 ms after focus is requested instead of at once.
        keyEt.postDelayed({
            ImeUtil.showSoftInput(this, keyEt)
        }, 300L)
    }

    override fun afterCreate() {
        super.afterCreate()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change in scroll state hides the keyboard so that the list is not covered.
                ImeUtil.hideSoftInput(this@SearchGoodsActivity)
            }
        })
        recyclerView.setEmptyView(emptyInvitee)
        // The empty view starts hidden, before any search has run.
        emptyInvitee.visibility = View.GONE
        cancelBtn.setOnClickListener {
            finish()
        }
        keyEt.addTextChangedListener(object: TextWatcher{
            // Clearing the text empties the list without a request, and any other text runs
            // search. Typing "ab" therefore sends two requests, one for "a" and one for "ab".
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    adapter.clear()
                }else {
                    search()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Any editor action runs a search, hides the keyboard, and consumes the event.
        keyEt.setOnEditorActionListener{ _, _, _ ->
            search()
            ImeUtil.hideSoftInput(this)
            return@setOnEditorActionListener true
        }
        clearText.setOnClickListener {
            // Setting empty text reaches afterTextChanged, which clears the list.
            keyEt.setText(String.empty())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_article_goods
    }

    override fun getPageFlags(): Int {
        return 192
    }

    override fun initData() {
        super.initData()
        // Injection happens here, so keyword must not be read before initData runs.
        ARouter.getInstance().inject(this)
        adapter.setListener(object : OnClickGoodsListener {
            override fun onGoodsClick(goods: GoodsModel) {
                ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods.spuId.toIntOrZero())
                        .navigation()
            }

            override fun onGoodsAction(goods: GoodsModel) {
                ARouter.getInstance().build("/seeding/articles")
                    .withString("actionTitle", getString(R.string.assistant_articles_title))
                    .withBoolean("isEditable", true)
                    .withString("spuId", goods.spuId)
                    .navigation(this@SearchGoodsActivity, REQUEST_CODE_ARTICLES)
            }
        })
    }

    companion object {
        private const val REQUEST_CODE_ARTICLES = 30
    }
}
