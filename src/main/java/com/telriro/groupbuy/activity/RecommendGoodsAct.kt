/*
 * Shows a paged, vertically scrolling list of recommended goods and opens GroupDetailAct for the
 * goods that is tapped. initData wires the back button, title, load-more listener, list and click
 * handler, then asks for the first page. getRecommendGoods fetches the page held in currentPage,
 * sending the stored token as a header. The load-more listener raises currentPage before each
 * request and the error handler lowers it after a failed later page, so that page is asked for
 * again instead of being skipped.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.GoodsListAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.TokenUtils

class RecommendGoodsAct : BaseAct() {

    /**
     * Holds every loaded item; its loadMoreModule drives the paging footer at the end of the list.
     */
    val goodsListAdapter = GoodsListAdapter()

    /**
     * Sent as the "page" parameter; while it is 1, a successful response replaces the list instead
     * of adding to it.
     */
    var currentPage = 1

    override fun getLayoutResource(): Int {

        return R.layout.activity_recommend
    }

    override fun initView(savedInstanceState: Bundle?) {


    }

    override fun initData() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_title).text = "精品推荐"
        goodsListAdapter.loadMoreModule.isEnableLoadMore = true
        goodsListAdapter.loadMoreModule.setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore() {
                // Raised before the request so getRecommendGoods sends the next page; after page 2
                // has loaded, reaching the end asks for page 3.
                currentPage++
                getRecommendGoods()
            }

        })

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = goodsListAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter and layout manager are set first, so the first response has a list to appear
        // in.
        getRecommendGoods()
        goodsListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A tap that NoDoubleClickUtils reports as a repeat is dropped, so one quick
                // double tap opens one detail screen.
                if (NoDoubleClickUtils.isDoubleClick()) return
                val intent = Intent(mActivity, GroupDetailAct::class.java)
                // position indexes the adapter's data, so the id sent is that of the tapped row.
                intent.putExtra("id", goodsListAdapter.data[position].id)
                startActivity(intent)
            }

        })
    }

    private fun getRecommendGoods() {
        OkGo.get<List<GoodsBeanItem>>("https://shop.example/api/v1/groupbuy/getQualityRecommendGoods")
            .headers("token", TokenUtils.getToken())
            .params("page", currentPage)
            .execute(object : JsonCallback<List<GoodsBeanItem>>() {
                override fun onSuccess(response: Response<List<GoodsBeanItem>>) {
                    // First page replaces the list, later pages are appended
                    if (currentPage == 1) {
                        goodsListAdapter.setNewInstance(response.body() as MutableList<GoodsBeanItem>)
                        goodsListAdapter.notifyDataSetChanged()
                    } else {
                        // An empty later page means there are no more goods, and loadMoreEnd stops
                        // the footer from asking again.
                        if (response.body().size > 0) {
                            goodsListAdapter.addData(response.body())
                            goodsListAdapter.notifyDataSetChanged()
                            goodsListAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            goodsListAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }

                override fun onError(response: Response<List<GoodsBeanItem>>?) {
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (currentPage > 1) {
                        currentPage--
                        goodsListAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }


}
