/*
 * The category tree is fetched once into an ExpandableAdapter: a header tap toggles its group, and
 * a child tap sets categoryId and loads that sub-category from page 1. Goods come in pages into
 * classGoodsAdapter. The load-more listener, the child taps and the goods callback share
 * categoryId and currentPage. The callback reads currentPage when the answer arrives to decide
 * whether to replace, append or end the list. A goods tap opens GroupDetailAct with its id, unless
 * the tap falls within 500 ms of the last tap NoDoubleClickUtils let through.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.adapter.ClassGoodsAdapter
import com.telriro.groupbuy.adapter.ExpandableAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.GoodsBeanItem
import com.telriro.groupbuy.bean.GoodsClassBean
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils

/**
 * 分类: the category groups, each expanding to its sub-categories; choosing one lists its goods.
 */
class GoodsNavigationFra : BaseFra() {
    val classGoodsAdapter = ClassGoodsAdapter()
    /**
     * 0 until a sub-category is chosen.
     */
    var categoryId = 0
    /**
     * The page last asked for; 1 means the next answer replaces the list.
     */
    var currentPage = 1

    override fun getLayoutRes(): Int = R.layout.fragment_goods_navigation

    override fun loadData(context: Context) {
        // Its adapter is set only when the category answer arrives, so the list stays empty until
        // then.
        mRootView.findViewById<RecyclerView>(R.id.rv_class).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        val goodsList = mRootView.findViewById<RecyclerView>(R.id.rv_goods)
        goodsList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        goodsList.adapter = classGoodsAdapter
        classGoodsAdapter.loadMoreModule.isEnableLoadMore = true
        classGoodsAdapter.loadMoreModule.setOnLoadMoreListener {
            // Raised before the request; onError lowers it again for a failed later page.
            currentPage++
            getGoods()
        }
        classGoodsAdapter.setOnItemClickListener { _, _, position ->
            if (NoDoubleClickUtils.isDoubleClick()) {
                return@setOnItemClickListener
            }
            // The goods' id becomes the "id" extra GroupDetailAct reads.
            startActivity(Intent(mActivity, GroupDetailAct::class.java).putExtra("id", classGoodsAdapter.data[position].id))
        }
        getGoodsClass()
    }

    private fun getGoodsClass() {
        OkGo.get<GoodsClassBean>("https://groupbuy.example/api/v1/groupbuy/getGoodsClass")
            .execute(object : JsonCallback<GoodsClassBean>() {
                override fun onSuccess(response: Response<GoodsClassBean>) {
                    // groupPosition indexes these groups and childPosition the group's index2
                    // list.
                    val groups = response.body()
                    val expandableAdapter = ExpandableAdapter(mContext, groups)
                    expandableAdapter.setOnHeaderClickListener { _, _, groupPosition ->
                        if (expandableAdapter.isExpand(groupPosition)) expandableAdapter.collapseGroup(groupPosition)
                        else expandableAdapter.expandGroup(groupPosition)
                    }
                    // A sub-category lists its goods from page 1.
                    expandableAdapter.setOnChildClickListener { _, _, groupPosition, childPosition ->
                        categoryId = groups[groupPosition].index2[childPosition].id
                        // Resetting to 1 makes the answer replace the previous category's goods
                        // rather than append to them.
                        currentPage = 1
                        getGoods()
                    }
                    mRootView.findViewById<RecyclerView>(R.id.rv_class).adapter = expandableAdapter
                }
            })
    }

    /** Page 1 replaces the list; a later page appends, and an empty one ends loading. */
    private fun getGoods() {
        OkGo.get<List<GoodsBeanItem>>("https://groupbuy.example/api/v1/groupbuy/getClassGoods")
            .params("page", currentPage)
            .params("id", categoryId)
            .execute(object : JsonCallback<List<GoodsBeanItem>>() {
                override fun onSuccess(response: Response<List<GoodsBeanItem>>) {
                    // Page 1 replaces the list even when it is empty.
                    if (currentPage == 1) {
                        classGoodsAdapter.setNewInstance(response.body().toMutableList())
                    } else if (response.body().isNotEmpty()) {
                        // A later page with goods is appended, and loadMoreComplete lets the next
                        // scroll to the end ask for another.
                        classGoodsAdapter.addData(response.body())
                        classGoodsAdapter.loadMoreModule.loadMoreComplete()
                    } else {
                        // An empty later page ends loading, and currentPage stays at that page: if
                        // page 3 returns [], the list stops at page 2's goods.
                        classGoodsAdapter.loadMoreModule.loadMoreEnd()
                    }
                }

                override fun onError(response: Response<List<GoodsBeanItem>>?) {
                    // Keeps JsonCallback's own error handling before the paging step.
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (currentPage > 1) {
                        // If page 2 fails, currentPage goes back to 1; tapping the footer raises
                        // it to 2 again, so the same page is asked for. A failed page 1 leaves the
                        // list as it was.
                        currentPage--
                        classGoodsAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    /** The category tree does not change while the app runs. */
    override fun refreshData() {
    }
}
