/*
 * Loads one goods with the stored token into groupDetailBean, and only then fills the views and
 * sets the buy, open-group, detail and favourite handlers. Team rows come from TeamAdapter, and
 * its join handler exists from initView on, but rows appear only after showGoods has run. Single
 * buy and open group pass DialogProduct the goods alone, while a join also passes the team. The
 * favourite label flips locally once the server has answered.
 */
package com.telriro.groupbuy.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.TeamAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.bean.GroupDetail.GroupDetailBean
import com.telriro.groupbuy.dialog.DialogProduct
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.ImageLoaderManager
import com.telriro.groupbuy.util.JsonCallback
import com.telriro.groupbuy.util.TokenUtils
import kotlinx.android.synthetic.main.activity_group_detail.*

/**
 * One goods, from the "id" extra: its prices, stock and open teams, and the way into buying it
 * alone, opening a group or joining a team.
 */
class GroupDetailAct : BaseAct() {
    // Set only in onSuccess; reading it before the detail arrives throws, which is why every
    // handler that reads it is reachable only after showGoods.
    lateinit var groupDetailBean: GroupDetailBean
    private val teamAdapter = TeamAdapter()

    override fun getLayoutResource(): Int {
        return R.layout.activity_group_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv_team.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_team.adapter = teamAdapter
        // Assigning paintFlags replaces all flags, so anti-aliasing is ORed back in next to the
        // strike-through.
        tv_online_price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // Joining takes that team's index and its id as the group id.
        teamAdapter.addChildClickViewIds(R.id.tv_join)
        teamAdapter.setOnItemChildClickListener { _, _, position ->
            DialogProduct("参团", this, groupDetailBean, position, teamAdapter.data[position].id).show()
        }
    }

    override fun initData() {
        back.setOnClickListener { finish() }
        getGoodsDetail()
    }

    private fun getGoodsDetail() {
        // A missing "id" extra requests goods 0.
        OkGo.get<GroupDetailBean>("https://api.groupbuy.example/api/v1/goodsDetail/${intent.getIntExtra("id", 0)}/0")
            .headers("token", TokenUtils.getToken())
            .execute(object : JsonCallback<GroupDetailBean>() {
                override fun onSuccess(response: Response<GroupDetailBean>) {
                    // An answer that arrives after the screen is destroyed is dropped, so neither
                    // groupDetailBean nor any view is touched then.
                    if (isDestroyed) return
                    groupDetailBean = response.body()
                    showGoods()
                }
            })
    }

    private fun showGoods() {
        ImageLoaderManager.LoadImage(this, groupDetailBean.image, iv_goods)
        tv_goods_name.text = groupDetailBean.name
        // Trailing zeros are stripped, so 19.90 shows as "¥19.9" and 20.0 as "¥20".
        tv_product_price.text = "¥${CommonHelper.getPrettyNumber(groupDetailBean.product_price)}"
        tv_online_price.text = "¥${CommonHelper.getPrettyNumber(groupDetailBean.online_price)}"
        tv_stock.text = "库存: ${groupDetailBean.nums}"
        tv_joined.text = "${groupDetailBean.joined}人已参团"
        showCollected()
        // The copy is the adapter's own list, so changes the adapter makes to its data do not
        // change groupDetailBean.team.
        teamAdapter.setNewInstance(groupDetailBean.team.toMutableList())
        // Without a position or team id, DialogProduct gets the goods alone.
        tv_single_buy.setOnClickListener { DialogProduct("单独购买", this, groupDetailBean).show() }
        tv_open_group.setOnClickListener { DialogProduct("开团", this, groupDetailBean).show() }
        // The detail HTML and the goods name go to WebViewAct as extras.
        tv_detail.setOnClickListener {
            startActivity(
                Intent(this, WebViewAct::class.java)
                    .putExtra("html", groupDetailBean.detail)
                    .putExtra("title", groupDetailBean.name)
            )
        }
        tv_collect.setOnClickListener { toggleFavorite() }
    }

    private fun showCollected() {
        // Only exactly 1 reads as collected; any other value shows "收藏".
        tv_collect.text = if (groupDetailBean.collected == 1) "已收藏" else "收藏"
    }

    /** The server toggles the favourite; the label follows once it has answered. */
    private fun toggleFavorite() {
        // Any successful answer flips the label, whatever the body says; a failed call leaves it
        // unchanged, since onError is not overridden.
        OkGo.get<String>("https://shop.example/api/v1/addFavorites/" + groupDetailBean.id)
            .headers("token", TokenUtils.getToken())
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // Flips 0 to 1 and 1 to 0.
                    groupDetailBean.collected = 1 - groupDetailBean.collected
                    showCollected()
                }
            })
    }
}
