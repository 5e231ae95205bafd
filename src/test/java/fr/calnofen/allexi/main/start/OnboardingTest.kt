/*
 * Walks the start pages through their buttons, checks the pager's page after each press, and opens
 * the tutorial at the end; a second test declines it. The terms and privacy pages accept only
 * after the web view reports reaching its bottom, which the test triggers by calling the view's
 * over-scroll method through reflection. The helpers act on the resumed fragment's view, so each
 * lookup follows the pager's current page.
 */
package fr.calnofen.allexi.main.start

import android.content.Intent
import android.view.View
import android.widget.TextView

import org.robolectric.RuntimeEnvironment

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.components.ObservableWebview
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.IntroductionActivity

import localserver.LocalServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * Starts and then resets the local server before each test.
     */
    @Before
    fun server() {
        LocalServer.start()
        LocalServer.reset()
    }

    @After
    fun close() = AppStart.closeAll()

    /**
     * The resumed fragment is the page on screen; first() fails if no fragment is resumed.
     */
    private fun StartActivity.page(): View =
        supportFragmentManager.fragments.first { it.isResumed }.requireView()

    /**
     * Clicks the view with id on the shown page, then runs the looper so the pager can move.
     */
    private fun StartActivity.click(id: Int) {
        page().findViewById<View>(id).performClick()
        AppStart.runLooper(300)
    }

    /**
     * onOverScrolled(scrollX, scrollY, clampedX, clampedY) is protected, so it is reached through
     * reflection with isAccessible set. Passing scrollY 900 with clampedY true makes the web view
     * report its bottom.
     */
    private fun StartActivity.reachBottom() {
        val web = page().findViewById<ObservableWebview>(R.id.webview)
        val over = ObservableWebview::class.java.getDeclaredMethod("onOverScrolled",
            Int::class.java, Int::class.java, Boolean::class.java, Boolean::class.java)
        over.isAccessible = true
        over.invoke(web, 0, 900, false, true)
    }

    /**
     * Starting the base activity leads to the start screen; single() fails unless exactly one
     * StartActivity is among the activities launched.
     */
    private fun launchOnboarding(): StartActivity {
        val screens = AppStart.launch(Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java))
        return screens.filterIsInstance<StartActivity>().single()
    }

    @Test
    fun walksTheFivePagesAndOpensTheTutorial() {
        val start = launchOnboarding()
        val pager = start.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.start_viewpager)
        start.click(R.id.info_accept_btn)
        assertEquals(1, pager.currentItem)

        // terms: accept does nothing until the page reports its bottom
        start.click(R.id.accept_btn)
        assertEquals(1, pager.currentItem)
        start.reachBottom()
        start.click(R.id.accept_btn)
        assertEquals(2, pager.currentItem)

        // privacy policy, the same rule
        start.click(R.id.accept_btn)
        assertEquals(2, pager.currentItem)
        start.reachBottom()
        start.click(R.id.accept_btn)
        assertEquals(3, pager.currentItem)

        // Page 3 moves on with one press and needs no scroll to the bottom.
        start.click(R.id.accept_btn)
        assertEquals(4, pager.currentItem)

        // The last page's accept finishes the start screen and starts the tutorial.
        start.click(R.id.info_accept_btn)
        assertTrue(start.isFinishing)
        val tutorial = shadowOf(start).nextStartedActivity
        assertEquals(IntroductionActivity::class.java.name, tutorial.component!!.className)
        val intro = Robolectric.buildActivity(IntroductionActivity::class.java, tutorial).setup().get()
        val titles = ArrayList<String>()
        // The tutorial has three pages. Each pass records the first visible text as the title,
        // then presses "Suivant", or "Terminer" on the last page.
        for (i in 0 until 3) {
            titles.add(AppStart.visibleTexts(intro.window.decorView).first())
            val root = intro.window.decorView
            (findButton(root, "Suivant") ?: findButton(root, "Terminer"))!!.performClick()
            AppStart.runLooper(200)
        }
        assertEquals(listOf(start.getString(R.string.tuto_1_title), start.getString(R.string.tuto_2_title),
            start.getString(R.string.tuto_3_title)), titles)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun decliningTheTutorialFinishesWithoutIt() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Jumps straight to the last page without walking through the earlier ones.
        start.selectIndex(4)
        AppStart.runLooper(300)
        start.click(R.id.info_decline_btn)
        assertTrue(start.isFinishing)
        // Declining starts no other activity.
        assertEquals(null, shadowOf(start).nextStartedActivity)
    }

    /**
     * Searches the views depth first for a clickable TextView whose text equals text exactly.
     * Returns the first match in child order, or null if there is none.
     */
    private fun findButton(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.isClickable) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findButton(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
