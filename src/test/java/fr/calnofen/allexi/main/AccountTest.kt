/*
 * Robolectric test of the account screen reached from settings. A front image is picked from a
 * registered gallery URI, and a back image is written to the file the camera was told to fill. The
 * test then opens the front image in the document viewer, sends a new address with the birth date
 * already known, and deletes the back image after confirmation. chooseInSheet() drives the
 * document actions sheet and returns the intent the chosen action started for a result.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.AppStart

import localserver.LocalServer

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    @After
    fun close() = AppStart.closeAll()

    @Test
    fun addsIdentityDocumentsShowsAndDeletesThemAndSendsTheForm() {
        LocalServer.start()
        val main = AppStart.startAndLogIn()[0] as BaseActivity
        // Closes any popup left by login so the settings tap reaches the screen.
        ShadowDialog.getLatestDialog()?.dismiss()
        main.findViewById<View>(R.id.settings).performClick()
        AppStart.runLooper(1000)
        val app = shadowOf(main.application)
        // Drains the started-activity queue so the next read returns the intent from the infos
        // tap.
        while (app.nextStartedActivity != null) continue
        main.findViewById<View>(R.id.infos).performClick()
        // Starts the intent the infos tap produced; it must give a single AccountActivity.
        val account = AppStart.launch(app.nextStartedActivity).single() as AccountActivity
        assertEquals("12 Rue Saint-Aubin", account.findViewById<EditText>(R.id.address_line_1).text.toString())
        // The seed account opens with its documents already validated.
        assertEquals(account.getString(R.string.validated), account.findViewById<TextView>(R.id.documents_state_txt).text.toString())
        account.findViewById<View>(R.id.documents_layout_layout).performClick()

        // recto from the gallery
        val picture = ByteArrayOutputStream().also {
            // A blue 60x40 JPEG whose bytes serve as both the gallery picture and the camera shot.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val gallery = Uri.parse("content://com.example.gallery/images/7")
        shadowOf(account.contentResolver).registerInputStreamSupplier(gallery) { picture.inputStream() }
        val pick = chooseInSheet(account, R.id.cni_recto_layout, "Choisir une photo")
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, Intent().setData(gallery))
        AppStart.runLooper(300)
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.bitmap_recto).visibility)

        // verso from the camera, written where the app asked
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // A camera activity that answers ACTION_IMAGE_CAPTURE with the default category is
        // registered, so the app finds a handler for its capture intent.
        shadowOf(account.packageManager).addActivityIfNotPresent(camera)
        shadowOf(account.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val capture = chooseInSheet(account, R.id.cni_verso_layout, "Prendre une photo")
        // The capture intent holds the content URI, under the app's FileProvider authority, where
        // the camera must write.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("fr.alloangerstaxi.android.receipt", output.authority)
        // Maps the URI path back to a file by removing "/pictures/", so "/pictures/x.jpg" becomes
        // x.jpg in the external files directory.
        val photo = File(account.getExternalFilesDir(null), output.path!!.removePrefix("/pictures/"))
        photo.writeBytes(picture)
        // The result carries no data, because the picture is read from the output file.
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, null)
        AppStart.runLooper(300)
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.bitmap_verso).visibility)

        // the recto in the document viewer
        val show = chooseInSheet(account, R.id.cni_recto_layout, "Afficher")
        val viewer = AppStart.launch(show).single()
        assertFalse(viewer.isFinishing)
        assertNotNull(viewer.findViewById<ImageView>(R.id.img_doc).drawable)

        // a new address; the birth date already known is sent with it
        account.findViewById<EditText>(R.id.address_line_1).setText("3 Rue Lenepveu")
        account.findViewById<View>(R.id.button_action).performClick()
        AppStart.runLooper(2500)
        // After sending, the documents state turns to pending.
        assertEquals(account.getString(R.string.pending), account.findViewById<TextView>(R.id.documents_state_txt).text.toString())
        val user = cardUser()
        assertEquals("3 Rue Lenepveu", user.getString("addressLine1"))
        // The seed birth date is sent with the new address even though the birth date field was
        // never touched.
        assertEquals("1985-04-12", user.getString("akosCbRequestBirthDate"))
        assertEquals("BUSY", user.getJSONObject("documents").getString("status"))

        // the verso deleted after a confirmation
        chooseInSheet(account, R.id.cni_verso_layout, "Supprimer")
        // Confirms the deletion in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        AppStart.runLooper(100)
        // The back image's file is gone from disk after deletion.
        assertFalse(photo.exists())
        assertEquals("La photo a été supprimée avec succès", account.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }

    /** Opens the actions sheet of a document slot, picks [action], returns the activity it started. */
    private fun chooseInSheet(account: AccountActivity, slot: Int, action: String): Intent {
        account.findViewById<View>(slot).performClick()
        AppStart.runLooper(500)
        val sheet = account.supportFragmentManager.findFragmentByTag("bottomSheetActionsDocument") as DialogFragment
        val items = sheet.requireDialog().findViewById<ListView>(R.id.dialog_listView)
        // Finds the position whose item equals the action label; first() throws if the sheet lacks
        // it.
        val position = (0 until items.count).first { items.getItemAtPosition(it) == action }
        items.performItemClick(items.getChildAt(position), position, position.toLong())
        AppStart.runLooper(300)
        // Actions that start nothing for a result, such as "Supprimer", return an empty Intent, so
        // the caller always gets an Intent.
        val started = shadowOf(account).nextStartedActivityForResult?.intent ?: Intent()
        // Empties the plain started-activity queue so later reads see only newer intents.
        while (shadowOf(account.application).nextStartedActivity != null) continue
        return started
    }

    /** The card user as the server holds it. */
    private fun cardUser() = JSONObject(asSeedUser("POST", "/reservation/ws/akoscbuser/1/browser-info", "{}"))
}
