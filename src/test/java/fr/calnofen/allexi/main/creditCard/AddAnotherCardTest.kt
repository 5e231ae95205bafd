package fr.calnofen.allexi.main.creditCard

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.PHONE_SCREEN

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL

/** H2 for a user who has a card already, then H3: the default card chosen from the main screen's card menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class AddAnotherCardTest {

    @After
    fun close() = AppStart.closeAll()

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun findList(view: View): ListView? {
        if (view is ListView) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun addsASecondCardThenMakesItTheDefaultFromTheCardMenu() {
        val main = AppStart.startAndLogIn()[0]
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(500)
        main.findViewById<View>(R.id.credit_card).performClick()
        val cards = AppStart.launch(shadowOf(main).nextStartedActivity).single()
        cards.findViewById<View>(R.id.fab).performClick()
        val add = AppStart.launch(shadowOf(cards).nextStartedActivity).single()
        add.findViewById<TextView>(R.id.card_number).text = "5555555555554444"
        assertEquals("5555 5555 5555 4444", add.findViewById<TextView>(R.id.card_number).text.toString())
        add.findViewById<TextView>(R.id.card_name).text = "Pro"
        add.findViewById<TextView>(R.id.card_date).text = "1129"
        add.findViewById<TextView>(R.id.card_cvv).text = "123"
        add.findViewById<View>(R.id.btnValidate).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(2000)

        // the 3-D Secure page, in the web view: its redirect to the agreed address closes it
        val webIntent = shadowOf(add).nextStartedActivity
        val web = AppStart.launch(webIntent).single()
        val view = web.findViewById<WebView>(R.id.webview)
        val page = URL(shadowOf(view).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, page.getHeaderField("Location"))
        shadowOf(add).receiveResult(webIntent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        AppStart.runLooper(3000)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.card_confirmed).visibility)
        assertTrue(AppStart.visibleTexts(cards.window.decorView).containsAll(listOf("Visa perso", "4242", "Pro", "4444")))
        add.findViewById<View>(R.id.btn_ok).performClick()
        cards.finish()
        main.findViewById<View>(R.id.command).performClick()
        AppStart.runLooper(500)

        // the main screen: departure from the favourites, order now, then the card menu
        main.findViewById<View>(R.id.depart).performClick()
        AppStart.runLooper(1000)
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        AppStart.runLooper(1000)
        var row = find(main.window.decorView, "Maison")
        while (row!!.id != R.id.layout_autocomplete) row = row.parent as View
        row.performClick()
        AppStart.runLooper(1500)
        main.findViewById<View>(R.id.button_commander_now).performClick()
        AppStart.runLooper(1500)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.current_place).performClick()
        main.findViewById<View>(R.id.payment_method_cc).performClick()
        AppStart.runLooper(300)
        val menu = findList(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        assertEquals(listOf("Visa perso 12/30", "Pro 11/29"), (0 until menu.adapter.count).map { menu.adapter.getItem(it).toString() })
        menu.performItemClick(menu.getChildAt(1), 1, menu.adapter.getItemId(1))
        AppStart.runLooper(1500)
        assertEquals("Pro 11/29\n4444", main.findViewById<TextView>(R.id.header_payment_text).text.toString())
    }
}
