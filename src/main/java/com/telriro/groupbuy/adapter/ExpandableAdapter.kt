/*
 * Grouped list of goods categories. Each group is a header with its title and, only while the
 * group's `isExpand` flag is set, one child row per entry of `index2`. The expansion state lives
 * on the `GoodsClassBeanItem` objects in the list passed in, not in the adapter, so it is shared
 * with whoever holds that list. `expandGroup` and `collapseGroup` set the flag first and only then
 * notify, because the child count the adapter reports depends on that flag.
 */
package com.telriro.groupbuy.adapter

import android.content.Context

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.telriro.groupbuy.R
import com.telriro.groupbuy.bean.GoodsClassBeanItem

class ExpandableAdapter(
    context: Context?,
    private val mGroups: List<GoodsClassBeanItem>

) : GroupedRecyclerViewAdapter(context) {

    private var currentExpandPosition = 0

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A collapsed group reports zero children, so its rows disappear without the data being
        // removed.
        return if (isExpand(groupPosition)) mGroups[groupPosition].index2.size else 0
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * No group has a footer, so the footer layout and footer binding below are left empty.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.adapter_expandable_header
    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.adapter_child
    }


    override fun onBindHeaderViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int
    ) {
        holder.setText(R.id.tv_expandable_header, mGroups[groupPosition].title)
    }

    override fun onBindFooterViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int
    ) {
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        holder.setText(R.id.tv_child, mGroups[groupPosition].index2[childPosition].title)
    }



    fun isExpand(groupPosition: Int): Boolean {
        return mGroups[groupPosition].isExpand
    }

    @JvmOverloads
    fun expandGroup(
        groupPosition: Int,
        animate: Boolean = false
    ) {
        mGroups[groupPosition].isExpand = true
        // The animated path notifies the group's children as inserted, using the child count read
        // after the flag was set. The plain path refreshes the whole list.
        if (animate) {
            notifyChildrenInserted(groupPosition)
        } else {
            notifyDataChanged()
        }
    }

    @JvmOverloads
    fun collapseGroup(
        groupPosition: Int,
        animate: Boolean = false
    ) {
        mGroups[groupPosition].isExpand = false
        // Same pattern as expanding: the flag is cleared first, then the group's children are
        // reported as removed or the list is refreshed.
        if (animate) {
            notifyChildrenRemoved(groupPosition)
        } else {
            notifyDataChanged()
        }
    }
}
