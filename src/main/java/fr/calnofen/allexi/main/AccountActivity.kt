/*
 * Runs the account settings screen. It fills name, email and phone from the default
 * SharedPreferences. When the "isAkosCbUser" flag is set, it also restores address, birth date,
 * country, nationality and identity-document status from a Gson-encoded AkoscbUser. Submitting
 * validates the form, then sends one multipart upload with the address fields, the selected
 * country and nationality numbers, the birth date and the files of the checked identity document
 * type. Document images live in the shared Variables.AKOSCB.DOCUMENTS slots: tapping a slot
 * records lastSelectedDocument and opens a bottom sheet, and the three result launchers use that
 * field to route each image to its slot before updateImages refreshes the previews; onDestroy
 * resets every slot.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.ActivitySettingsAccountBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.CountriesAccountAdapter
import fr.calnofen.allexi.components.BottomSheetActionsDocument
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.CountriesModel
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.CountriesUtils
import fr.calnofen.allexi.utils.ExternalStorageUtil
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.snack
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Locale

class AccountActivity : AppCompatActivity() {

    /**
     * Lazy, so the helper is only built on first use inside onCreate.
     */
    private val countriesUtil by lazy { CountriesUtils() }
    /**
     * Deferred because the activity has no base context while its fields are initialised; first
     * use happens in onCreate, after the context is attached.
     */
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    /**
     * Assigned in onCreate; every listener and result callback below reads it, so none of them may
     * run before onCreate.
     */
    lateinit var binding: ActivitySettingsAccountBinding

    /**
     * Both lists are indexed by spinner position in getCountry/getNationality, so each must stay
     * the exact list its adapter was built from.
     */
    private var mCountriesList: List<CountriesModel>? = null
    private var mNationalitiesList: List<CountriesModel>? = null

    /**
     * Null until a date is picked; it then points at the same Calendar object the picker mutates,
     * not a copy, so later picks change it too.
     */
    private var birthDate: Calendar? = null

    /**
     * Mirrors whether documentsLayout is shown; it starts false to match the collapsed icon state
     * set in onCreate.
     */
    private var documentsOpen = false

    /**
     * Kept only so onPause can dismiss whichever sheet was shown last; each document tap replaces
     * it.
     */
    private var bottomSheetActionsDocument: BottomSheetActionsDocument? = null

    /**
     * Identifies which of the three shared document slots a pick, capture or preview result
     * belongs to.
     */
    enum class DocumentType {
        CNI_RECTO, CNI_VERSO, PASSPORT
    }

    /**
     * Set before the bottom sheet opens and read by every launcher callback; while it is null,
     * results are not stored in any slot.
     */
    private var lastSelectedDocument: DocumentType? = null

    companion object {
        private const val TAG = "AccountActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsAccountBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        // Cast to a nullable ViewGroup; snack messages below are sent through it with ?., so they
        // are skipped if the content view is missing.
        val contentRoot = window.decorView.findViewById(android.R.id.content) as ViewGroup?

        binding.apply {
            // Missing preferences fall back to "", so an empty profile still formats without null
            // text.
            name.setText(
                getString(
                    R.string.full_name,
                    prefs.getString("firstname", ""), prefs.getString("lastname", "")
                ),
                TextView.BufferType.NORMAL
            )

            email.setText(prefs.getString("email", ""), TextView.BufferType.NORMAL)

            phone.setText(
                getString(
                    R.string.full_mobile,
                    prefs.getString("country", ""), prefs.getString("mobile", "")
                ),
                TextView.BufferType.NORMAL
            )

            // Default selection follows the device locale's country; the AkosCB block below may
            // override it with the stored value.
            mCountriesList = countriesUtil.getCountries()
            val mCountriesAdapter = CountriesAccountAdapter(this@AccountActivity, mCountriesList)
            countries.adapter = mCountriesAdapter
            countries.setSelection(
                countriesUtil.getCountryPosition(
                    mCountriesList,
                    Locale.getDefault().country
                )
            )

            // A second, separate list instance feeds the nationality spinner, so its adapter and
            // index lookups never share state with the country spinner.
            mNationalitiesList = countriesUtil.getCountries()
            val mNationalitiesAdapter =
                CountriesAccountAdapter(this@AccountActivity, mNationalitiesList)
            nationality.adapter = mNationalitiesAdapter
            nationality.setSelection(
                countriesUtil.getCountryPosition(
                    mNationalitiesList,
                    Locale.getDefault().country
                )
            )

            // This one Calendar is shared by the picker and the upload. The date sent at submit is
            // the last date picked on this screen, else the stored birth date, else the current
            // date. The picker also reopens on that same date.
            val calendar = Calendar.getInstance()

            // Mettre à jour les infos AkosCB si on est connecté avec ce compte
            if (prefs.getBoolean("isAkosCbUser", false)) {

                // These AkosCB-only fields are hidden in the else branch; both branches must stay
                // in step when a field is added.
                birthDateFloatLabel.visibility = View.VISIBLE
                titleAddress.visibility = View.VISIBLE
                addressLine1FloatLabel.visibility = View.VISIBLE
                addressLine2FloatLabel.visibility = View.VISIBLE
                addressFloatLabel.visibility = View.VISIBLE
                layoutFlags.visibility = View.VISIBLE

                // With no stored JSON the fields stay unfilled and the shared calendar keeps the
                // current time.
                val akosCbUserStr = prefs.getString("akoscb_user", null)

                if (akosCbUserStr != null) {
                    // Any failure while parsing or filling stops at that point: fields set earlier
                    // keep their values, later ones stay unset, and only a log line is written.
                    try {
                        val akosCbUser = Gson().fromJson(akosCbUserStr, AkoscbUser::class.java)

                        addressLine1.setText(akosCbUser.addressLine1, TextView.BufferType.EDITABLE)
                        addressLine2.setText(akosCbUser.addressLine2, TextView.BufferType.EDITABLE)
                        zip.setText(akosCbUser.zip, TextView.BufferType.EDITABLE)
                        city.setText(akosCbUser.city, TextView.BufferType.EDITABLE)
                        // The displayed text comes from akosCbRequestBirthDate while the calendar
                        // comes from birthDate, so the two only agree if the stored user keeps
                        // them consistent.
                        birthDate.setText(
                            akosCbUser.akosCbRequestBirthDate,
                            TextView.BufferType.NORMAL
                        )
                        // Loading the stored millis here is what makes an untouched form resend
                        // the stored date instead of today.
                        akosCbUser.birthDate?.let { calendar.timeInMillis = it }

                        // Logged to help trace which stored value drove the country selection
                        // below.
                        val loadedCountryNumber = akosCbUser.country
                        Utils.loge(TAG, "CountryVal = $loadedCountryNumber")

                        // The stored value is uppercased with a fixed locale, so "fr" becomes "FR"
                        // on every device, including those whose default locale maps letter case
                        // differently; a null or empty value falls back to the device locale's
                        // country.
                        countries.setSelection(
                            countriesUtil.getCountryPosition(
                                mCountriesList,
                                if (!loadedCountryNumber.isNullOrEmpty())
                                    loadedCountryNumber.uppercase(
                                        Locale.FRENCH
                                    ) else Locale.getDefault().country
                            )
                        )

                        // Same lookup rule as the country spinner, applied to the nationality
                        // list.
                        val loadedNationalityNumber = akosCbUser.nationality
                        nationality.setSelection(
                            countriesUtil.getCountryPosition(
                                mNationalitiesList,
                                if (!loadedNationalityNumber.isNullOrEmpty())
                                    loadedNationalityNumber.uppercase(
                                        Locale.FRENCH
                                    ) else Locale.getDefault().country
                            )
                        )

                        val documentsObj = akosCbUser.documents
                        // A null documents object or any status other than the three strings
                        // listed here falls to the red "unknown" state.
                        when (documentsObj?.status) {
                            "ACCEPTED" -> {
                                documentsStateIcon.setImageResource(R.drawable.ic_check)
                                documentsStateTxt.setText(getString(R.string.validated))
                                documentStateLayout.setBackgroundResource(R.drawable.square_rounded_green)
                            }
                            "BUSY" -> {
                                documentsStateIcon.setImageResource(R.drawable.ic_access_time)
                                documentsStateTxt.setText(getString(R.string.pending))
                                documentStateLayout.setBackgroundResource(R.drawable.square_rounded_orange)
                            }
                            "REFUSED" -> {
                                documentsStateIcon.setImageResource(R.drawable.ic_error)
                                documentsStateTxt.setText(getString(R.string.refused))
                                documentStateLayout.setBackgroundResource(R.drawable.square_rounded_red)
                            }
                            else -> {
                                documentsStateIcon.setImageResource(R.drawable.ic_error)
                                documentsStateTxt.setText(getString(R.string.unknown))
                                documentStateLayout.setBackgroundResource(R.drawable.square_rounded_red)
                            }
                        }

                        // RAISON DU REFUS ( AKOSCB )
                        val refusedReasonCode = documentsObj?.refusedReason
                        // The refusal area is hidden only when both the reason code and the
                        // message are blank; either one alone makes it visible.
                        val refusedMessageText = documentsObj?.refusedMessage
                        if (refusedMessageText.isNullOrBlank() && refusedReasonCode.isNullOrBlank()) {
                            refusedLayout.visibility = View.GONE
                            divider.visibility = View.GONE
                        } else {
                            // Il y a une raison au blocage
                            refusedLayout.visibility = View.VISIBLE
                            divider.visibility = View.VISIBLE

                            // A code that translateError cannot map, or a missing code, shows the
                            // fixed fallback text instead.
                            refusedReason.text =
                                AkosCbRequest.translateError(refusedReasonCode) ?: "Erreur inconnue"
                            refusedMessage.setText(refusedMessageText)
                        }

                    } catch (e: Exception) {
                        // Only logged; the user sees no message and the form keeps whatever was
                        // filled before the failure.
                        Utils.loge(
                            TAG,
                            "Une erreur est survenue lors du traitement de l'utilisateur AkosCB"
                        )
                    }
                }
            } else {
                // Non-AkosCB accounts also lose the documents header and panel, so the
                // expand/collapse toggle below has nothing visible to act on.
                birthDateFloatLabel.visibility = View.GONE
                documentsLayoutLayout.visibility = View.GONE
                documentsLayout.visibility = View.GONE
                titleAddress.visibility = View.GONE
                addressLine1FloatLabel.visibility = View.GONE
                addressLine2FloatLabel.visibility = View.GONE
                addressFloatLabel.visibility = View.GONE
                layoutFlags.visibility = View.GONE
            }

            // Each watcher is built with no left drawable, the default of loginTextWatcher.
            addressLine1.addTextChangedListener(loginTextWatcher(addressLine1))
            zip.addTextChangedListener(loginTextWatcher(zip))
            city.addTextChangedListener(loginTextWatcher(city))
            // Inside binding.apply the bare name birthDate resolves to the view, not to the
            // Calendar field; the qualified form makes that explicit.
            this@AccountActivity.binding.birthDate.addTextChangedListener(loginTextWatcher(birthDate))

            // These listeners clear a field when its right-hand drawable is tapped; see
            // myAccountTouchListener.
            addressLine1.setOnTouchListener(myAccountTouchListener(addressLine1))
            zip.setOnTouchListener(myAccountTouchListener(zip))
            city.setOnTouchListener(myAccountTouchListener(city))
            this@AccountActivity.binding.birthDate.setOnTouchListener(
                myAccountTouchListener(this@AccountActivity.binding.birthDate)
            )

            // DatePicker months are 0-based like Calendar.MONTH, so picking 5 March arrives as
            // month 2 and is stored unchanged.
            val dateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    try {
                        calendar[Calendar.YEAR] = year
                        calendar[Calendar.MONTH] = month
                        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                        // The text is formatted from the calendar, so the field and the value sent
                        // at submit come from the same source after a pick.
                        this@AccountActivity.binding.birthDate.setText(
                            Utils.calendarToRealStrDate(
                                calendar
                            )
                        )
                        // Qualified because inside apply the bare name birthDate would refer to
                        // the view.
                        this@AccountActivity.birthDate = calendar
                    } catch (e: Exception) {
                        // A formatting failure leaves the calendar already updated but the text
                        // unchanged; the user is told through a toast.
                        Utils.loge(
                            TAG,
                            "Une erreur est surevenue lors de la conversion de la date sélectionnée"
                        )
                        Toast.makeText(
                            applicationContext,
                            "Une erreur est survenue lors du traitement de la date.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            // The picker reopens on the calendar's current fields, so a second opening starts from
            // the last chosen day.
            this@AccountActivity.binding.birthDate.setOnClickListener {
                DatePickerDialog(
                    this@AccountActivity, dateSetListener,
                    calendar[Calendar.YEAR], calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
                ).show()
            }

            // Leaves without sending anything; already selected document files remain in the
            // shared slots until onDestroy resets them.
            buttonCancel.setOnClickListener { finish() }

            // Validation runs first, so no request or progress state exists for an incomplete
            // form.
            buttonAction.setOnClickListener {
                if (!isValid()) return@setOnClickListener

                try {
                    // A missing id (the -1 default) stops the submit with only a log entry and no
                    // change to the UI.
                    val usrId = prefs.getInt("usr_id", -1)
                    if (usrId == -1) {
                        Utils.loge(TAG, "Erreur lors de la mise à jour du profil")
                        return@setOnClickListener
                    }

                    // Disables the button so a second tap cannot start a parallel upload; this
                    // handler re-enables it only in the catch below.
                    setProgress(true)

                    // The path is AKOSCB_USER, then "/" plus the id, then AKOSCB_UPDATE; for id 42
                    // it reads "<user endpoint>/42<update endpoint>". The body carries the address
                    // fields, the country and nationality numbers and the calendar-derived birth
                    // date.
                    val request = Network.Builder
                        .upload(URL.AKOSCB_USER.endpoint + "/$usrId" + URL.AKOSCB_UPDATE.endpoint)
                        .setTag(UrlTag.AKOSCB_UPDATE)
                        .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                        .setContentType("multipart/form-data")
                        .addMultipartParameter("addressLine1", addressLine1.text.toString())
                        .addMultipartParameter("addressLine2", addressLine2.text.toString())
                        .addMultipartParameter("zip", zip.text.toString())
                        .addMultipartParameter("city", city.text.toString())
                        .addMultipartParameter("country", getCountry()?.number)
                        .addMultipartParameter("nationality", getNationality()?.number)
                        .addMultipartParameter(
                            "birthDate",
                            Utils.calendarToAkosCBRequest(calendar)
                        )

                    // Only files for the checked identity type are attached, and each empty slot
                    // is skipped; with neither radio button checked the upload carries no file.
                    when (selectIdentityLayout.checkedRadioButtonId) {
                        R.id.cni -> {
                            Utils.loge(TAG, "cni checked")

                            // Recto and verso are attached independently, so a single CNI side can
                            // be sent alone.
                            Variables.AKOSCB.DOCUMENTS.cniRecto.file?.let {
                                request.addMultipartFile("cniRecto", it)
                            }

                            Variables.AKOSCB.DOCUMENTS.cniVerso.file?.let {
                                request.addMultipartFile("cniVerso", it)
                            }
                        }

                        R.id.passport -> {
                            Utils.loge(TAG, "passport checked")

                            // Sent under the form field name "passport", whatever the Kotlin slot
                            // is called.
                            Variables.AKOSCB.DOCUMENTS.passeport.file?.let {
                                request.addMultipartFile("passport", it)
                            }
                        }
                    }

                    // The first progress callback switches the bar to determinate mode.
                    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                    // 100*512/2048 = 25, whereas 512/2048*100 would give 0.
                    Network.request(request)
                        .setUploadProgressListener { bytesUploaded, totalBytes ->
                            if (progressAkoscbuser.isIndeterminate)
                                progressAkoscbuser.isIndeterminate = false

                            progressAkoscbuser.progress =
                                (100 * bytesUploaded / totalBytes).toInt()
                        }
                        .getAsOkHttpResponse(
                            AkosCbUpdateResponseListener(
                                this@AccountActivity,
                                calendar,
                                contentRoot
                            )
                        )
                } catch (e: Exception) {
                    // Only exceptions raised while building or starting the request land here;
                    // they restore the button and show a snack.
                    setProgress(false)
                    Utils.loge(TAG, "Erreur lors de la mise à jour du profil : ${e.message}")
                    contentRoot?.snack("Une erreur est survenue lors de la mise à jour de votre compte")
                }
            }

            // Les 3 zones pour la CNI RECTO/VERSO et pour le passeport et leurs listeners
            cniRectoLayout.setOnClickListener {
                // Recorded before the sheet opens so any image result that follows is stored in
                // the recto slot.
                lastSelectedDocument = DocumentType.CNI_RECTO
                // The sheet receives the shared recto slot object itself, so whatever it records
                // there is what the upload reads.
                bottomSheetActionsDocument = BottomSheetActionsDocument.newInstance(
                    this@AccountActivity,
                    Variables.AKOSCB.DOCUMENTS.cniRecto
                )
                // All three sheets share one tag, and only the newest one is kept for onPause to
                // dismiss.
                bottomSheetActionsDocument?.show(supportFragmentManager, "bottomSheetActionsDocument")
            }

            cniVersoLayout.setOnClickListener {
                // Same flow as recto, routed to the verso slot.
                lastSelectedDocument = DocumentType.CNI_VERSO
                bottomSheetActionsDocument = BottomSheetActionsDocument.newInstance(
                    this@AccountActivity,
                    Variables.AKOSCB.DOCUMENTS.cniVerso
                )
                bottomSheetActionsDocument?.show(supportFragmentManager, "bottomSheetActionsDocument")
            }

            passportLayout.setOnClickListener {
                // Same flow, routed to the passport slot.
                lastSelectedDocument = DocumentType.PASSPORT
                bottomSheetActionsDocument = BottomSheetActionsDocument.newInstance(
                    this@AccountActivity,
                    Variables.AKOSCB.DOCUMENTS.passeport
                )
                bottomSheetActionsDocument?.show(supportFragmentManager, "bottomSheetActionsDocument")
            }

            // Listener on a changé le type de pièce d'identité
            selectIdentityLayout.setOnCheckedChangeListener { _, checked ->
                if (checked == R.id.cni) {
                    // Switching type only changes visibility; files already chosen for the hidden
                    // type stay in their slots, but submit attaches only the checked type.
                    cniRectoLayout.visibility = View.VISIBLE
                    cniVersoLayout.visibility = View.VISIBLE
                    // Cacher passeport
                    passportLayout.visibility = View.GONE
                } else if (checked == R.id.passport) {
                    // Cacher RECTO et VERSO
                    cniRectoLayout.visibility = View.GONE
                    cniVersoLayout.visibility = View.GONE
                    // Shows the passport area for the passport choice; any other checked id leaves
                    // visibility unchanged.
                    passportLayout.visibility = View.VISIBLE
                }
            }

            // Document state layout part
            documentsExpandCollapse.setImageResource(R.drawable.asl_checkable_expandcollapse)
            // A minus sign on a state attribute means "not checked", so the icon starts in the
            // collapsed state.
            documentsExpandCollapse.setImageState(intArrayOf(-android.R.attr.state_checked), true)
            // The panel and the icon state are flipped together, then the flag, so all three stay
            // consistent.
            documentsLayoutLayout.setOnClickListener {
                if (documentsOpen) { // VISIBLE => GONE
                    documentsLayout.visibility = View.GONE
                    documentsExpandCollapse.setImageState(intArrayOf(-android.R.attr.state_checked), true)
                } else { // GONE => VISIBLE
                    documentsLayout.visibility = View.VISIBLE
                    documentsExpandCollapse.setImageState(intArrayOf(android.R.attr.state_checked), true)
                }

                documentsOpen = !documentsOpen
            }
        }
    }

    /**
     * The sheet is dismissed with state loss allowed because the activity may already have saved
     * its state; plain dismissal would then throw. Any remaining error is only logged.
     */
    override fun onPause() {
        super.onPause()
        try {
            bottomSheetActionsDocument?.dismissAllowingStateLoss()
        } catch (e: Exception) {
            Utils.loge(TAG, "Impossible de cacher le bottomsheet actions document")
        }
    }

    /**
     * Clears the process-wide document slots so a later visit starts empty; this also runs when
     * the activity is recreated, so selected documents do not carry over to the new instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        Variables.AKOSCB.DOCUMENTS.cniRecto.reset()
        Variables.AKOSCB.DOCUMENTS.cniVerso.reset()
        Variables.AKOSCB.DOCUMENTS.passeport.reset()
    }

    /**
     * Both branches set indeterminate, so each upload starts indeterminate until its first
     * progress callback. INVISIBLE keeps the bar's space in the layout, so nothing shifts.
     */
    private fun setProgress(isProgress: Boolean) {
        binding.apply {
            if (isProgress) {
                buttonAction.isEnabled = false
                progressAkoscbuser.isIndeterminate = true
                progressAkoscbuser.visibility = View.VISIBLE
            } else {
                buttonAction.isEnabled = true
                progressAkoscbuser.isIndeterminate = true
                progressAkoscbuser.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Index 2 of compoundDrawables is the right drawable. With a view 600 px wide and a 48 px
     * icon, a release at x >= 552 clears the field. Returning false lets the view still handle the
     * event.
     */
    private fun myAccountTouchListener(v: TextView): View.OnTouchListener {
        return View.OnTouchListener { view: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (v.compoundDrawables[2] != null) {
                    // Get the width of the clear icon and check
                    if (event.x >= view.right - view.left - v.compoundDrawables[2].bounds.width()) {
                        onClickClear(view, event)
                    }
                }
            }
            false
        }
    }

    /**
     * The event is changed to CANCEL before the view processes it, so the tap that clears the
     * field does not also count as a click, such as opening the date picker.
     */
    private fun onClickClear(v: View, event: MotionEvent) {
        (v as TextView).text = ""
        event.action = MotionEvent.ACTION_CANCEL
    }

    /**
     * A non-null bitmap shows it in the chosen slot and clears the other document type's previews
     * and slots, because CNI and passport are exclusive. A null bitmap removes only the chosen
     * slot.
     */
    private fun updateImages(imageBitmap: Bitmap?) {
        Utils.logd(TAG, "updateImages")
        when (lastSelectedDocument) {
            DocumentType.CNI_RECTO -> {
                if (imageBitmap != null) {
                    binding.bitmapRecto.setImageBitmap(imageBitmap)
                    binding.btnRecto.visibility = View.GONE
                    binding.bitmapRecto.visibility = View.VISIBLE

                    // Choosing a CNI side clears the passport preview and slot.
                    binding.bitmapPassport.setImageBitmap(null)
                    binding.btnPassport.visibility = View.VISIBLE
                    binding.bitmapPassport.visibility = View.GONE

                    Variables.AKOSCB.DOCUMENTS.passeport.reset()
                } else {
                    // A decode failure or removal brings back the add button for this side.
                    binding.bitmapRecto.setImageBitmap(null)
                    binding.btnRecto.visibility = View.VISIBLE
                    binding.bitmapRecto.visibility = View.GONE

                    Variables.AKOSCB.DOCUMENTS.cniRecto.reset()
                }
            }
            DocumentType.CNI_VERSO -> {
                if (imageBitmap != null) {
                    binding.bitmapVerso.setImageBitmap(imageBitmap)
                    binding.btnVerso.visibility = View.GONE
                    binding.bitmapVerso.visibility = View.VISIBLE

                    binding.bitmapPassport.setImageBitmap(null)
                    binding.btnPassport.visibility = View.VISIBLE
                    binding.bitmapPassport.visibility = View.GONE

                    Variables.AKOSCB.DOCUMENTS.passeport.reset()
                } else {
                    binding.bitmapVerso.setImageBitmap(null)
                    binding.btnVerso.visibility = View.VISIBLE
                    binding.bitmapVerso.visibility = View.GONE

                    Variables.AKOSCB.DOCUMENTS.cniVerso.reset()
                }
            }
            DocumentType.PASSPORT -> {
                if (imageBitmap != null) {
                    // A passport image clears both CNI sides, their previews and their slots.
                    binding.bitmapRecto.setImageBitmap(null)
                    binding.btnRecto.visibility = View.VISIBLE
                    binding.bitmapRecto.visibility = View.GONE

                    binding.bitmapVerso.setImageBitmap(null)
                    binding.btnVerso.visibility = View.VISIBLE
                    binding.bitmapVerso.visibility = View.GONE

                    binding.bitmapPassport.setImageBitmap(imageBitmap)
                    binding.btnPassport.visibility = View.GONE
                    binding.bitmapPassport.visibility = View.VISIBLE

                    Variables.AKOSCB.DOCUMENTS.cniRecto.reset()
                    Variables.AKOSCB.DOCUMENTS.cniVerso.reset()
                } else {
                    binding.bitmapPassport.setImageBitmap(null)
                    binding.btnPassport.visibility = View.VISIBLE
                    binding.bitmapPassport.visibility = View.GONE

                    Variables.AKOSCB.DOCUMENTS.passeport.reset()
                }
            }
            else -> {}
        }
    }

    /**
     * Relies on the list order matching the adapter order; a null list yields null, which is then
     * passed as the country parameter.
     */
    private fun getCountry(): CountriesModel? =
        mCountriesList?.get(binding.countries.selectedItemPosition)

    private fun getNationality(): CountriesModel? =
        mNationalitiesList?.get(binding.nationality.selectedItemPosition)

    /**
     * Every field is checked, rather than stopping at the first error, so all empty fields get the
     * error icon and shake. Focus ends on the last failing one: with zip and city empty, city
     * keeps focus. Only emptiness is tested, so whitespace passes, and null text counts as filled.
     */
    private fun isValid(): Boolean {
        var isValid = true
        if (binding.addressLine1.text?.isEmpty() == true) {
            isValid = false
            setEditTextError(binding.addressLine1)
            binding.addressLine1.startAnimation(Utils.shakeError())
            binding.addressLine1.requestFocus()
        }
        if (binding.zip.text?.isEmpty() == true) {
            isValid = false
            setEditTextError(binding.zip)
            binding.zip.startAnimation(Utils.shakeError())
            binding.zip.requestFocus()
        }
        if (binding.city.text?.isEmpty() == true) {
            isValid = false
            setEditTextError(binding.city)
            binding.city.startAnimation(Utils.shakeError())
            binding.city.requestFocus()
        }

        if (binding.birthDate.text?.isEmpty() == true) {
            isValid = false
            setEditTextError(binding.birthDate)
            binding.birthDate.startAnimation(Utils.shakeError())
            binding.birthDate.requestFocus()
        }
        return isValid
    }

    /**
     * Wraps LoginTextWatcher; the default 0 means no left drawable.
     */
    private fun loginTextWatcher(
        v: TextView,
        drawableLeft: Int = 0
    ): TextWatcher {
        return LoginTextWatcher(v, drawableLeft)
    }

    /**
     * The error icon is set as the right drawable, the one myAccountTouchListener detects, so
     * tapping it clears the field. Non-empty fields are left untouched.
     */
    private fun setEditTextError(
        editText: EditText,
        drawableLeft: Int = 0
    ) {
        if (editText.text.isEmpty()) {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                drawableLeft, 0, R.drawable.ic_error, 0
            )
        }
    }

    /**
     * Acts only on RESULT_OK with a data URI. If decoding fails, the path is still stored, but
     * updateImages then receives null and resets that slot. A path the helper cannot resolve is
     * stored as "".
     */
    var imagePickResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Utils.logd(TAG, "imagePickResultLauncher result")
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.also { intent ->
                    intent.data?.also { uri ->
                        var imageBitmap: Bitmap? = null

                        try {
                            imageBitmap = Utils.decodeBitmap(contentResolver, uri)
                        } catch (e: IOException) {
                            Utils.loge(TAG, "Erreur : impossible de récupérer le bitmap depuis la galerie")
                        }

                        when (lastSelectedDocument) {
                            DocumentType.CNI_RECTO -> {
                                Variables.AKOSCB.DOCUMENTS.cniRecto.absolutePath =
                                    ExternalStorageUtil.getRealPathFromURI(applicationContext, uri) ?: ""
                            }
                            DocumentType.CNI_VERSO -> {
                                Variables.AKOSCB.DOCUMENTS.cniVerso.absolutePath =
                                    ExternalStorageUtil.getRealPathFromURI(applicationContext, uri) ?: ""
                            }
                            DocumentType.PASSPORT -> {
                                Variables.AKOSCB.DOCUMENTS.passeport.absolutePath =
                                    ExternalStorageUtil.getRealPathFromURI(applicationContext, uri) ?: ""
                            }
                            else -> {}
                        }

                        updateImages(imageBitmap)
                    }
                }
            }
        }

    /**
     * On success, the chosen slot saves its picture and its path is decoded for the preview. A
     * null path skips updateImages entirely. A cancelled capture deletes that slot's temporary
     * file.
     */
    var imageCaptureResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Utils.logd(TAG, "imageCaptureResultLauncher result")
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // This reads the activity's own launching intent, not result.data.
                    Utils.loge(TAG, "uri onActivityResult : ${intent.data}")
                    var absolutePath: String? = null
                    var imageBitmap: Bitmap? = null

                    when (lastSelectedDocument) {
                        DocumentType.CNI_RECTO -> {
                            Variables.AKOSCB.DOCUMENTS.cniRecto.savePicture()
                            absolutePath = Variables.AKOSCB.DOCUMENTS.cniRecto.absolutePath
                        }
                        DocumentType.CNI_VERSO -> {
                            Variables.AKOSCB.DOCUMENTS.cniVerso.savePicture()
                            absolutePath = Variables.AKOSCB.DOCUMENTS.cniVerso.absolutePath
                        }
                        DocumentType.PASSPORT -> {
                            Variables.AKOSCB.DOCUMENTS.passeport.savePicture()
                            absolutePath = Variables.AKOSCB.DOCUMENTS.passeport.absolutePath
                        }
                        else -> {}
                    }

                    // A decode failure passes null to updateImages, which resets the slot just
                    // saved.
                    absolutePath?.let {
                        val file = File(it)
                        val outputUri = Uri.fromFile(file)
                        try {
                            imageBitmap = Utils.decodeBitmap(contentResolver, outputUri)
                        } catch (e: IOException) {
                            Utils.loge(TAG, "Erreur : impossible de récupérer le bitmap depuis l'appareil photo")
                        }
                        updateImages(imageBitmap)
                    }
                }
                // Without a selected document, nothing is deleted.
                Activity.RESULT_CANCELED -> {
                    when (lastSelectedDocument) {
                        DocumentType.CNI_RECTO -> Variables.AKOSCB.DOCUMENTS.cniRecto.deleteTemp()
                        DocumentType.CNI_VERSO -> Variables.AKOSCB.DOCUMENTS.cniVerso.deleteTemp()
                        DocumentType.PASSPORT -> Variables.AKOSCB.DOCUMENTS.passeport.deleteTemp()
                        else -> {}
                    }
                }
            }
        }

    /**
     * Only the custom RESULT_ERROR code produces feedback; every other result is ignored.
     */
    var imageShowResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            Utils.logd(TAG, "imageShowResultLauncher result")
            when (result.resultCode) {
                Variables.Intent.ResultCode.RESULT_ERROR -> {
                    binding.content.snack("Impossible d'afficher l'image")
                }
            }
        }
}
