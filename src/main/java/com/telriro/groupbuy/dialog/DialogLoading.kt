/*
 * Loading dialog with two animations that stays on screen for at least minLoadingTime
 * milliseconds, counted from initView. When the caller reports a result through complete or
 * showError, it then stops the animations, dismisses itself and toasts the message. If the result
 * comes early, a worker thread sleeps for the remaining time and posts a Message to mHandler. The
 * Message's what field (1 for complete, 0 for showError) decides whether onSuccess runs.
 * Subclasses hook in by overriding onSuccess, onCancelClick or setTitle.
 */
package com.telriro.groupbuy.dialog

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ldoublem.loadingviewlib.view.LVCircularJump
import com.ldoublem.loadingviewlib.view.LVGearsTwo
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseDialog
import com.telriro.groupbuy.util.ToastUtils

open class DialogLoading : BaseDialog {


    //开始动画和消动画的时间
    private var anim = 300
    /**
     * Milliseconds the dialog must stay visible before a result may close it, so the final message
     * can be read.
     */
    private var minLoadingTime = 2000

    /**
     * @param anim           动画时时间
     * @param minLoadingTime 加载失败或者成功导致关闭的时间，为了看清界面提示
     */
    constructor(context: Context, anim: Int = 300, minLoadingTime: Int = 2000) : super(context) {
        this.anim = anim
        this.minLoadingTime = minLoadingTime
    }

    override fun centerViewId(): Int {
        return R.layout.dialog_loading
    }

    /**
     * Set in initView and 0 before that, which makes any elapsed-time check pass at once.
     */
    private var createTime: Long = 0
    /**
     * Built without an explicit Looper, so the handler uses the looper of the thread that created
     * the dialog. The delayed dismiss therefore runs there, not on the sleeping worker thread.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            stopAnim()
            dismiss()
            // The message comes from the Bundle key "msg" and is null when the caller passed null.
            ToastUtils.showTostCentent(mContext, msg.data.getString("msg"))
            if (msg.what == 1) {
                onSuccess()
            }
        }
    }

    override fun setPosition() {}

    override fun initView() {
        createTime = System.currentTimeMillis()
        findViewById<LVCircularJump>(R.id.loading_point).setViewColor(ContextCompat.getColor(mContext, R.color.red))
        findViewById<LVGearsTwo>(R.id.loading_view).setViewColor(ContextCompat.getColor(mContext, R.color.red))
        findViewById<LVCircularJump>(R.id.loading_point).startAnim(anim)
        findViewById<LVGearsTwo>(R.id.loading_view).startAnim(anim)


        // Both buttons route to onCancelClick, so subclasses can change what either one does with
        // a single override.
        findViewById<QMUIRoundButton>(R.id.cancel).setOnClickListener {
            onCancelClick()
        }

        findViewById<QMUIRoundButton>(R.id.confirm).setOnClickListener {
            onCancelClick()
        }
    }

    private fun stopAnim() {
        findViewById<LVCircularJump>(R.id.loading_point).stopAnim()
        findViewById<LVGearsTwo>(R.id.loading_view).stopAnim()
    }

    fun showError(errorMsg: String?) {
        // Example: with minLoadingTime 2000 and an error reported 500 ms after initView, lag is
        // 500, so the thread sleeps 1500 ms before posting what = 0.
        val lag = System.currentTimeMillis() - createTime
        if (lag >= minLoadingTime) {
            stopAnim()
            dismiss()
            // A null message shows an empty toast rather than failing.
            ToastUtils.showTostCentent(mContext, errorMsg ?: "")
        } else {
            // 如果异步任务时间在期望之内，延时任务
            Thread(Runnable {
                try {
                    Thread.sleep(minLoadingTime - lag)
                    val data = Bundle()
                    data.putString("msg", errorMsg)
                    val message = Message()
                    message.data = data
                    message.what = 0
                    mHandler.sendMessage(message)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }).start()
        }
    }

    fun complete(msg: String?) {
        // Same timing rule as showError, but the posted what = 1 makes handleMessage also call
        // onSuccess after the delay.
        val lag: Long = System.currentTimeMillis() - this.createTime
        if (lag >= minLoadingTime) {
            stopAnim()
            dismiss()
            ToastUtils.showTostCentent(mContext, msg ?: "")
            onSuccess()
        } else {
            // 如果异步任务时间在期望之内，延时任务
            Thread(Runnable {
                try {
                    Thread.sleep(minLoadingTime - lag)
                    val data = Bundle()
                    data.putString("msg", msg)
                    val message = Message()
                    message.data = data
                    message.what = 1
                    mHandler.sendMessage(message)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }).start()
        }
    }

    /**
     * Runs after the dialog is dismissed and the toast is shown, either directly or from mHandler
     * after the delay.
     */
    open fun onSuccess() {

    }


    /**
     * Unlike showFailView, this keeps state_view's layout image instead of setting one.
     */
    fun showSuccessView(msg: String?) {
        findViewById<LVGearsTwo>(R.id.loading_view).visibility = View.GONE
        findViewById<LVCircularJump>(R.id.loading_point).visibility = View.GONE
        findViewById<ImageView>(R.id.state_view).visibility = View.VISIBLE
        findViewById<TextView>(R.id.des_loading).text = msg
    }

    fun showFailView(msg: String?) {
        findViewById<LVGearsTwo>(R.id.loading_view).visibility = View.GONE
        findViewById<LVCircularJump>(R.id.loading_point).visibility = View.GONE
        findViewById<ImageView>(R.id.state_view).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.state_view).setImageResource(R.mipmap.fail)
        findViewById<TextView>(R.id.des_loading).text = msg
    }


    open fun setTitle(title: String) {
        findViewById<TextView>(R.id.des_cancel).text = title
    }

    open fun onCancelClick() {
        dismiss()
    }
}
