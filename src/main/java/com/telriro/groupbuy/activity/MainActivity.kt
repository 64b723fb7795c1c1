/*
 * Hosts four fragment pages in a ViewPager tied to a TabLayout, where each tab shows a custom
 * icon-and-title view built by TabFragmentAdapter. initView fills mFragments and both icon lists
 * before the adapter is made, because the adapter is handed those lists. The tab listener swaps
 * icons and title colors by tab position, so the icon lists, titleList and mFragments must keep
 * the same order and length. A back press closes the screen only when it comes within 1400 ms of
 * the previous one.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.telriro.groupbuy.R
import com.telriro.groupbuy.adapter.TabFragmentAdapter
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.base.BaseFra
import com.telriro.groupbuy.fragment.GoodsNavigationFra
import com.telriro.groupbuy.fragment.HomeFra
import com.telriro.groupbuy.fragment.MeFra
import com.telriro.groupbuy.fragment.OrdersFra
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.ToastUtils
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseAct() {


    // The pages in tab order: index i is the page behind tab i.
    private var mFragments = ArrayList<BaseFra>()
    private var mTabFragmentAdapter: TabFragmentAdapter? = null
    // Null until setImgList runs inside initView, and the !! uses below depend on that order.
    private var selectedImgList: ArrayList<Int>? = null
    private var normalImgList: ArrayList<Int>? = null
    private val titleList = listOf("主页", "分类", "订单", "我的")
    // Time of the last back press in milliseconds; 0 means none yet, so the first press is always
    // far more than 1400 ms away and only shows the toast.
    private var mRecoredTime: Long = 0

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }

    override fun initData() {

    }


    override fun initView(savedInstanceState: Bundle?) {
        mFragments.add(HomeFra())
        mFragments.add(GoodsNavigationFra())
        mFragments.add(OrdersFra())
        mFragments.add(MeFra())
        setImgList()
        mTabFragmentAdapter = TabFragmentAdapter(
            mFragments,
            selectedImgList!!,
            normalImgList!!,
            titleList,
            supportFragmentManager,
            this
        )
        viewpager.adapter = mTabFragmentAdapter
        // With three pages kept offscreen beside the current one, all four pages stay alive once
        // created.
        viewpager.offscreenPageLimit = 3
        // This builds the tabs from the pager's adapter, so it must come before the loop that
        // gives each tab its custom view.
        tablayout.setupWithViewPager(viewpager)


        // Without these custom views, the listener's customView!! throws, and the tab keeps its
        // default look.
        for (i in 0 until tablayout.tabCount) {
            tablayout.getTabAt(i)?.customView = mTabFragmentAdapter!!.getTabView(i)
        }

        tablayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                // A tab lacking a custom view throws NullPointerException here, which is only
                // logged.
                try {
                    val view: View = tab.customView!!
                    val iv = view.findViewById<ImageView>(R.id.img)
                    val tv = view.findViewById<TextView>(R.id.title)
                    // tab.position picks the icon, so tab 2 gets R.mipmap.cart_selected.
                    iv.setImageResource(selectedImgList!!.get(tab.position))
                    tv.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.RedLight))
                    // Each new selection reloads that page's data, on the page the pager shows
                    // (after a restore not the one in mFragments); reselecting the current tab
                    // does not.
                    (viewpager.adapter!!.instantiateItem(viewpager, tab.position) as BaseFra).refreshData()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            override fun onTabUnselected(tab: Tab) {
                try {
                    val view: View = tab.customView!!
                    val iv = view.findViewById<ImageView>(R.id.img)
                    val tv = view.findViewById<TextView>(R.id.title)
                    iv.setImageResource(normalImgList!!.get(tab.position))
                    tv.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.gray))
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            override fun onTabReselected(tab: Tab) {
            }
        })
        // Tab 0 was already selected before the listener was added, so its highlighted look is set
        // by hand here, and its refreshData is not called.
        val view = tablayout.getTabAt(0)?.customView
        view?.findViewById<ImageView>(R.id.img)?.setImageResource(selectedImgList!![0])
        view?.findViewById<TextView>(R.id.title)?.setTextColor(ContextCompat.getColor(this, R.color.RedLight))
        NoDoubleClickUtils.initLastClickTime()
    }

    // The selected and the normal tab icons, both in the order home, category, cart, my to match
    // titleList.
    private fun setImgList() {
        selectedImgList = ArrayList()
        normalImgList = ArrayList()
        normalImgList!!.add(R.mipmap.home)
        normalImgList!!.add(R.mipmap.category)
        normalImgList!!.add(R.mipmap.cart)
        normalImgList!!.add(R.mipmap.my)
        selectedImgList!!.add(R.mipmap.home_selected)
        selectedImgList!!.add(R.mipmap.category_selected)
        selectedImgList!!.add(R.mipmap.cart_selected)
        selectedImgList!!.add(R.mipmap.my_selected)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //两次按返回键间隔小于1400ms则finish当前act，否则
            //弹出Toast提醒用户再按一次退出
            if (Math.abs(mRecoredTime - System.currentTimeMillis()) < 1400) {
                finish()
            } else {
                ToastUtils.showShortToast(this, "再按一次退出")
            }
            // This is updated on both branches, so each toast press starts a fresh 1400 ms window.
            mRecoredTime = System.currentTimeMillis()
            // Returning true consumes the back key, so the default handling never finishes the
            // screen on the first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
