/*
 * Shows paged goods search results. The keyword from the launching intent fills the search field
 * and runs the first query, the keyboard's search action starts a new query at page 1, and the
 * adapter's load-more footer asks for the following pages. `currentPage` and `query` are shared by
 * these three entry points and by the response callbacks, which ignore any reply whose page or
 * keyword no longer matches. A late reply therefore cannot overwrite a newer search. Page 1
 * replaces the list, later pages append, an empty later page ends loading, and a failed later page
 * steps the counter back.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.GoodsListAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.ToastUtils
import com.telriro.groupbuy.util.TokenUtils

class SearchGoodsAct : BaseAct() {


    val goodsListAdapter = GoodsListAdapter()

    /**
     * Page number sent with the latest request. It starts at 1, a new search resets it to 1, and
     * each load-more raises it by one.
     */
    var currentPage = 1

    /** The query the list shows; later pages ask for it, whatever the field holds by then. */
    var query = ""

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        val keyword = intent.getStringExtra("keyword")
        findViewById<EditText>(R.id.et_search).setText(keyword)
        // Load-more is enabled before the adapter is attached, so scrolling to the end of the
        // first page triggers the listener below.
        goodsListAdapter.loadMoreModule.isEnableLoadMore = true
        goodsListAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request, so the request asks for the next page of
            // the query shown.
            currentPage++
            startSearchGoods(query)
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = findViewById<EditText>(R.id.et_search).text
                val keywords = text.toString().trim()
                // Input that is blank after trimming only shows a toast, sends no request and
                // leaves the current results on screen.
                if (TextUtils.isEmpty(keywords)) {
                    ToastUtils.showTostCentent(mActivity, "请输入您想要搜索的内容")
                } else {
                    currentPage = 1
                    startSearchGoods(keywords)
                }
                // The keyboard state changes after any search action, whether or not a request was
                // sent.
                CommonHelper.changeKeyboardState()
            }
            // Returning false leaves the editor action unconsumed.
            false
        }

        // The launching intent must carry a "keyword" extra; the non-null assertion fails
        // otherwise.
        startSearchGoods(keyword!!)
    }

    private fun startSearchGoods(keyword: String) {
        // `query` is set before the request and the page is captured, so the callbacks can compare
        // both. For example, after searching "tea" and scrolling twice, `currentPage` is 3; a new
        // search sets it back to 1, so the old page-3 reply fails `page != currentPage` and is
        // dropped.
        query = keyword
        val page = currentPage
        OkGo.get<List<GoodsBeanItem>>("https://api.shop.example/api/v1/groupbuy/searchGoods")
            .headers("token", TokenUtils.getToken())
            .params("page", currentPage)
            .params("keyword", keyword)
            .execute(object : JsonCallback<List<GoodsBeanItem>>() {
                override fun onSuccess(response: Response<List<GoodsBeanItem>>) {
                    // Only the answer to the latest request counts: a new search may have started.
                    if (page != currentPage || keyword != query) return
                    if (currentPage == 1) {
                        // The body is cast to a mutable list because the adapter takes ownership
                        // of it as its data.
                        goodsListAdapter.setNewInstance(response.body() as MutableList<GoodsBeanItem>)
                        goodsListAdapter.notifyDataSetChanged()
                    } else {
                        // A later page with no items means the results are exhausted, so the
                        // footer switches to its end state instead of loading again.
                        if (response.body().size > 0) {
                            goodsListAdapter.addData(response.body())
                            goodsListAdapter.notifyDataSetChanged()
                            // Completing the load re-arms the footer, so the next scroll to the
                            // bottom fires the listener again.
                            goodsListAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            goodsListAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }

                override fun onError(response: Response<List<GoodsBeanItem>>?) {
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (page > 1 && page == currentPage && keyword == query) {
                        currentPage--
                        goodsListAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_search
    }


}
