// The README's start command (not a test): starts the backend stand-in on 127.0.0.1, points the app
// at it with groupbuy.server, launches the launcher activity under Robolectric and prints the screen
// it reached. Run it with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package com.telriro.groupbuy.backend

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        ShopBackend().start().use { shop ->
            System.setProperty("groupbuy.server", shop.url)
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java), launcher).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val started: Intent? = shadowOf(app).nextStartedActivity
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            println("Started ${activity.javaClass.simpleName} with the shop backend at ${shop.url}")
            println("Reached screen: " + when {
                dialog != null -> "${activity.javaClass.simpleName} showing ${dialog.javaClass.simpleName}"
                started != null -> started.component!!.shortClassName
                else -> activity.javaClass.simpleName
            })
        }
    }
}
