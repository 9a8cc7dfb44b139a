/*
 * Hosts a goods search screen built from three fragments in the layout: recommendations, live
 * suggestions and results. Typing feeds the suggestion fragment and hides the results. Submitting,
 * or a performSearch call from another component, runs the search in the results fragment, saves
 * the keyword as history and hides the suggestion container. The addMaterial extra switches the
 * results fragment into a mode where picking an item returns it to the caller.
 */
package com.cymerio.seeding.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.framework.view.setTextWithCursorAtEnd
import com.cymerio.seeding.R
import kotlinx.android.synthetic.main.search_goods_activity.*

@Route(path = "/search/goods")
class SearchActivity : BaseActivity(), OnSearchActionListener {
    private var recommendFragment: SearchRecommendFragment? = null

    private var suggestionFragment: SuggestionFragment? = null
    private var resultFragment: SearchGoodsFragment? = null
    // Each lookup yields null if the layout lacks that fragment, so later calls go through ?.
    // instead. setPostSearchMode takes addMaterial as it stands at this moment, so initData must
    // already have read the extra.
    private fun initFragments() {
        recommendFragment = supportFragmentManager.findFragmentById(R.id.recommendFragment) as SearchRecommendFragment?
        suggestionFragment = supportFragmentManager.findFragmentById(R.id.suggestFragment) as SuggestionFragment?
        resultFragment = supportFragmentManager.findFragmentById(R.id.resultFragment) as SearchGoodsFragment?
        resultFragment?.setPostSearchMode(addMaterial)
    }

    // Blank input searches nothing but still closes the keyboard.
    private fun doSearch(){
        if(searchInput.text.isNotBlank()){
            showResult(searchInput.text.toString())
            recommendFragment?.saveHistory(searchInput.text.toString())
            container.visibility = View.GONE
        }
        ImeUtil.hideSoftInput(this)
    }

    private fun focusSearchInput(){
        searchInput.isEnabled = true
        ImeUtil.showSoftInput(this, searchInput)
    }

    override fun finish() {
        ImeUtil.hideSoftInput(this)
        super.finish()
    }

    /**
     * 显示搜索结果，同时触发搜索接口
     */
    private fun showResult(key: String) {
        resultFragment?.search(key)
        resultContainer.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        focusSearchInput()
    }

    override fun afterCreate() {
        initFragments()
        searchCancelBtn.setOnClickListener { finish() }
        // Returns true for every editor action, so any IME action submits the search.
        searchInput.setOnEditorActionListener { _, _, _ ->
            doSearch()
            true
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrBlank()) {
                    container.visibility = View.GONE
                    clearText.visibility = View.GONE
                    suggestionFragment?.onKeywordChanged(String.empty())
                } else {
                    container.visibility = View.VISIBLE
                    clearText.visibility = View.VISIBLE
                    suggestionFragment?.onKeywordChanged(editable.toString())
                }
                // Any edit hides the old results, including the setText calls made by
                // performSearch and by the clear button.
                resultContainer.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        clearText.setOnClickListener {
            searchInput.setText(String.empty())
            ImeUtil.showSoftInput(this, searchInput)
        }
    }

    override fun getLayoutId(): Int = R.layout.search_goods_activity

    override fun initData() {
        super.initData()
        addMaterial = intent.getBooleanExtra("addMaterial", false)
    }

    var addMaterial: Boolean = false
    // Text is set before doSearch because setting it fires the watcher, which shows suggestions
    // and hides results; doSearch then reverses that for the new keyword.
    override fun performSearch(words: String) {
        searchInput.setTextWithCursorAtEnd(words)
        doSearch()
    }

    override fun getDefaultBarFlags(): Int {
        return 192
    }


}
