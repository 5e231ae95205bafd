/*
 * Robolectric tests of AccountActivity launched directly, with login preferences written by hand.
 * Before each test the local server is started and reset, because the tests change the seed card
 * user. The tests cover hidden sections for a user without in-app cards, empty-field markers, and
 * the passport and identity-card uploads. fill() and addFromGallery() drive the form's widgets,
 * the date picker and the document actions sheet, and cardUser() reads back what the server
 * stored.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.ByteArrayOutputStream

/** The account form of a logged-in user, opened on its own: what it shows, checks and sends. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountRulesTest {

    /**
     * Resets the server's data so each test starts from the same seed card user.
     */
    @Before
    fun server() {
        LocalServer.start()
        LocalServer.reset()
    }

    @Test
    fun aUserWithoutInAppCardsSeesNeitherAddressNorDocuments() {
        val account = open(cardUser = false)
        // With isAkosCbUser false, both the address block and the documents block are GONE.
        assertEquals(View.GONE, account.findViewById<View>(R.id.address_float_label).visibility)
        assertEquals(View.GONE, account.findViewById<View>(R.id.documents_layout_layout).visibility)
    }

    @Test
    fun emptyFieldsAreMarkedAndNothingIsSent() {
        val account = open(cardUser = true)
        account.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(500)
        for (field in listOf(R.id.address_line_1, R.id.zip, R.id.city, R.id.birth_date)) {
            // compoundDrawables[2] is the right-hand drawable, which must be set on every empty
            // required field as its marker.
            assertNotNull(account.findViewById<EditText>(field).compoundDrawables[2])
        }
        assertTrue(account.findViewById<View>(R.id.button_action).isEnabled)
        // The server still has the seed address, which shows that nothing was sent.
        assertEquals("12 Rue Saint-Aubin", cardUser().getString("addressLine1"))
    }

    @Test
    fun aPassportAndThePickedBirthDateAreSent() {
        val account = fill(open(cardUser = true))
        account.findViewById<View>(R.id.passport).performClick()
        addFromGallery(account, R.id.passport_layout)
        account.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(2000)
        val user = cardUser()
        // The picker was set to month 5, which is June because DatePicker months count from zero,
        // so the server gets "1990-06-15".
        assertEquals("1990-06-15", user.getString("akosCbRequestBirthDate"))
        assertEquals("BUSY", user.getJSONObject("documents").getString("status"))
    }

    @Test
    fun oneSideOfTheIdentityCardIsRefused() {
        val account = fill(open(cardUser = true))
        addFromGallery(account, R.id.cni_recto_layout)
        account.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(300)
        // Sending with only the front of the identity card shows this snackbar.
        assertEquals("Document pas trouvé", account.findViewById<TextView>(R.id.snackbar_text).text.toString())
        // The document status stays at its seed value ACCEPTED instead of becoming BUSY.
        assertEquals("ACCEPTED", cardUser().getJSONObject("documents").getString("status"))
    }

    private fun open(cardUser: Boolean): AccountActivity {
        // commit() writes synchronously, so the preferences are in place before the activity reads
        // them during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("email", "test@example.com").putString("password", "Test1234").putString("sso_type", "0")
            .putInt("usr_id", 1).putBoolean("isAkosCbUser", cardUser).commit()
        // setup() takes the activity through create, start, post-create and resume.
        return Robolectric.buildActivity(AccountActivity::class.java).setup().get()
    }

    /** The address typed and the birth date picked (15 June 1990). */
    private fun fill(account: AccountActivity): AccountActivity {
        account.findViewById<EditText>(R.id.address_line_1).setText("3 Rue Lenepveu")
        account.findViewById<EditText>(R.id.zip).setText("49100")
        account.findViewById<EditText>(R.id.city).setText("Angers")
        account.findViewById<View>(R.id.birth_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Month 5 is June (months count from zero), giving 15 June 1990.
        picker.updateDate(1990, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runLooper(200)
        // Opens the documents section so the document slots can be clicked.
        account.findViewById<View>(R.id.documents_layout_layout).performClick()
        return account
    }

    /** A picture of the gallery put in a document slot, through the slot's actions sheet. */
    private fun addFromGallery(account: AccountActivity, slot: Int) {
        val gallery = Uri.parse("content://com.example.gallery/images/1")
        // A 60x40 bitmap compressed to JPEG gives the app a decodable picture.
        val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The supplier builds a new stream on each open, so the app can read the picture more than
        // once.
        shadowOf(account.contentResolver).registerInputStreamSupplier(gallery) { picture.toByteArray().inputStream() }
        account.findViewById<View>(slot).performClick()
        AppStart.runLooper(300)
        val sheet = account.supportFragmentManager.findFragmentByTag("bottomSheetActionsDocument") as DialogFragment
        // Taps the first item of the actions sheet, which this helper treats as the gallery
        // choice.
        sheet.requireDialog().findViewById<ListView>(R.id.dialog_listView).performItemClick(null, 0, 0)
        // Returns the gallery URI as the result of the pick intent the activity started for a
        // result, which is how a real gallery answers.
        shadowOf(account).receiveResult(shadowOf(account).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gallery))
        AppStart.runLooper(300)
    }

    /** The card user as the server holds it. */
    private fun cardUser() = JSONObject(asSeedUser("POST", "/reservation/ws/akoscbuser/1/browser-info", "{}"))
}
