/*
 * Hosts four group-order lists in a ViewPager under a TabLayout, one page for each title. Each
 * page is an InsideGroupOrderFra whose status is its tab index, 0 to 3. Selecting a tab asks the
 * fragment the pager holds for that position to reload its first page. This fragment's own
 * refreshData does nothing.
 */
package com.telriro.groupbuy.fragment

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseFra

class OrdersFra : BaseFra() {

    override fun loadData(context: Context) {
        initSetting()
    }

    private fun initSetting() {
        // The index of each title is the status its list asks for. For example, "拼不到" at index 2
        // shows orders with status 2.
        val mTitles = listOf(
            "全部拼团",
            "正在拼团",
            "拼不到",
            "拼团成功"
        )
        val fragmentList: MutableList<InsideGroupOrderFra> = ArrayList()
        for (i in mTitles.indices) {
            // newInstance is called on a throwaway instance; the fragment it returns carries
            // status i.
            fragmentList.add(InsideGroupOrderFra().newInstance(i))
        }
        mRootView.findViewById<ViewPager>(R.id.viewpager).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager) {
                override fun getCount(): Int {
                    return fragmentList.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragmentList[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return mTitles[position]
                }
            }
        // With four pages, a limit of 3 on each side keeps every page within range of any current
        // tab, so once created none is torn down while swiping.
        mRootView.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        // setupWithViewPager builds one tab for each page, named by getPageTitle.
        mRootView.findViewById<TabLayout>(R.id.tablayout)
            .setupWithViewPager(mRootView.findViewById(R.id.viewpager))

        mRootView.findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Selecting a tab reloads that list's first page, so each visit shows fresh data. The
            // list is the one the pager shows: after a restore that is not the one made above.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val pager = mRootView.findViewById<ViewPager>(R.id.viewpager)
                (pager.adapter!!.instantiateItem(pager, tab.position) as InsideGroupOrderFra).refreshData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_orders
    }

    override fun refreshData() {

    }
}
