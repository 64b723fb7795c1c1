/*
 * Keeps the context each dialog was built with, for its subclass, and runs the three hooks when
 * the dialog is created, so views exist before initView looks them up.
 */
package com.telriro.groupbuy.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * Every dialog: the layout from centerViewId, then setPosition and initView.
 */
abstract class BaseDialog : Dialog {
    /**
     * The context exactly as passed to either constructor.
     */
    val mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
    }

    abstract fun centerViewId(): Int

    abstract fun setPosition()

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(centerViewId())
        setPosition()
        initView()
    }
}
