/*
 * Shows a paged list of preferential goods fetched over HTTP, using the adapter's load-more module
 * for endless scrolling. currentPage is the shared state: it starts at 1, the load-more listener
 * raises it before each request, and onError lowers it again when a later page fails. Page 1
 * replaces the list, while later pages append, or end loading when they come back empty. Tapping
 * an item opens GroupDetailAct with that item's id, unless NoDoubleClickUtils reports a double
 * click.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.GoodsListAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_recommend.*

class NewUserGoodsAct : BaseAct() {
    // Created with the activity, so initData can wire listeners and the RecyclerView before the
    // first request.
    val goodsListAdapter = GoodsListAdapter()
    var currentPage:Int = 1

    override fun initData() {
        back.setOnClickListener { finish() }
        tv_title.text="优惠商品"
        goodsListAdapter.loadMoreModule.isEnableLoadMore = true
        goodsListAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request, so getPreferentialGoods fetches the next
            // page.
            currentPage++
            getPreferentialGoods()
        }
        recyclerView.adapter = goodsListAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The first request runs with currentPage still 1, so its result replaces the list.
        getPreferentialGoods()
        goodsListAdapter.setOnItemClickListener { adapter, _, position ->
            if (NoDoubleClickUtils.isDoubleClick()) {
                return@setOnItemClickListener
            }
            startActivity(
                Intent(mActivity, GroupDetailAct::class.java).putExtra(
                    "id", (adapter.data[position] as GoodsBeanItem).id
                )
            )
        }
    }

    private fun getPreferentialGoods() {
        // The token goes in a header and currentPage in the query, and JsonCallback parses the
        // reply as a list of GoodsBeanItem.
        OkGo.get<List<GoodsBeanItem>>("https://groupbuy-api.example/api/v1/groupbuy/getPreferentialGoods")
            .headers("token", TokenUtils.getToken())
            .params("page", currentPage)
            .execute(object : JsonCallback<List<GoodsBeanItem>?>() {
                override fun onSuccess(response: Response<List<GoodsBeanItem>?>) {
                    // A failed first page leaves currentPage at 1, because onError steps back only
                    // above 1.
                    if (currentPage == 1) {
                        goodsListAdapter.setNewInstance(response.body() as MutableList<GoodsBeanItem>?)
                        goodsListAdapter.notifyDataSetChanged()
                    } else {
                        // For example, if page 3 returns no items, loadMoreEnd(false) keeps the
                        // end footer visible, and currentPage stays 3.
                        if (response.body()!!.size > 0) {
                            goodsListAdapter.addData(response.body()!!)
                            goodsListAdapter.notifyDataSetChanged()
                            // Completing the load lets the module ask for the next page once the
                            // user scrolls to the end again.
                            goodsListAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            goodsListAdapter.loadMoreModule.loadMoreEnd(false)
                        }
                    }

                }

                override fun onError(response: Response<List<GoodsBeanItem>?>?) {
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (currentPage > 1) {
                        // For example, if page 3 fails, currentPage drops back to 2, so the retry
                        // raises it to 3 and asks for the same page.
                        currentPage--
                        goodsListAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun getLayoutResource(): Int = R.layout.activity_recommend
    override fun initView(savedInstanceState: Bundle?) {

    }
}
