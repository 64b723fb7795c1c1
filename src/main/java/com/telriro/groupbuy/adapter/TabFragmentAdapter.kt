/*
 * Pages a fixed list of fragments for a tab pager and builds each tab's custom view from parallel
 * lists of icons and titles indexed by the same position.
 */
package com.telriro.groupbuy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseFra

/**
 * fm is forced non-null, so passing null throws when the adapter is built. normalImgList and
 * titleList must be at least as long as mFragments, or getTabView throws for the later positions.
 */
class TabFragmentAdapter(private val mFragments: List<BaseFra>, private val selectedImgList:List<Int>,private val normalImgList:List<Int>,private val titleList:List<String>, fm: FragmentManager?,private val mContext:Context): FragmentPagerAdapter(fm!!) {

    /**
     * Returns the stored instance, so a position always yields the same fragment object.
     */
    override fun getItem(position: Int): Fragment {
        return mFragments[position]

    }

    override fun getCount(): Int {
        return mFragments.size
    }

    fun getTabView(position: Int): View {
        // Inflated with no parent, so the root layout params of item_img_text are not applied.
        // Each tab starts with its normal icon on a transparent background.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_img_text, null)
        val img = v.findViewById<ImageView>(R.id.img)
        val name = v.findViewById<TextView>(R.id.title)
        img.setImageResource(normalImgList[position])
        name.text = titleList[position]
        v.setBackgroundColor(ContextCompat.getColor(mContext,R.color.transparent))
        return v
    }
}
