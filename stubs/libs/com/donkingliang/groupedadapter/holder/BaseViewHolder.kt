// Stand-in for GroupedRecyclerViewAdapter's BaseViewHolder (com.donkingliang.groupedadapter), which
// no registry here serves: a row holder that sets text by view id.
package com.donkingliang.groupedadapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setText(id: Int, text: CharSequence?): BaseViewHolder {
        itemView.findViewById<TextView>(id).text = text
        return this
    }
}
