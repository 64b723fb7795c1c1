/*
 * Shows one account-detail list, filtered by the status passed in through fragment arguments.
 * newInstance stores the status in a Bundle, and loadData reads it back, attaches the adapter and
 * layout manager, and requests page 1. refreshData repeats that page-1 request. Only page-1
 * responses are applied, and each one replaces the adapter's contents.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.AccountDetailAdapter
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.AccountDetail.AccountDetailBean
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils

class InsideAccountDetailFra : BaseFra(){

    /**
     * Stays 0 until loadData copies it from the arguments.
     */
    var status = 0
    var currentPage = 1
    val accountDetailAdapter = AccountDetailAdapter()

    /**
     * Declared as an instance method, so callers need an existing instance to call it. It returns
     * a new fragment that carries status under the "status" key.
     */
    fun newInstance(status:Int):InsideAccountDetailFra{

        val bundle=Bundle()
        bundle.putInt("status",status)
        val fragment=InsideAccountDetailFra()
        fragment.arguments=bundle
        return fragment

    }

    override fun loadData(context: Context) {

        // Requires arguments to be set, as newInstance does; a fragment created without them
        // throws here.
        status = arguments!!.getInt("status")

        mRootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = accountDetailAdapter
        mRootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)

        getAccountDetail(1,status)

    }

    private fun getAccountDetail(page: Int,status: Int) {
        // The fragment's status is sent to the server as the "type" parameter.
        OkGo.get<AccountDetailBean>("https://groupbuy.example/api/v1/user/accountDetail")
            .headers("token",TokenUtils.getToken())
            .params("page",page)
            .params("type",status)
            .execute(object : JsonCallback<AccountDetailBean>(){
                override fun onSuccess(response: Response<AccountDetailBean>) {
                    // Responses for any page other than 1 are ignored.
                    if(page == 1){

                        accountDetailAdapter.setNewInstance(response.body())
                        accountDetailAdapter.notifyDataSetChanged()

                    }
                }
            })
    }

    override fun refreshData() {


        getAccountDetail(1,status)

    }

    override fun getLayoutRes(): Int = R.layout.fragment_recyclerview

}
