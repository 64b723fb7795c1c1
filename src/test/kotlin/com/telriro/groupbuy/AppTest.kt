package com.telriro.groupbuy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.telriro.groupbuy.backend.ShopBackend
import com.telriro.groupbuy.util.NoDoubleClickUtils
import com.telriro.groupbuy.util.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.Config
import java.io.IOException
import java.time.Duration

/**
 * The app as a user runs it, against the backend stand-in on 127.0.0.1. Each test uses its own
 * mobile, so one backend serves the whole run.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val shop: ShopBackend by lazy { ShopBackend().start() }
        private var mobiles = 13900000000L

        @BeforeClass
        @JvmStatic
        fun routeToShop() {
            System.setProperty("groupbuy.server", shop.url)
        }

        fun newMobile() = (mobiles++).toString()
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (answers
     * arrive from okhttp's threads).
     */
    fun await(what: String = "condition", timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Lets nothing of this test reach the next one: answers still in flight are awaited and handled
     * here, and so are the code countdowns, unnamed Timers ("Timer-N" threads) that stop themselves
     * after 30 ticks.
     */
    @After
    fun settle() {
        val calls = OkGo.getInstance().okHttpClient.dispatcher
        await("answers and countdowns to end", 40000) {
            calls.runningCallsCount() + calls.queuedCallsCount() == 0 &&
                Thread.getAllStackTraces().keys.none { it.name.startsWith("Timer-") } &&
                shadowOf(Looper.getMainLooper()).isIdle
        }
    }

    /** Runs block with the network down: each request it sends that is lost fails as a dropped connection does. */
    fun offline(lost: (okhttp3.Request) -> Boolean = { true }, block: () -> Unit) {
        val client = OkGo.getInstance().okHttpClient
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { chain ->
            if (lost(chain.request())) throw IOException("network down") else chain.proceed(chain.request())
        }.build())
        try {
            block()
        } finally {
            OkGo.getInstance().setOkHttpClient(client)
        }
    }

    /** A seeded user whose token is stored, as after a login and the home page. */
    fun loggedIn(shopped: Boolean = true): ShopBackend.User {
        val user = shop.seedUser(newMobile(), "abc123", shopped)
        SpUtils.getInstance()!!.putString("token", user.token)
        Config.setNewUser(!shopped)
        NoDoubleClickUtils.initLastClickTime()
        return user
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The next activity the app started, awaited. */
    fun awaitStarted(what: Class<out Activity>): Intent {
        var started: Intent? = null
        await("${what.simpleName} to start") {
            started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            started != null
        }
        assertEquals(what.name, started!!.component!!.className)
        return started!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun awaitToast(text: String) = await("toast $text") { toast() == text }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Lays the list out tall enough for every row, as scrolling to its end would. */
    fun layout(list: RecyclerView) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
    }

    fun awaitRows(list: RecyclerView, count: Int) = await("$count rows") {
        layout(list)
        list.adapter?.itemCount == count
    }

    fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    fun <T : View> View.all(type: Class<T>): List<T> = if (this is ViewGroup)
        (0 until childCount).flatMap { getChildAt(it).all(type) } + listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))
    else listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))
}
