/*
 * Inflates each page's root into mRootView and keeps the context and activity from attach.
 * loadData runs each time the view is created, so a page whose view is rebuilt loads again. Only
 * the host calls refreshData; this class never does.
 */
package com.telriro.groupbuy.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Every page: the view from getLayoutRes, then loadData once it exists; refreshData reloads.
 */
abstract class BaseFra : Fragment() {
    /**
     * Set in onCreateView; reading it earlier throws.
     */
    lateinit var mRootView: View
    var mContext: Context? = null
    var mActivity: Activity? = null

    abstract fun getLayoutRes(): Int

    abstract fun loadData(context: Context)

    abstract fun refreshData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here; the fragment manager adds the returned view itself.
        mRootView = inflater.inflate(getLayoutRes(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData(requireContext())
    }
}
