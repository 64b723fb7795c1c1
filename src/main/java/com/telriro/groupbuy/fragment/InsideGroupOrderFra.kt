/*
 * Shows one paged list of group-buy orders for a status kept in the fragment's arguments, and acts
 * on the per-row button. The fragment keeps the same order as the general list: newInstance stores
 * the status, loadData reads it, wires the adapter and load-more, then registers the row-button
 * listener before the first fetch. getGroupOrder sends the page, the status and the token and
 * fills or extends the adapter. Load-more, onError and refreshData share currentPage. The button's
 * action depends on its displayed label. It can open the group detail, open the order detail, or
 * post the order number to the server.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.GeneralOrderDetailAct
import com.telriro.groupbuy.activity.GroupDetailAct
import com.telriro.groupbuy.adapter.GroupOrderAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.GroupOrder.GroupOrderBean
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.TokenUtils

import org.json.JSONObject

class InsideGroupOrderFra : BaseFra() {

    /**
     * Query value for "status"; it stays 0 until loadData reads the arguments. OrdersFra passes
     * the tab index here.
     */
    var status = 0
    /**
     * Page counter for load-more: raised before each later request, lowered again when that
     * request fails.
     */
    var currentPage = 1
    val groupOrderAdapter = GroupOrderAdapter()

    /**
     * Used on a throwaway instance; only the returned fragment carries the status in its
     * arguments.
     */
    fun newInstance(status: Int): InsideGroupOrderFra {
        val args = Bundle()
        args.putInt("status", status)
        val fragment = InsideGroupOrderFra()
        fragment.arguments = args
        return fragment
    }

    override fun loadData(context: Context) {
        // arguments!! throws when the fragment was not built through newInstance.
        status = arguments!!.getInt("status")
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = groupOrderAdapter
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        groupOrderAdapter.loadMoreModule.isEnableLoadMore = true
        groupOrderAdapter.loadMoreModule.setOnLoadMoreListener {
            currentPage++
            getGroupOrder(currentPage, status)
        }
        // Registered before the first fetch, so the rows that page 1 creates already report button
        // clicks.
        addListener()
        getGroupOrder(1, status)
    }

    private fun addListener() {
        // Only views registered here send child clicks. tv_group_again is the single button, and
        // its text changes from row to row.
        groupOrderAdapter.addChildClickViewIds(R.id.tv_group_again)
        groupOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_group_again) {
                // The button's label decides the action
                when ((view as TextView).text.toString()) {
                    "邀请好友" -> {
                    }
                    "继续拼团" -> {
                        // Returns without opening anything when isDoubleClick() reports true, so a
                        // fast second tap does not start a second detail screen.
                        if (NoDoubleClickUtils.isDoubleClick()) {
                            return@setOnItemChildClickListener
                        }
                        // Passes the row's group_id, not its order id, because GroupDetailAct is
                        // opened for the group.
                        startActivity(
                            Intent(mActivity, GroupDetailAct::class.java)
                                .putExtra("id", groupOrderAdapter.data[position].group_id)
                        )
                    }
                    "补差价" -> {
                    }
                    "查看结果" -> {
                        // Sends the row's order_no as parameter "orderNo" with the token header;
                        // the reply is read as a raw string and parsed as JSON here.
                        OkGo.post<String>("https://api.shop.example/api/v1//orderview")
                            .headers("token", TokenUtils.getToken())
                            .params("orderNo", groupOrderAdapter.data[position].order_no)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>) {
                                    val jsonObject = JSONObject(response.body())
                                    if (jsonObject.optString("msg") == "ok") {
                                    }
                                }
                            })
                    }
                    "订单详情" -> {
                        // Opens the same detail screen as the general list, with the row's id and
                        // the text currently shown in its tv_order_des view as "order_state".
                        startActivity(
                            Intent(mActivity, GeneralOrderDetailAct::class.java)
                                .putExtra("id", groupOrderAdapter.data[position].id)
                                .putExtra("order_state", (groupOrderAdapter.getViewByPosition(position, R.id.tv_order_des) as TextView).text.toString())
                        )
                    }
                    "核销订单" -> {
                    }
                }
            }
        }
    }

    /**
     * The page and status are captured by the callback, so each reply is handled by the page it
     * was asked for, even if currentPage changed meanwhile.
     */
    private fun getGroupOrder(page: Int, status: Int) {
        OkGo.get<GroupOrderBean>("https://api.shop.example/api/v1/order/getGroupOrder")
            .headers("token", TokenUtils.getToken())
            .params("page", page)
            .params("status", status)
            .execute(object : JsonCallback<GroupOrderBean>() {
                override fun onSuccess(response: Response<GroupOrderBean>) {
                    // Page 1 replaces the list, and shows the empty view when it has no order. A
                    // later page appends, or ends load-more when it comes back empty.
                    if (page == 1) {
                        // toMutableList copies the body's list, so the adapter gets a list of its
                        // own that it can change.
                        groupOrderAdapter.setNewInstance(response.body().data.toMutableList())
                        groupOrderAdapter.notifyDataSetChanged()
                        if (response.body().data.isEmpty()) groupOrderAdapter.setEmptyView(R.layout.empty_view)
                    } else {
                        if (page == 1) {
                            if (response.body()!!.data.size == 0) {
                                groupOrderAdapter.data.clear()
                                groupOrderAdapter.setEmptyView(R.layout.empty_view)
                                return
                            }
                        }
                        // A non-empty later page is appended and the footer rearmed. For example,
                        // page 2 with 10 orders grows a 10-row list to 20.
                        if (response.body()!!.data.size > 0) {
                            groupOrderAdapter.addData(response.body()!!.data)
                            groupOrderAdapter.notifyDataSetChanged()
                            groupOrderAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            // An empty later page shows the end footer and stops further load-more
                            // calls.
                            groupOrderAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }

                override fun onError(response: Response<GroupOrderBean>?) {
                    // Base error handling runs first; a failed page 1 leaves the current rows
                    // untouched.
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (page > 1) {
                        currentPage--
                        groupOrderAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun refreshData() {
        // Reset with the request so that paging after a refresh restarts from page 2.
        currentPage = 1
        getGroupOrder(1, status)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_recyclerview
    }
}
