package com.telriro.groupbuy.base

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen: the layout from getLayoutResource, then the status bar, then initView and initData.
 */
abstract class BaseAct : AppCompatActivity() {
    var mActivity: Activity? = null

    abstract fun getLayoutResource(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun setStatusBar() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        setContentView(getLayoutResource())
        setStatusBar()
        initView(savedInstanceState)
        initData()
    }
}
