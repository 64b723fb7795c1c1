// Stand-in for FlowLayoutManager's SpaceItemDecoration (com.library.flowlayout), which no registry
// here serves: the given space around every item.
package com.library.flowlayout

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
