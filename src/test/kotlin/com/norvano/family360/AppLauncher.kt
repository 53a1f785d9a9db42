/*
 * Runs as a JUnit test under Robolectric to boot the app. It resolves the package's launch intent,
 * builds each activity in turn, follows hand-offs and dumps the resting screen through Screens.
 */
package com.norvano.family360

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app under Robolectric as a launcher would (README: the start command).
 * Starts the manifest's MAIN/LAUNCHER activity, follows each activity it starts while the current one finishes,
 * prints the class and visible texts of the screen it rests on and writes target/screens/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = intent?.component?.className
        // Returns early with a note when the manifest names no launcher or its class is not on the
        // classpath, so the run passes instead of failing.
        if (launcher == null || runCatching { Class.forName(launcher) }.isFailure) {
            println("== the launcher activity ${launcher ?: "(none in the manifest)"} is not built yet")
            return
        }
        var activity: Activity? = null
        var hops = 0
        // At most 10 activities are built. Because hops is incremented inside the condition, a
        // redirect loop ends after ten builds.
        while (intent != null && hops++ < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // Runs posted work so that activities started from handlers are recorded before the
            // check below.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            // Follows the next intent only when the current activity finished itself and the
            // intent names a component. A screen that stays open ends the walk.
            intent = if (next?.component != null && activity.isFinishing) next else null
            println("-> ${cls.simpleName}" + if (intent != null) " (finished, starts ${intent.component!!.shortClassName})" else "")
        }
        val decor = activity!!.window.decorView
        println("== ${activity.javaClass.name}")
        Screens.visibleTexts(decor).forEach { println("  $it") }
        val png = File("target/screens/app.png")
        Screens.capture(activity, png)
        println("screenshot: ${png.absolutePath}")
    }
}
