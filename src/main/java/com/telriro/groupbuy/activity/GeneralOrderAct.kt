/*
 * Shows the user's orders in four tabs, each backed by an InsideGeneralOrderFra built with its
 * index 0 to 3 and paged by a ViewPager linked to a TabLayout. Selecting a tab asks that page's
 * fragment to refresh. The starting tab comes from the "index" extra, which defaults to 0.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct
import com.telriro.groupbuy.fragment.InsideGeneralOrderFra
import kotlinx.android.synthetic.main.activity_general_order.*

class GeneralOrderAct : BaseAct() {
    override fun initData() {
        initSetting()
        back.setOnClickListener {
            finish()
        }
    }

    private fun initSetting() {
        val titleList: List<String> = listOf("全部订单","待发货","已发货","已完成")
        val fragmentList = ArrayList<Fragment>()
        // Index i matches titleList position i, so fragment i appears under title i; both lists
        // hold four entries.
        for (i in 0..3) {
            fragmentList.add(InsideGeneralOrderFra().newInstance(i))
        }
        viewpager.adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getPageTitle(position: Int): CharSequence {
                    return titleList[position]
                }

                // Returns the same cached instance each time; after a restore the pager shows the
                // restored fragments instead, so onTabSelected asks the pager for its page.
                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getCount(): Int {
                    return fragmentList.size
                }
            }
        // With four pages, a limit of 3 keeps every page alive once created, whichever page is
        // current.
        viewpager.offscreenPageLimit = 3
        // The tabs are built from getPageTitle.
        tablayout.setupWithViewPager(viewpager)
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (viewpager.adapter!!.instantiateItem(viewpager, tab!!.position) as InsideGeneralOrderFra).refreshData()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // This is set after the listener is added, so a nonzero index selects a new tab and
        // refreshes that page. Index 0 keeps the tab that is already selected and fires no
        // selection.
        viewpager.currentItem = intent.getIntExtra("index",0)
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_general_order
    }
}
