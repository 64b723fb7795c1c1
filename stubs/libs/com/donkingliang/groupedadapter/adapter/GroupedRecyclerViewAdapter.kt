// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter), which no registry here
// serves: lays out each group as its header, its children and its footer, from the counts and
// layouts the subclass gives, and reports header and child clicks with their group positions.
package com.donkingliang.groupedadapter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.holder.BaseViewHolder

abstract class GroupedRecyclerViewAdapter(protected val mContext: Context?) : RecyclerView.Adapter<BaseViewHolder>() {
    fun interface OnHeaderClickListener {
        fun onHeaderClick(adapter: GroupedRecyclerViewAdapter, holder: BaseViewHolder, groupPosition: Int)
    }

    fun interface OnChildClickListener {
        fun onChildClick(adapter: GroupedRecyclerViewAdapter, holder: BaseViewHolder, groupPosition: Int, childPosition: Int)
    }

    private var onHeaderClickListener: OnHeaderClickListener? = null
    private var onChildClickListener: OnChildClickListener? = null

    /** Children per group as last laid out, so a removal knows how many rows went. */
    private var laidOutChildren = IntArray(0)

    abstract fun getGroupCount(): Int
    abstract fun getChildrenCount(groupPosition: Int): Int
    abstract fun hasHeader(groupPosition: Int): Boolean
    abstract fun hasFooter(groupPosition: Int): Boolean
    abstract fun getHeaderLayout(viewType: Int): Int
    abstract fun getFooterLayout(viewType: Int): Int
    abstract fun getChildLayout(viewType: Int): Int
    abstract fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int)
    abstract fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int)
    abstract fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int)

    fun setOnHeaderClickListener(listener: OnHeaderClickListener) {
        onHeaderClickListener = listener
    }

    fun setOnChildClickListener(listener: OnChildClickListener) {
        onChildClickListener = listener
    }

    private fun groupSize(group: Int, children: Int) =
        (if (hasHeader(group)) 1 else 0) + children + (if (hasFooter(group)) 1 else 0)

    /** The item type and group/child positions of an adapter position. */
    private fun locate(position: Int): Triple<Int, Int, Int> {
        var start = 0
        for (group in 0 until getGroupCount()) {
            val children = getChildrenCount(group)
            val offset = position - start
            if (offset < groupSize(group, children)) {
                val header = if (hasHeader(group)) 1 else 0
                return when {
                    header == 1 && offset == 0 -> Triple(TYPE_HEADER, group, -1)
                    offset - header < children -> Triple(TYPE_CHILD, group, offset - header)
                    else -> Triple(TYPE_FOOTER, group, -1)
                }
            }
            start += groupSize(group, children)
        }
        throw IndexOutOfBoundsException("position $position")
    }

    private fun childrenStart(groupPosition: Int): Int =
        (0 until groupPosition).sumOf { groupSize(it, getChildrenCount(it)) } + if (hasHeader(groupPosition)) 1 else 0

    override fun getItemCount(): Int {
        laidOutChildren = IntArray(getGroupCount()) { getChildrenCount(it) }
        return (0 until getGroupCount()).sumOf { groupSize(it, laidOutChildren[it]) }
    }

    /**
     * Only the three fixed type constants come out here, while the library lets a subclass choose
     * view types per group and child by overriding getHeaderViewType, getFooterViewType and
     * getChildViewType.
     */
    override fun getItemViewType(position: Int) = locate(position).first

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layout = when (viewType) {
            TYPE_HEADER -> getHeaderLayout(viewType)
            TYPE_FOOTER -> getFooterLayout(viewType)
            else -> getChildLayout(viewType)
        }
        return BaseViewHolder(LayoutInflater.from(mContext ?: parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val (type, group, child) = locate(position)
        when (type) {
            TYPE_HEADER -> {
                onBindHeaderViewHolder(holder, group)
                holder.itemView.setOnClickListener {
                    onHeaderClickListener?.onHeaderClick(this, holder, locate(holder.adapterPosition).second)
                }
            }
            // Footers get no click listener in this stub, unlike the library, which also offers
            // setOnFooterClickListener.
            TYPE_FOOTER -> onBindFooterViewHolder(holder, group)
            else -> {
                onBindChildViewHolder(holder, group, child)
                holder.itemView.setOnClickListener {
                    val (_, g, c) = locate(holder.adapterPosition)
                    onChildClickListener?.onChildClick(this, holder, g, c)
                }
            }
        }
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    fun notifyChildrenInserted(groupPosition: Int) =
        notifyItemRangeInserted(childrenStart(groupPosition), getChildrenCount(groupPosition))

    fun notifyChildrenRemoved(groupPosition: Int) =
        notifyItemRangeRemoved(childrenStart(groupPosition), laidOutChildren.getOrElse(groupPosition) { 0 })

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_CHILD = 2
        private const val TYPE_FOOTER = 3
    }
}
