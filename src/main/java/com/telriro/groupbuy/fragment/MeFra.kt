/*
 * Navigation entries are set up once in loadData. refreshData then sends two separate token
 * requests, for user info and for account sums, and each fills its own views when it answers. The
 * account answer is kept in account, which gates the account-detail entry: before it arrives a tap
 * there does nothing, and after it, sum and amount go along as extras. A host can call refreshData
 * again to reload both.
 */
package com.telriro.groupbuy.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.activity.AccountDetailAct
import com.telriro.groupbuy.activity.AddressAct
import com.telriro.groupbuy.activity.FavoriteGoodsAct
import com.telriro.groupbuy.activity.GeneralOrderAct
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.bean.AccountBean
import com.telriro.groupbuy.bean.User
import com.telriro.groupbuy.util.ImageLoaderManager
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils

/**
 * 我的: the user's info and account sums, and the way to the address, favourites, orders and
 * account detail.
 */
class MeFra : BaseFra() {
    /**
     * Null until the first account answer; each refresh replaces it.
     */
    private var account: AccountBean? = null

    override fun getLayoutRes(): Int = R.layout.fragment_me

    override fun loadData(context: Context) {
        mRootView.findViewById<View>(R.id.tv_address).setOnClickListener {
            startActivity(Intent(mActivity, AddressAct::class.java))
        }
        mRootView.findViewById<View>(R.id.tv_favorite).setOnClickListener {
            startActivity(Intent(mActivity, FavoriteGoodsAct::class.java))
        }
        // The four order entries open GeneralOrderAct at the tab of the same index.
        listOf(R.id.tv_all_orders, R.id.tv_wait_send, R.id.tv_sent, R.id.tv_done).forEachIndexed { index, id ->
            mRootView.findViewById<View>(id).setOnClickListener {
                // tv_all_orders passes 0, tv_wait_send 1, tv_sent 2 and tv_done 3.
                startActivity(Intent(mActivity, GeneralOrderAct::class.java).putExtra("index", index))
            }
        }
        mRootView.findViewById<View>(R.id.ll_account).setOnClickListener {
            // Until the account answer has arrived, this tap is ignored.
            val sums = account ?: return@setOnClickListener
            startActivity(
                Intent(mActivity, AccountDetailAct::class.java)
                    .putExtra("sum", sums.sum)
                    .putExtra("amount", sums.amount)
            )
        }
        // The first load comes right after the entries are wired.
        refreshData()
    }

    override fun refreshData() {
        OkGo.get<User>("https://groupbuy.example/api/v1/user/info")
            .headers("token", TokenUtils.getToken())
            .execute(object : JsonCallback<User>() {
                override fun onSuccess(response: Response<User>) {
                    val user = response.body()
                    // With no context, as after the page is detached, this returns from onSuccess,
                    // so the nickname and code are left unset as well.
                    ImageLoaderManager.LoadImage(mContext ?: return, user.avatar, mRootView.findViewById<ImageView>(R.id.iv_avatar))
                    mRootView.findViewById<TextView>(R.id.tv_nickname).text = user.nickname
                    mRootView.findViewById<TextView>(R.id.tv_my_code).text = "邀请码: ${user.my_code}"
                }
            })
        OkGo.get<AccountBean>("https://groupbuy.example/api/v1/user/account")
            .headers("token", TokenUtils.getToken())
            .execute(object : JsonCallback<AccountBean>() {
                override fun onSuccess(response: Response<AccountBean>) {
                    // Stored before it is shown, so the account entry passes on the same values
                    // the page displays.
                    account = response.body()
                    // The value sits above its label, e.g. "12.50" over "累计收益(元)".
                    mRootView.findViewById<TextView>(R.id.tv_sum).text = "${account?.sum}\n累计收益(元)"
                    mRootView.findViewById<TextView>(R.id.tv_amount).text = "${account?.amount}\n可提现金额(元)"
                }
            })
    }
}
