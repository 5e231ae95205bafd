/*
 * Drives the app in Robolectric as a smoke run. A JUnit entry point and companion helpers launch
 * activities in a chain, step the main looper in real time, close finished activities and read the
 * texts on screen. The companion keeps one stack of ActivityControllers, shared by launch,
 * runLooper, closeFinished, startAndLogIn and closeAll. Activities from one launch therefore stay
 * open for the next until closeAll clears them.
 */
package fr.calnofen.allexi

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.start.StartActivity

import localserver.LocalServer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's start in its host here: starts the server replacement, launches the launcher activity
 * (BaseActivity, with MainApplication) in Robolectric, opens each activity it starts as the system
 * would, lets the main looper run, and prints what the screen shows (and a PNG of it in target/).
 * Not a test (surefire's default names leave it out): `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        LocalServer.start()
        // launch follows every activity started along the way, so screens holds the whole chain
        // from the launcher, bottom to top.
        val screens = launch(Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        for (activity in screens) {
            println("== ${activity.javaClass.simpleName}")
            visibleTexts(activity.window.decorView).forEach { println("  $it") }
        }
        val top = screens.last().window.decorView
        // A decor view that was never laid out has size 0, and createBitmap needs at least 1 by 1.
        val bitmap = Bitmap.createBitmap(top.width.coerceAtLeast(1), top.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        top.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/screen.png")
    }

    companion object {
        /** Runs the main looper, with the clock, for about [millis] of real time (network answers come from other threads). */
        fun runLooper(millis: Long = 1500) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                // Each 50 ms step advances the paused looper clock and runs whatever is due;
                // closeFinished then pops any activity finished during the step, and the short
                // sleep gives other threads time to post.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
                closeFinished()
                Thread.sleep(10)
            }
        }

        /** Closes the finished activities on top, then resumes the one beneath them, as the system does. */
        private fun closeFinished() {
            // Nothing happens unless the top activity is finishing, so the one beneath is resumed
            // only after something above it has closed.
            if (controllers.lastOrNull()?.get()?.isFinishing != true) return
            // Each removed controller goes through pause, stop and destroy, the order the
            // lifecycle requires.
            while (controllers.lastOrNull()?.get()?.isFinishing == true) controllers.removeAt(controllers.lastIndex).pause().stop().destroy()
            controllers.lastOrNull()?.resume()
        }

        private val controllers = ArrayList<ActivityController<out Activity>>()

        /** Creates the content providers of the manifest, as the system does when the app's process starts. */
        private fun createProviders() {
            val app = RuntimeEnvironment.getApplication()
            // GET_PROVIDERS lists the manifest's providers, and each one is created with its
            // ProviderInfo so that its authority is registered.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
            }
        }

        /**
         * Launches [intent]'s activity, then each activity it starts in turn, over the activity on top
         * (paused, resumed when the ones over it finish); returns them, bottom to top.
         */
        fun launch(intent: Intent): List<Activity> {
            // Providers are created only when no activity is open yet, so a chain of launches
            // creates them once.
            if (controllers.isEmpty()) createProviders()
            val shown = ArrayList<Activity>()
            var next: Intent? = intent
            // The cap of 8 activities ends a chain in which activities keep starting one another.
            while (next != null && shown.size < 8) {
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                closeFinished()
                controllers.lastOrNull()?.pause() // the activity beneath is paused while the new one is on top
                val controller = Robolectric.buildActivity(cls, next).setup()
                controllers.add(controller)
                shown.add(controller.get())
                runLooper()
                // The first started intent found among all shown activities, older ones included,
                // becomes the next to open, and null ends the loop; nextStartedActivity also
                // consumes the intent it returns, so the same start is never opened twice.
                next = shown.mapNotNull { shadowOf(it).nextStartedActivity }.firstOrNull()
            }
            return shown
        }

        /**
         * The app's start for a user who logs in: launches BaseActivity with the server
         * replacement, leaves the onboarding, opens the login screen from the main screen's login
         * button, types [email] and [password] and sends them; returns the activities, bottom to top.
         */
        fun startAndLogIn(email: String = "test@example.com", password: String = "Test1234"): List<Activity> {
            LocalServer.start()
            val screens = ArrayList(launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java)))
            // A finished StartActivity is removed by closeFinished on the next launch, leaving the
            // main screen on top at index 0.
            screens.filterIsInstance<StartActivity>().forEach { it.finish() }
            screens[0].findViewById<View>(R.id.login).performClick()
            // The intent the login button started is read from the main screen and launched on top
            // of the stack.
            screens.addAll(launch(shadowOf(screens[0]).nextStartedActivity))
            val login = screens.last()
            login.findViewById<TextView>(R.id.mail).text = email
            login.findViewById<TextView>(R.id.password).text = password
            login.findViewById<View>(R.id.button_action).performClick()
            // The longer run gives the login request time to be answered and handled.
            runLooper(2000)
            return screens
        }

        /**
         * Lets the main looper run a last time, then closes the launched activities, top first, as
         * leaving the app does; what reaches the looper after that waits for the next launch.
         */
        fun closeAll() {
            runLooper(100)
            // runCatching lets every controller be closed even when one of them fails during its
            // lifecycle.
            controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
            controllers.clear()
        }

        /** The texts of the visible views under [view], in layout order. */
        fun visibleTexts(view: View): List<String> {
            if (view.visibility != View.VISIBLE) return emptyList()
            val texts = ArrayList<String>()
            // Only TextViews with non-blank text count, and a view that is not visible hides its
            // whole subtree.
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(visibleTexts(view.getChildAt(i)))
            return texts
        }
    }
}
