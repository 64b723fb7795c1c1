/*
 * Shows an account's total and withdrawable amounts, passed in the launching Intent, above a
 * four-page tabbed pager of InsideAccountDetailFra pages built for indexes 0 to 3. initData builds
 * the pager and wires the back button. Selecting a tab looks up that position's page from the
 * adapter and calls refreshData on it.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.fragment.InsideAccountDetailFra
import kotlinx.android.synthetic.main.activity_account_detail.*

class AccountDetailAct : BaseAct() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_account_detail
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        initSetting()
        back.setOnClickListener { finish() }
    }

    private fun initSetting() {
        // Index i here titles page i, since getPageTitle reads titles[position], so this list must
        // be as long as fragments.
        val titles = listOf("全部", "收入", "支出", "提现记录")
        val fragments = mutableListOf<Fragment>()
        (0..3).forEach {
            // Each page gets its own index, in the same order as titles.
            fragments.add(InsideAccountDetailFra().newInstance(it))
        }
        // If the extra is absent, getStringExtra gives null and the concatenation prints "null"
        // before the label.
        tv_sum.text = intent.getStringExtra("sum")+"\n累计收益(元)"
        tv_amount.text = intent.getStringExtra("amount")+"\n可提现金额(元)"
        viewpager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            //返回的是对应页标的Fragment
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            //判断页标题
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // With four pages and a limit of three, every page stays alive once created instead of
        // being destroyed when its tab is left.
        viewpager.offscreenPageLimit = 3
        // One tab is created per adapter page, labelled from getPageTitle.
        tablayout.setupWithViewPager(viewpager)
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The page the pager shows: after a restore not the one in fragments.
                val fra = viewpager.adapter!!.instantiateItem(viewpager, tab!!.position) as InsideAccountDetailFra
                fra.refreshData()

            }
        })

    }
}
