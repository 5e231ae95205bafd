package fr.calnofen.allexi.main

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.tabs.TabLayout

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart
import fr.calnofen.allexi.main.tripFragment.TripDoneFragment
import fr.calnofen.allexi.main.tripFragment.TripFragment

import localserver.LocalServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun aReservationIsOfferedToTheCalendarUpToTheGoogleAccount() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        ShadowDialog.getLatestDialog()?.dismiss()
        // the phone has a Google account, and the accounts permission was granted at the onboarding
        shadowOf(AccountManager.get(main)).addAccount(Account("jean.dupont@example.com", "com.google"))
        shadowOf(main.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)

        // a past trip reserved again for later
        main.findViewById<View>(R.id.trip).performClick()
        AppStart.runLooper(1500)
        TripFragment.getInstance().requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        AppStart.runLooper(2000)
        val list = TripDoneFragment.getInstance().requireView().findViewById<RecyclerView>(R.id.coming_trip_recyclerview)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.replay).performClick()
        AppStart.runLooper(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_order_later).performClick()
        AppStart.runLooper(1500)
        (main.supportFragmentManager.findFragmentByTag("DateSelectDialog") as DialogFragment).requireDialog()
            .findViewById<View>(R.id.btn_left).performClick()
        main.findViewById<View>(R.id.order_layout).performClick()
        AppStart.runLooper(3000)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)

        // the one-time prompt, then the Google account to write into; the event itself needs the
        // account's authorisation by Google Play services, absent here
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(AppStart.visibleTexts(prompt.window!!.decorView).contains(main.getString(R.string.layout_calendar_question)))
        prompt.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)
        assertEquals(1, BaseActivity.mPreferences.getInt("calendar_publish", -1))
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(1002, picker.requestCode)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jean.dupont@example.com"))
        AppStart.runLooper(2000)
        assertEquals("jean.dupont@example.com", BaseActivity.mPreferences.getString("accountName", null))

        // the settings show the calendar switch on
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(1000)
        assertTrue(main.findViewById<MaterialSwitch>(R.id.switch_calendar).isChecked)
    }
}
