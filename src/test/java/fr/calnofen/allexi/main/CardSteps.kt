/*
 * Shared steps for the card tests: filling the add-card form through to its result, opening the
 * card order panel, and standing in for the web view's network side. Robolectric's WebView records
 * the URL it is asked to load but fetches nothing. followRedirect therefore fetches that URL
 * itself over plain HTTP and passes the redirect target to the app's WebViewClient. addCard and
 * the order tests use it the same way: start the recorded activity, follow its redirect, then
 * deliver the web activity's result to the activity that started it.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL

/* Steps of the card tests that several of them take. */

/** The web view's part, which Robolectric's doesn't play: loads its page and hands the page's redirect to the app's client. */
fun followRedirect(web: Activity) {
    val view = web.findViewById<WebView>(R.id.webview)
    val page = URL(shadowOf(view).lastLoadedUrl).openConnection() as HttpURLConnection
    // Automatic redirects are turned off so the response keeps its Location header instead of
    // becoming the target page.
    page.instanceFollowRedirects = false
    // Reading the header sends the request. The target is handed to the client just as a page
    // navigation would be.
    shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, page.getHeaderField("Location"))
}

/** The add-card form filled and sent, the pre-authorisation notice accepted, the 3-D Secure page passed. */
fun addCard(add: Activity, number: String, name: String, date: String, cvv: String) {
    // Pairs each field id with its text and sets them all before the button is tapped.
    for ((id, text) in listOf(R.id.card_number to number, R.id.card_name to name, R.id.card_date to date, R.id.card_cvv to cvv)) {
        add.findViewById<TextView>(id).text = text
    }
    add.findViewById<View>(R.id.btnValidate).performClick()
    // Accepts the pre-authorisation notice, the dialog that follows validation.
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
    AppStart.runLooper(2000)
    // The secure page is an activity recorded by the shadow. launch builds it, and single()
    // requires exactly one activity to come out.
    val webIntent = shadowOf(add).nextStartedActivity
    val web = AppStart.launch(webIntent).single()
    followRedirect(web)
    // Delivered for the same intent, so the add screen receives it as the answer to its own
    // request.
    shadowOf(add).receiveResult(webIntent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    AppStart.runLooper(3000)
}

/**
 * From the main screen: departure Maison, the destination [name] from the search's tab [tab], the
 * order panel opened for now (the pick-up point kept), then the in-app card row tapped.
 */
fun openCardOrder(main: BaseActivity, tab: Int = 3, name: String = "Travail") {
    // Sets Maison as the departure, then opens the destination search.
    BookingSteps.pickFavourite(main, R.id.depart, "Maison")
    main.findViewById<View>(R.id.arrivee).performClick()
    AppStart.runLooper(800)
    main.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
    AppStart.runLooper(1500)
    // Finds the destination row by name inside the container and taps its autocomplete area.
    BookingSteps.row(main.findViewById(R.id.container), name).findViewById<View>(R.id.layout_autocomplete).performClick()
    AppStart.runLooper(1500)
    main.findViewById<View>(R.id.button_commander_now).performClick()
    AppStart.runLooper(2000)
    // The ?. calls make this step optional: when no pick-up dialog is shown, nothing is tapped.
    BookingSteps.dialog(main, "dialog_poi")?.findViewById<View>(R.id.current_place)?.performClick()
    main.findViewById<View>(R.id.payment_method_cc).performClick()
    AppStart.runLooper(300)
}
