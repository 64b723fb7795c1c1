/*
 * Shows the signed-in user's favorite goods as a paged list and lets them open or remove an entry.
 * Pages are fetched with the token header into one adapter, and the adapter's load-more footer
 * asks for each following page. Tapping a row opens GroupDetailAct with that row's id. Tapping its
 * delete view sends a request carrying the id and, on success, reloads from page 1. currentPage is
 * shared by the load-more listener, the delete callback and the response handlers, and its value
 * when a response arrives decides whether the list is replaced or extended.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.FavoriteGoodsAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.FavoriteGoodsBeanItem
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_recommend.*

class FavoriteGoodsAct : BaseAct() {
    override fun initData() {
        tv_title.text = "我的收藏"
        back.setOnClickListener {
            finish()
        }
        // The listener advances the page before the request is sent, so the error handler must
        // step it back or the failed page would be skipped.
        favoriteGoodsAdapter.loadMoreModule.isEnableLoadMore = true
        favoriteGoodsAdapter.loadMoreModule.setOnLoadMoreListener {
            currentPage += 1
            getFavoriteGoods()
        }
        recyclerView.adapter = favoriteGoodsAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The first load runs with currentPage still 1, so its response replaces the list.
        getFavoriteGoods()
        // Taps that NoDoubleClickUtils reports as repeats are dropped; the others pass the tapped
        // row's id as the "id" extra.
        favoriteGoodsAdapter.setOnItemClickListener { adapter, view, position ->
            if (NoDoubleClickUtils.isDoubleClick()) {
                return@setOnItemClickListener
            }
            startActivity(
                Intent(mActivity, GroupDetailAct::class.java)
                    .putExtra("id", favoriteGoodsAdapter.data[position].id)
            )
        }
        // The adapter only reports child clicks for view ids registered here, so the delete view
        // must be listed for the listener below to see it.
        favoriteGoodsAdapter.addChildClickViewIds(R.id.delete)
        favoriteGoodsAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.delete -> {
                    // Only success is handled; a failed request leaves the list and the page
                    // unchanged.
                    OkGo.get<String>("https://shop.example/api/v1/addFavorites/" + favoriteGoodsAdapter.data[position].id)
                        .headers("token", TokenUtils.getToken())
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>?) {
                                // Going back to page 1 makes the reload replace the whole list,
                                // which drops the removed row along with any later pages already
                                // loaded.
                                currentPage = 1
                                getFavoriteGoods()
                            }
                        })
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    // Pages are 1-based. Page 1 means "replace the list" in getFavoriteGoods.
    var currentPage: Int = 1
    // Row positions given to the click listeners index into this adapter's data.
    val favoriteGoodsAdapter: FavoriteGoodsAdapter = FavoriteGoodsAdapter()

    // currentPage is read again inside the callback, so the page number at response time picks
    // replace or append.
    fun getFavoriteGoods(){
        OkGo.get<List<FavoriteGoodsBeanItem>>("https://shop.example/api/v1/getFavorites")
            .headers("token",TokenUtils.getToken())
            .params("page",currentPage)
            .execute(object : JsonCallback<List<FavoriteGoodsBeanItem>>(){
                override fun onSuccess(response: Response<List<FavoriteGoodsBeanItem>>?) {
                    if (currentPage == 1){
                        // The body is cast to a mutable list and set as the adapter's data.
                        favoriteGoodsAdapter.setNewInstance(response!!.body() as MutableList<FavoriteGoodsBeanItem>)
                        favoriteGoodsAdapter.notifyDataSetChanged()
                    }else{
                        // A non-empty later page is appended and the footer is freed for the next
                        // load. An empty page ends loading instead, e.g. page 3 returning [] shows
                        // the end footer while currentPage stays 3.
                        if (response!!.body().size >0){
                            favoriteGoodsAdapter.addData(response.body())
                            favoriteGoodsAdapter.notifyDataSetChanged()
                            favoriteGoodsAdapter.loadMoreModule.loadMoreComplete()
                        }else{
                            favoriteGoodsAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }

                // A failed first page only gets the base handling, and the list keeps what it
                // showed.
                override fun onError(response: Response<List<FavoriteGoodsBeanItem>>?) {
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (currentPage > 1) {
                        currentPage--
                        favoriteGoodsAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_recommend
    }
}
