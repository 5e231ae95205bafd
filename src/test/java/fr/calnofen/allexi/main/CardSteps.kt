package fr.calnofen.allexi.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL

/* Steps of the card tests that several of them take. */

private fun findView(view: View, test: (View) -> Boolean): View? {
    if (view.visibility != View.VISIBLE) return null
    if (test(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), test)?.let { return it }
    return null
}

/** The web view's part, which Robolectric's doesn't play: loads its page and hands the page's redirect to the app's client. */
fun followRedirect(web: Activity) {
    val view = web.findViewById<WebView>(R.id.webview)
    val page = URL(shadowOf(view).lastLoadedUrl).openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, page.getHeaderField("Location"))
}

/** The add-card form filled and sent, the pre-authorisation notice accepted, the 3-D Secure page passed. */
fun addCard(add: Activity, number: String, name: String, date: String, cvv: String) {
    for ((id, text) in listOf(R.id.card_number to number, R.id.card_name to name, R.id.card_date to date, R.id.card_cvv to cvv)) {
        add.findViewById<TextView>(id).text = text
    }
    add.findViewById<View>(R.id.btnValidate).performClick()
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
    AppStart.runLooper(2000)
    val webIntent = shadowOf(add).nextStartedActivity
    val web = AppStart.launch(webIntent).single()
    followRedirect(web)
    shadowOf(add).receiveResult(webIntent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    AppStart.runLooper(3000)
}

/** The search opened from the search bar's [bar], its tab [tab], the row named [name] picked. */
fun pickFromSearch(main: Activity, bar: Int, tab: Int, name: String) {
    main.findViewById<View>(bar).performClick()
    AppStart.runLooper(1000)
    main.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
    AppStart.runLooper(1500)
    var row = findView(main.window.decorView) { it is TextView && it.text.toString() == name }
    while (row!!.id != R.id.layout_autocomplete) row = row.parent as View
    row.performClick()
    AppStart.runLooper(1500)
}

/** Order now from the departure chosen (the precise pick-up left as it is), then the in-app card row tapped: its card menu. */
fun orderNowCardMenu(main: Activity): ListView {
    main.findViewById<View>(R.id.button_commander_now).performClick()
    AppStart.runLooper(1500)
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.current_place).performClick()
    main.findViewById<View>(R.id.payment_method_cc).performClick()
    AppStart.runLooper(300)
    return findView(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
}
