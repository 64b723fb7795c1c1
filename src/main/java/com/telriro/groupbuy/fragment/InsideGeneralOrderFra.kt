/*
 * Shows one paged list of general orders, filtered by a status number kept in the fragment's
 * arguments. newInstance puts the status in a Bundle. loadData reads it back, wires the adapter
 * and the load-more listener, fetches page 1, and makes a row tap open the order detail screen.
 * getGeneralOrder sends the page, the status and the token, and its callback replaces or extends
 * the list. currentPage is shared by the load-more listener, the error rollback and refreshData,
 * which resets it to 1.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.GeneralOrderDetailAct
import com.telriro.groupbuy.adapter.GeneralOrderAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.GeneralOrder.Data
import com.telriro.groupbuy.bean.GeneralOrder.GeneralOrderBean
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils

class InsideGeneralOrderFra : BaseFra() {

    /**
     * Sent as the "status" query parameter on every request; it stays 0 until loadData copies it
     * from the arguments.
     */
    var status = 0
    /**
     * Last page asked for by load-more. For example, a failed page 3 drops it back to 2, so the
     * next load-more asks for 3 again.
     */
    var currentPage = 1
    val generalOrderAdapter = GeneralOrderAdapter()

    /**
     * Called on a throwaway instance and returns a fresh fragment, so the status reaches the new
     * fragment only through its arguments.
     */
    fun newInstance(status: Int): InsideGeneralOrderFra {
        val args = Bundle()
        args.putInt("status", status)
        val fragment = InsideGeneralOrderFra()
        fragment.arguments = args
        return fragment
    }

    override fun loadData(context: Context) {
        // Needs arguments set by newInstance: arguments!! throws when a fragment was made without
        // them.
        status = arguments!!.getInt("status")
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = generalOrderAdapter
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        generalOrderAdapter.loadMoreModule.isEnableLoadMore = true
        // The page number comes from the counter, not from the list size, so currentPage must move
        // only here, in onError and in refreshData.
        generalOrderAdapter.loadMoreModule.setOnLoadMoreListener {
            currentPage++
            getGeneralOrder(currentPage, status)
        }
        // Starts with page 1 directly; since currentPage already holds 1, the first load-more asks
        // for page 2.
        getGeneralOrder(1, status)
        // The order state sent to the detail screen is the text shown in the tapped row's
        // tv_order_state view, not a field of the data item.
        generalOrderAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(mActivity, GeneralOrderDetailAct::class.java)
                    .putExtra("id", generalOrderAdapter.data[position].id)
                    .putExtra("order_state", (generalOrderAdapter.getViewByPosition(position, R.id.tv_order_state) as TextView).text.toString())
            )
        }
    }

    private fun getGeneralOrder(page: Int, status: Int) {
        OkGo.get<GeneralOrderBean>("https://api.shop.example/api/v1/order/getGeneralOrder")
            .headers("token", TokenUtils.getToken())
            .params("page", page)
            .params("status", status)
            .execute(object : JsonCallback<GeneralOrderBean>() {
                override fun onSuccess(response: Response<GeneralOrderBean>) {
                    // Page 1 (first load or refreshData) replaces the whole list, and shows the empty
                    // view when it has no order; later pages append.
                    if (page == 1) {
                        // Casts the body's list to MutableList and gives it to the adapter as its
                        // whole new data.
                        generalOrderAdapter.setNewInstance(response.body().data as MutableList<Data>)
                        generalOrderAdapter.notifyDataSetChanged()
                        if (response.body().data.isEmpty()) generalOrderAdapter.setEmptyView(R.layout.empty_view)
                    } else {
                        if (page == 1) {
                            if (response.body()!!.data.isEmpty()) {
                                generalOrderAdapter.data.clear()
                                generalOrderAdapter.setEmptyView(R.layout.empty_view)
                                return
                            }
                        }
                        // A later page with orders is appended, and loadMoreComplete lets the
                        // footer ask for the next page.
                        if (response.body()!!.data.isNotEmpty()) {
                            generalOrderAdapter.addData(response.body()!!.data)
                            generalOrderAdapter.notifyDataSetChanged()
                            generalOrderAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            // An empty later page ends paging. For example, an empty page 4 shows
                            // the end footer, while currentPage keeps holding 4.
                            generalOrderAdapter.loadMoreModule.loadMoreEnd()
                        }
                    }
                }

                override fun onError(response: Response<GeneralOrderBean>?) {
                    // JsonCallback's own error handling runs first; on a page-1 failure the list
                    // keeps what it already shows.
                    super.onError(response)
                    // A lost later page is asked for again when its footer is tapped.
                    if (page > 1) {
                        currentPage--
                        generalOrderAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun refreshData() {
        // Reset before the request so that the next load-more after a refresh continues from page
        // 2.
        currentPage = 1
        getGeneralOrder(1, status)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_recyclerview
    }
}
