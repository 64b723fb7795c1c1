/*
 * Shows one recommendation's goods as a paged vertical list with pull-to-refresh, load-more and
 * tap-to-open-detail. loadData reads the recommendation id, wires the RecyclerView and listeners
 * and fetches page 1. Refresh and load-more both go through getGoods. The shared lodeMore flag
 * tells the callbacks whether to replace the list or append to it. currentPage tracks the last
 * page requested. Create it through newInstance so that the "id" argument exists.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.adapter.GoodsListAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils

class GoodsListFra : BaseFra() {

    override fun getLayoutRes(): Int = R.layout.fragment_goods_list


    override fun loadData(context: Context) {
        // The !! and the Int cast throw if the arguments lack an Int "id", as newInstance supplies
        // it.
        id = (arguments!!["id"] as Int).toString()
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter
        goodsListAdapter.loadMoreModule.isEnableLoadMore = true
        goodsListAdapter.loadMoreModule.setOnLoadMoreListener(mOnLoadMoreListener)
        // currentPage is 1 and lodeMore is false here, so the first load takes the replace branch.
        getGoods(currentPage, id)
        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Clearing the flag sends the reply to the replace branch, which resets
                    // currentPage to 1. A counter at 4 is back to 1 once the refresh succeeds.
                    lodeMore = false

                    getGoods(1, id)
                }
            })


        // Taps that NoDoubleClickUtils flags as double clicks are ignored. Other taps open
        // GroupDetailAct with the item's id as the "id" extra.
        goodsListAdapter.setOnItemClickListener { _, _, position ->
            if (NoDoubleClickUtils.isDoubleClick()) {

            } else {
                startActivity(Intent(mActivity, GroupDetailAct::class.java).putExtra("id", goodsListAdapter.data[position].id))
            }


        }
    }

    override fun refreshData() {
    }

    val goodsListAdapter = GoodsListAdapter()
    var currentPage = 1
    var id = ""
    /**
     * True while the latest request is a load-more. The load-more listener sets it, refresh clears
     * it, and both callbacks read it.
     */
    var lodeMore = false

    /**
     * The page advances before the request, so after pages 1 and 2 are shown the next load-more
     * asks for page 3.
     */
    private val mOnLoadMoreListener = OnLoadMoreListener {
        lodeMore = true
        currentPage += 1
        getGoods(currentPage, id)
    }

    /**
     * page is sent as "page" and id as "recommend_id".
     */
    private fun getGoods(page: Int, id: String) {
        OkGo.get<List<GoodsBeanItem>>("https://api.groupbuy.example/api/v1/groupbuy/getRecommendList")
            .params("page", page)
            .params("recommend_id", id)
            .execute(object : JsonCallback<List<GoodsBeanItem>>() {
                override fun onSuccess(response: Response<List<GoodsBeanItem>>?) {

                    // A refresh replaces the list; a load-more appends the next page
                    if (!lodeMore) {
                        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        currentPage = 1
                        if (response != null) {
                            goodsListAdapter.data.clear()
                            goodsListAdapter.notifyDataSetChanged()
                            // Makes the list visible again in case an earlier null response hid
                            // it.
                            mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE

                            goodsListAdapter.setNewInstance(response?.body() as MutableList<GoodsBeanItem>?)
                            goodsListAdapter.notifyDataSetChanged()
                        } else {
                            // A null response hides the whole list rather than showing it empty.
                            mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
                        }
                    } else {

                        // A missing or empty page makes loadMoreEnd mark paging as finished
                        // instead of appending.
                        if (response?.body() != null &&response.body().size > 0) {
                            goodsListAdapter.addData(response.body())
                            goodsListAdapter.notifyDataSetChanged()
                            goodsListAdapter.loadMoreModule.loadMoreComplete()
                        }else{

                            goodsListAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }


                }

                override fun onError(response: Response<List<GoodsBeanItem>>?) {
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped; a failed
                    // refresh stops its spinner.
                    if (lodeMore) {
                        // Undoing the increment makes a retry ask for the same page. A failed page
                        // 3 leaves currentPage at 2, and the next load-more requests 3 again.
                        currentPage--
                        goodsListAdapter.loadMoreModule.loadMoreFail()
                    } else {
                        mRootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }
                }

            })
    }


    /**
     * This is an instance method, so it needs an existing GoodsListFra to call it. It returns a
     * new fragment whose arguments carry the id that loadData reads back.
     */
    fun newInstance(id: Int): GoodsListFra {
        val args = Bundle()
        args.putInt("id", id)
        val fragment = GoodsListFra()
        fragment.arguments = args
        return fragment
    }
}
