// Stand-in for ImageZoom (com.liji.imagezoom), which no registry here serves: the image at a URL in a
// full-screen dialog that a tap closes.
package com.liji.imagezoom.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageZoom {
    fun show(context: Context, url: String) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(context).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = url
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image)
        Glide.with(context).load(url).into(image)
        dialog.show()
    }
}
