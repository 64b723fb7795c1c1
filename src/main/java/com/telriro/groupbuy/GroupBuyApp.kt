package com.telriro.groupbuy

import android.app.Application
import com.lzy.okgo.OkGo
import com.telriro.groupbuy.util.CommonHelper
import com.telriro.groupbuy.util.SpUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The start: sets up OkGo and gives the utils their context. When the setting groupbuy.server (a
 * system property such as http://127.0.0.1:8080) is set, every request goes to that origin, with
 * its path and query kept.
 */
class GroupBuyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SpUtils.init(this)
        CommonHelper.init(this)
        OkGo.getInstance().init(this)
        val server = System.getProperty("groupbuy.server")?.toHttpUrl() ?: return
        OkGo.getInstance().setOkHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder()
                .scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build())
    }
}
