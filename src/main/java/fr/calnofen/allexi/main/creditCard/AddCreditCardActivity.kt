/*
 * Collects a payment card's number, holder name, expiry and CVV on a two-sided card drawing, then
 * registers the card with the server through a chain of requests. A horizontal swipe or a failed
 * CVV check flips between the front (number, name, expiry) and the back (CVV), and the card type
 * reported while typing recolours both faces. Validation, a pre-authorization dialog,
 * registerCard, registerMangoPayCard, confirmCard, the 3DS web view and a background check run in
 * that order, each step started from the previous one's callback. The final outcome arrives as a
 * broadcast that switches the screen to a confirmation panel or back to the form with an error
 * toast.
 */
package fr.calnofen.allexi.main.creditCard

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.ActivityAddCreditCardBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.main.WebViewActivity
import fr.calnofen.allexi.main.dialog.ToastErrorDialog
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.MangoPayCard
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.CreditCardEditText
import fr.calnofen.allexi.utils.CreditCardExpiryTextWatcher
import fr.calnofen.allexi.utils.CreditCardFormattingTextWatcher
import fr.calnofen.allexi.utils.CreditCardUtils
import fr.calnofen.allexi.utils.FontTypeChange
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import org.json.JSONObject

class AddCreditCardActivity : FragmentActivity() {

    companion object {
        private const val TAG = "AddCreditCardActivity"
        /**
         * Upper bound in milliseconds between finger down and finger up for a touch to count as a
         * swipe; slower gestures never flip the card.
         */
        private const val CLICK_DURATION = 600
    }

    private lateinit var binding: ActivityAddCreditCardBinding

    private var cardContainer: FrameLayout? = null
    private var cardBack: View? = null
    private var cardFront: View? = null
    private var cardFrontLayout: RelativeLayout? = null
    private var cardBackLayout: RelativeLayout? = null
    private var backgroundTopCardFrontLayout: FrameLayout? = null
    private var backgroundTopCardBackLayout: FrameLayout? = null
    private var backgroundCardFrontLayout: FrameLayout? = null
    private var backgroundCardBackLayout: FrameLayout? = null
    private var cardTypeImg: ImageView? = null
    private var etNumber: CreditCardEditText? = null
    private var etName: CreditCardEditText? = null
    private var etValidity: CreditCardEditText? = null
    private var etCvv: CreditCardEditText? = null
    private var fontTypeChange: FontTypeChange? = null
    /**
     * Touch-down (x1, y1, t1) and touch-up (x2, y2, t2) positions and times, written by the
     * container's touch listener and compared on ACTION_UP.
     */
    private var x1 = 0f
    private var x2 = 0f
    private var y1 = 0f
    private var y2 = 0f
    private var t1 = 0L
    private var t2 = 0L
    private var mSetRightOut: AnimatorSet? = null
    private var mSetLeftIn: AnimatorSet? = null
    private var mSetLeftOut: AnimatorSet? = null
    private var mSetRightIn: AnimatorSet? = null
    /**
     * True while the back face (CVV) is the one shown; every flip method toggles it, and
     * checkEntries and hideLoading read it to decide whether to flip.
     */
    private var mShowingBack = false
    private var mangoPayCard: MangoPayCard? = null
    /**
     * Latest type reported by the number watcher; checkEntries requires it to be non-null, so the
     * watcher must have reported a type before validation.
     */
    private var cardType: Int? = null
    /**
     * Type reported before the latest one, kept so setType can skip redrawing when the type did
     * not change.
     */
    private var lastCardType: Int? = null

    /**
     * Trims every character up to and including space, so leading or trailing spaces, tabs and
     * control characters are dropped from the name.
     */
    private fun getCardName(): String? {
        return etName?.text?.toString()?.trim { it <= ' ' }
    }

    /**
     * Drops the grouping spaces the formatting watcher inserts, so "1234 5678" becomes "12345678".
     */
    private fun getCardNumber(): String? {
        return etNumber?.text?.toString()?.replace(" ", "")
    }

    /**
     * Removes spaces and the slash, so a value typed as two digits, a slash and two digits comes
     * out as the four digits alone.
     */
    private fun getCardValidity(): String? {
        return etValidity?.text?.toString()?.replace(" ", "")?.replace("/", "")
    }

    private fun getCardCVV(): String? {
        return etCvv?.text?.toString()?.trim { it <= ' ' }
    }

    /**
     * Order matters here: cardTypeImg must be looked up before setupEtNumber, which dereferences
     * it with !!, and loadAnimations must run before any flip or swipe can occur.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddCreditCardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // Registered before anything else so a result broadcast is caught whenever it arrives;
        // onDestroy unregisters it.
        registerResultCheckCard()

        findViewById<Button>(R.id.btnValidate)?.setOnClickListener { checkEntries() }

        cardContainer = findViewById(R.id.fragment_container)
        cardBack = findViewById(R.id.card_back_new)
        cardFront = findViewById(R.id.card_front_new)

        // The input fields and backgrounds live inside the two included card layouts, so they are
        // looked up from cardFront and cardBack rather than from the binding.
        cardFrontLayout = cardFront?.findViewById(R.id.card_front_layout)
        backgroundTopCardFrontLayout = cardFront?.findViewById(R.id.background_top_card_front_layout)
        backgroundCardFrontLayout = cardFront?.findViewById(R.id.background_card_front_layout)

        cardBackLayout = cardBack?.findViewById(R.id.card_back_layout)
        backgroundTopCardBackLayout = cardBack?.findViewById(R.id.background_top_card_back_layout)
        backgroundCardBackLayout = cardBack?.findViewById(R.id.background_card_back_layout)

        etNumber = cardFront?.findViewById(R.id.card_number)
        etName = cardFront?.findViewById(R.id.card_name)
        etValidity = cardFront?.findViewById(R.id.card_date)
        cardTypeImg = cardFront?.findViewById(R.id.ivType)

        etCvv = cardBack?.findViewById(R.id.card_cvv)
        fontTypeChange = FontTypeChange(this)

        etNumber?.typeface = fontTypeChange?.getFontface(3)
        etName?.typeface = fontTypeChange?.getFontface(3)
        etCvv?.typeface = fontTypeChange?.getFontface(1)

        // Lets the front layout animate its own size changes, not only children being added or
        // removed.
        cardFrontLayout?.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)

        setupEtNumber()
        setupEtValidity()
        loadAnimations()
        changeCameraDistance()

        // Splits touches into taps and swipes. A tap is the same point on down and up within
        // CLICK_DURATION and does nothing. A faster-than-600 ms swipe with x1 = 300 and x2 = 100
        // moves left and calls flipCardRight; x1 = 100 and x2 = 300 calls flipCardLeft. A purely
        // vertical move (x1 == x2) or any gesture lasting 600 ms or more flips nothing. Down and
        // up return true; every other action returns false.
        cardContainer?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) {
                    return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        x1 = event.x
                        y1 = event.y
                        t1 = System.currentTimeMillis()
                    }
                    MotionEvent.ACTION_UP -> {
                        x2 = event.x
                        y2 = event.y
                        t2 = System.currentTimeMillis()
                        if (x1 == x2 && y1 == y2 && t2 - t1 < CLICK_DURATION) {
                            // A simple tap does not flip the card
                        } else if (t2 - t1 < CLICK_DURATION) {
                            if (x1 > x2) {
                                flipCardRight()

                            } else if (x2 > x1) {
                                flipCardLeft()
                            }
                        }
                    }
                    else -> return false
                }
                return true
            }
        })

        binding.btnOk.setOnClickListener { finish() }
    }

    private fun setupEtNumber() {
        etNumber?.let {
            // The watcher reports the detected type on each change; the previous value is moved
            // into lastCardType before cardType is updated so setType can detect a repeat.
            it.addTextChangedListener(CreditCardFormattingTextWatcher(it, cardTypeImg!!, object : CreditCardFormattingTextWatcher.CreditCardType {
                override fun setCardType(type: Int) {
                    Utils.logd("Card", "setCardType: $type")
                    lastCardType = cardType
                    cardType = type
                    setType(type)
                }
            }))
        }

        // The number field gets focus first, matching the front face shown at start.
        etNumber?.requestFocus()
    }

    private fun setupEtValidity() {
        etValidity?.let {
            it.addTextChangedListener(CreditCardExpiryTextWatcher(it))
        }
    }

    /**
     * Returns at once when the type repeats, which works because setCardType has already copied
     * the old value into lastCardType and written the new one. NONE shrinks the front's top layer
     * away over black and clears the logo, VISA and MASTERCARD reveal blue or orange with their
     * logos, and any other value changes nothing. The back face, hidden while typing the number,
     * is recoloured directly without animation.
     */
    fun setType(type: Int) {
        if (lastCardType == cardType) {
            return
        }
        if (type == CreditCardUtils.NONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularUnreveal(backgroundTopCardFrontLayout, R.drawable.background_card_black)
            } else {
                backgroundTopCardFrontLayout?.setBackgroundResource(R.drawable.background_card_black)
            }
            backgroundCardBackLayout?.setBackgroundResource(R.drawable.background_card_black)
            cardTypeImg?.setImageResource(android.R.color.transparent)
        } else if (type == CreditCardUtils.VISA) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularReveal(backgroundTopCardFrontLayout, R.drawable.background_card_blue)
            } else {
                backgroundTopCardFrontLayout?.setBackgroundResource(R.drawable.background_card_blue)
            }
            backgroundCardBackLayout?.setBackgroundResource(R.drawable.background_card_blue)
            cardTypeImg?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.visa_logo))
        } else if (type == CreditCardUtils.MASTERCARD) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularReveal(backgroundTopCardFrontLayout, R.drawable.background_card_orange)
            } else {
                backgroundTopCardFrontLayout?.setBackgroundResource(R.drawable.background_card_orange)
            }
            backgroundCardBackLayout?.setBackgroundResource(R.drawable.background_card_orange)
            cardTypeImg?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.master_card_logo))
        }
    }

    /**
     * Posted so the layout has been measured before width and height are read. The circle grows
     * from the centre with radius 0 up to the full width; for a 600 by 400 layout it centres at
     * (300, 200) and grows to 600 over 900 ms. The new background and visibility are applied when
     * the animation starts, so the colour appears inside the growing circle. Any exception is only
     * logged and the layout keeps its old look.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun circularReveal(layout: FrameLayout?, toColor: Int) {
        layout?.post {
            try {
                val reveal = ViewAnimationUtils.createCircularReveal(
                    layout,layout.width / 2, layout.height / 2, 0f, layout.width.toFloat())
                reveal.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        layout.visibility = View.VISIBLE
                        layout.background = ContextCompat.getDrawable(this@AddCreditCardActivity, toColor)
                    }
                })
                reveal.duration = 900
                reveal.start()
            } catch (ex: Exception) {
                Utils.loge(TAG, "Impossible de réaliser le circular reveal")
            }
        }
    }

    /**
     * Mirror of circularReveal: the circle shrinks from the full width to 0, and only at the end
     * does the layout take the new background and become GONE, so the old colour is what
     * disappears.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun circularUnreveal(layout: FrameLayout?, toColor: Int) {
        layout?.post {
            try {
                val reveal = ViewAnimationUtils.createCircularReveal(
                    layout, layout.width / 2, layout.height / 2, layout.width.toFloat(), 0f)
                reveal.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        layout.background = ContextCompat.getDrawable(this@AddCreditCardActivity, toColor)
                        layout.visibility = View.GONE
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                reveal.duration = 900
                reveal.start()
            } catch (ex: Exception) {
                Utils.loge(TAG, "Impossible de réaliser le circular reveal")
            }
        }
    }

    /**
     * Checks run in a fixed order (number, detected type, name, expiry, CVV) and the first failure
     * shows a toast and stops. A CVV of one or two characters is an error and flips to the back.
     * An empty CVV first flips to the back with no toast; only a second press while the back is
     * shown reports it as empty. Everything passing leads to the pre-authorization dialog.
     */
    private fun checkEntries() {
        if (TextUtils.isEmpty(getCardNumber()) || !CreditCardUtils.isValid(getCardNumber()!!.replace(" ", ""))) {
            showErrorToast(getString(R.string.invalid_card_number))
            return
        }

        if (!CreditCardUtils.isValidType(cardType!!)) {
            showErrorToast(getString(R.string.invalid_card_number))
            return
        }

        if (TextUtils.isEmpty(getCardName())) {
            showErrorToast(getString(R.string.invalid_card_name))
            return
        }

        if (TextUtils.isEmpty(getCardValidity()) || !CreditCardUtils.isValidDate(getCardValidity()!!)) {
            showErrorToast(getString(R.string.invalid_card_validity))
            return
        }

        if (getCardCVV()!!.isNotEmpty() && getCardCVV()!!.length < 3) {
            showErrorToast(getString(R.string.invalid_card_cvv))
            if (!mShowingBack) {
                flipCard()
                etCvv?.requestFocus()
            }
            return
        }

        if (TextUtils.isEmpty(getCardCVV()) || getCardCVV()!!.isEmpty()) {
            if (!mShowingBack) {
                flipCard()
                etCvv?.requestFocus()
                return
            } else {
                showErrorToast(getString(R.string.invalid_card_cvv_empty))
                etCvv?.requestFocus()
                return
            }
        }

        showPreAutorizationDialog()
    }

    private fun showPreAutorizationDialog() {
        // The dialog is made non-cancelable, so back or an outside tap cannot dismiss it:
        // confirming starts registration, quitting closes the whole activity.
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(this, R.style.AlertDialogMaterialTheme))
        val view: View = View.inflate(this, R.layout.dialog_pre_authorization, null)

        builder.setView(view)

        val dialog = builder.create()
        dialog.show()
        dialog.setCancelable(false)

        val btnConfirm = view.findViewById<View>(R.id.button_action)
        val btnQuit = view.findViewById<View>(com.facebook.R.id.cancel_action)

        btnConfirm.setOnClickListener{
            dialog.dismiss()
            runRegistration()
        }

        btnQuit.setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * showLoading hides the toolbar and keyboard before the first request so the form cannot be
     * resubmitted while the chain runs. The MangoPayCard is built from the same getters
     * checkEntries validated.
     */
    private fun runRegistration() {
        Utils.loge(TAG, "cardType id = $cardType - cardType str = ${CreditCardUtils.getCardTypeById(cardType)}")
        showLoading()
        registerCard(
            MangoPayCard(
                getCardName(),
                CreditCardUtils.getCardTypeById(cardType),
                getCardCVV(),
                getCardValidity(),
                getCardNumber()
            )
        )
    }

    private fun showErrorToast(desc: String) {
        ToastErrorDialog(desc, this).show()
    }

    /**
     * The camera distance is scaled by screen density so any 3D rotation of the faces keeps
     * similar perspective across screens; at density 2.0 it is 16000.
     */
    private fun changeCameraDistance() {
        val distance = 8000
        val scale = resources.displayMetrics.density * distance
        cardFront?.cameraDistance = scale
        cardBack?.cameraDistance = scale
    }

    /**
     * Each of the four sets is inflated once and retargeted at each flip; the cast fails if an
     * animator resource's root is not a set.
     */
    private fun loadAnimations() {
        mSetRightOut = AnimatorInflater.loadAnimator(this, R.animator.out_animation) as AnimatorSet
        mSetLeftIn = AnimatorInflater.loadAnimator(this, R.animator.in_animation) as AnimatorSet
        mSetLeftOut = AnimatorInflater.loadAnimator(this, R.animator.left_out_animation) as AnimatorSet
        mSetRightIn = AnimatorInflater.loadAnimator(this, R.animator.right_in_animation) as AnimatorSet
    }

    /**
     * Direction-neutral flip used by validation and hideLoading; besides the animation it moves
     * focus to the CVV when showing the back and to the number when showing the front.
     */
    private fun flipCard() {
        if (!mShowingBack) {
            mSetLeftOut?.setTarget(cardFront)
            mSetRightIn?.setTarget(cardBack)
            mSetLeftOut?.start()
            mSetRightIn?.start()
            mShowingBack = true
            etCvv?.requestFocus()
        } else {
            mSetRightOut?.setTarget(cardBack)
            mSetLeftIn?.setTarget(cardFront)
            mSetRightOut?.start()
            mSetLeftIn?.start()
            mShowingBack = false
            etNumber?.requestFocus()
        }
    }

    /**
     * Called for a right-to-left swipe (x1 > x2). It plays the left-out and right-in sets with the
     * targets chosen by which face is shown, then updates mShowingBack and focus the same way
     * flipCard does.
     */
    private fun flipCardRight() {
        if (!mShowingBack) {
            mSetLeftOut?.setTarget(cardFront)
            mSetRightIn?.setTarget(cardBack)
            mSetLeftOut?.start()
            mSetRightIn?.start()
            mShowingBack = true
            etCvv?.requestFocus()
        } else {
            mSetLeftOut?.setTarget(cardBack)
            mSetRightIn?.setTarget(cardFront)
            mSetLeftOut?.start()
            mSetRightIn?.start()
            mShowingBack = false
            etNumber?.requestFocus()
        }
    }

    /**
     * Called for a left-to-right swipe (x2 > x1); it uses the right-out and left-in sets with the
     * targets chosen by which face is shown.
     */
    private fun flipCardLeft() {
        if (!mShowingBack) {
            mSetRightOut?.setTarget(cardFront)
            mSetLeftIn?.setTarget(cardBack)
            mSetRightOut?.start()
            mSetLeftIn?.start()
            mShowingBack = true
            etCvv?.requestFocus()
        } else {
            mSetRightOut?.setTarget(cardBack)
            mSetLeftIn?.setTarget(cardFront)
            mSetRightOut?.start()
            mSetLeftIn?.start()
            mShowingBack = false
            etNumber?.requestFocus()
        }
    }

    /**
     * First request of the registration chain. The stored isAkosCbUser flag picks the endpoint:
     * true posts to URL.CARDS, false posts to URL.AKOSCB_USER and adds birthDate, nationality and
     * country from the user JSON saved in preferences. Only type and alias go in this body;
     * number, expiry and CVV are sent in the next step to the URL the server returns.
     */
    private fun registerCard(card: MangoPayCard) {
        val isAkosCbUser = BaseActivity.mPreferences.getBoolean("isAkosCbUser", false)
        try {
            val network = Network.Builder.post(if (isAkosCbUser) URL.CARDS else URL.AKOSCB_USER)
                .setTag(UrlTag.AKOSCB_REG_CREDIT_CARD)
                .addHeaders("Authorization", "Basic ${Network.getAuthStr()}")

            val jsonParamsMap = mutableMapOf<String, Any?>()

            if (!isAkosCbUser) {
                val akosCbUser = BaseActivity.mPreferences.getString("akoscb_user", null)
                if (akosCbUser != null) {
                    try {
                        val user: AkoscbUser = Gson().fromJson(akosCbUser, AkoscbUser::class.java)

                        jsonParamsMap["birthDate"] = Utils.timeToAkosCBRequest(user.birthDate)
                        jsonParamsMap["nationality"] = user.nationality
                        jsonParamsMap["country"] = user.country
                    } catch (ex: Exception) {
                        // A parse failure logs and restores the form with the keyboard, but
                        // execution continues and the request below is still sent without the user
                        // fields.
                        Utils.loge(TAG, "Une erreur est survenue lors du traitement de l'utilisateur AkosCb")
                        hideLoading(true)
                    }
                }
            }

            jsonParamsMap["type"] = card.type
            jsonParamsMap["alias"] = card.alias
            network.addJSONObjectBody(JSONObject(jsonParamsMap))

            Network.request(network)
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        // Kept so registerMangoPayCard can read the number, expiry and CVV for the
                        // second request.
                        mangoPayCard = card
                        registerMangoPayCard(response)
                    }

                    override fun onError(anError: ANError?) {
                        Utils.loge(TAG, "Erreur lors de l'enregistrement de la carte de crédit : ${anError?.message}")
                        showErrorToast(getString(R.string.error_3ds))
                        hideLoading()
                    }
                })
        } catch (ex: Exception) {
            Utils.loge(TAG, "Erreur lors de l'enregistrement de la carte de crédit : ${ex.message}")
            showErrorToast(getString(R.string.error_3ds))
            hideLoading()
        }
    }

    /**
     * Second step: the previous response supplies the card id, the registration URL, the
     * registration data and the access key. The id is saved before the URL is checked, so
     * CURRENT_CARD holds it even if this step fails. Without a URL the chain stops with an error.
     * Otherwise the card details are posted as form fields to that URL, and its plain-string
     * response becomes the registration data passed to confirmCard.
     */
    private fun registerMangoPayCard(response: JSONObject?) {
        val cardId = response?.optString("id", null)
        saveCard(cardId)
        val cardRegistrationUrl = response?.optString("cardRegistrationUrl", null)
        val registrationData = response?.optString("registrationData", null)
        val accessKey = response?.optString("accessKey", null)

        if (cardRegistrationUrl == null) {
            Utils.loge(TAG, "L'URL d'enregistrement MangoPay est invalide")
            showErrorToast(getString(R.string.error_3ds))
            hideLoading()

            return
        }

        try {
            val network = Network.Builder.postNet(cardRegistrationUrl)
                .setTag(UrlTag.ABSORB_REG_MANGO_PAY_CARD)
                .addBodyParameter("accessKeyRef", accessKey)
                .addBodyParameter("data", registrationData)
                .addBodyParameter("cardCvx", mangoPayCard?.cardCvx)
                .addBodyParameter("cardExpirationDate", mangoPayCard?.cardExpirationDate)
                .addBodyParameter("cardNumber", mangoPayCard?.cardNumber)

            Network.request(network)
                .getAsString(object : StringRequestListener {
                    override fun onResponse(newRegistrationData: String?) {
                        confirmCard(cardId, newRegistrationData)
                    }

                    override fun onError(anError: ANError?) {
                        Utils.loge(TAG, "Une erreur est survenue lors de l'enregistrement de la carte chez MangoPay")
                        showErrorToast(getString(R.string.error_3ds))
                        hideLoading()
                    }
                })
        } catch (ex: Exception) {
            Utils.loge(TAG, "Erreur lors de l'enregistrement de la carte de crédit chez MangoPay : ${ex.message}")
            showErrorToast(getString(R.string.error_3ds))
            hideLoading()
        }
    }

    /**
     * Writes to a shared static slot outside this activity, so the id outlives the screen.
     */
    private fun saveCard(cardId: String?) {
        Variables.AKOSCB.CURRENT_CARD = cardId
    }

    /**
     * Third step: posts the registration data and the redirect URL, form-encoded, to the CARD
     * endpoint followed by "/", the card id and the AKOSCB_CONFIRM endpoint. A returned
     * card3DSConfirmationUrl that contains the redirect value is treated as a card without 3DS
     * support and ends in an error. Any other value is handed to open3DS, which does nothing when
     * it is null, so in that case the loading view stays up.
     */
    private fun confirmCard(cardId: String?, registrationData: String?) {
        try {
            val network = Network.Builder.post("${URL.CARD.endpoint}/${cardId}${URL.AKOSCB_CONFIRM.endpoint}")
                .setTag(UrlTag.AKOSCB_CONFIRM_CARD)
                .addHeaders("Authorization", "Basic ${Network.getAuthStr()}")
                .setContentType("application/x-www-form-urlencoded")
                .addUrlEncodeFormBodyParameter("registrationData", registrationData)
                .addUrlEncodeFormBodyParameter("redirectUrl", Variables.AKOSCB.CARD.REDIRECT_URL_VALUE)

            Network.request(network)
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        saveCard(cardId)
                        val url3DSConfirmation = response?.optString("card3DSConfirmationUrl", null)
                        if (url3DSConfirmation != null && url3DSConfirmation.contains(Variables.AKOSCB.CARD.REDIRECT_URL_VALUE)) {
                            Utils.logw(TAG, "La carte de crédit n'est pas compatible 3DS")
                            showErrorToast(getString(R.string.error_3ds))
                            hideLoading()
                        } else {
                            Utils.logw(TAG, "3DS URL = $url3DSConfirmation")
                            open3DS(url3DSConfirmation)
                        }
                    }

                    override fun onError(anError: ANError?) {
                        Utils.loge(TAG, "Une erreur est survenue lors de la validation de la carte de crédit")
                        showErrorToast(getString(R.string.error_3ds))
                        hideLoading()
                    }
                })
        } catch (ex: Exception) {
            Utils.loge(TAG, "Erreur lors de la validation de la carte de crédit : ${ex.message}")
            showErrorToast(getString(R.string.error_3ds))
            hideLoading()
        }
    }

    /**
     * Created as a property initializer so it is registered before the activity starts, as the
     * Activity Result API requires. RESULT_OK from the web view starts the background check and
     * keeps the loading view shown; the verdict then comes through resultCheckCard. Any other
     * result code ends the chain with an error.
     */
    private val url3DSConfirmationResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            checkCard()
            showLoading()
        } else {
            showErrorToast(getString(R.string.error_3ds))
            hideLoading()
        }
    }

    /**
     * The URL travels to WebViewActivity as the "card3DSConfirmationUrl" extra, and its result
     * comes back to url3DSConfirmationResultLauncher.
     */
    private fun open3DS(url: String?) {
        if (url == null) {
            return
        }
        val webViewIntent = Intent(baseContext, WebViewActivity::class.java).apply {
            putExtra("card3DSConfirmationUrl", url)
        }
        url3DSConfirmationResultLauncher.launch(webViewIntent)
    }

    /**
     * Shows the loading panel in place of the toolbar and hides the keyboard.
     */
    private fun showLoading() {
        binding.cardLoading.visibility = View.VISIBLE
        binding.appbar.visibility = View.GONE

        Utils.hideSoftKeyboard(this)
    }

    /**
     * Undoes showLoading. The keyboard reopens on the number field only when asked, which happens
     * only from the user-parsing failure in registerCard. If the back face is shown it flips to
     * the front so the form returns in its starting state.
     */
    private fun hideLoading(showKeyboard: Boolean = false) {
        binding.cardLoading.visibility = View.GONE
        binding.appbar.visibility = View.VISIBLE

        if (showKeyboard) {
            Utils.showSoftKeyboard(etNumber!!, this)
        }

        if (mShowingBack) {
            flipCard()
        }
    }

    /**
     * On Lollipop and above the draws-system-bar-backgrounds flag is added and translucent status
     * cleared because statusBarColor takes effect only under those flags; the bar turns green. The
     * confirmation panel replaces the toolbar, and its OK button closes the activity.
     */
    private fun showConfirmed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = window
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.statusBarColor = ContextCompat.getColor(this, R.color.green)
        }

        // Now we are sure that the result is ok
        binding.cardConfirmed.visibility = View.VISIBLE
        binding.appbar.visibility = View.GONE

        Utils.hideSoftKeyboard(this)
    }

    /**
     * Handles only the resultCheckCard action: a "confirmed" extra equal to true shows the
     * confirmation, while a false or missing extra, or missing extras, shows the error. Exceptions
     * from the UI updates are logged and swallowed.
     */
    private val resultCheckCard: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            try {
                when (intent.action) {
                    "fr.alloangerstaxi.android.resultCheckCard" -> {
                        if (intent.extras?.getBoolean("confirmed") == true) {
                            showCardConfirmed()
                        } else {
                            showCardError()
                        }
                    }
                }
            } catch (ex: Exception) {
                Utils.loge(TAG, "ERREUR BroadcastEventReceiver resultCheckCard ${ex.message}")
            }
        }
    }

    private fun showCardConfirmed() {
        hideLoading()
        showConfirmed()
    }

    private fun showCardError() {
        showErrorToast(getString(R.string.error_3ds))
        hideLoading()
    }

    /**
     * Declared not exported, so broadcasts from other apps are not delivered to this receiver. A
     * registration failure is only logged.
     */
    private fun registerResultCheckCard() {
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("fr.alloangerstaxi.android.resultCheckCard")
            ContextCompat.registerReceiver(this, resultCheckCard, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        } catch (ex: Exception) {
            Utils.loge(TAG, "Impossible d'enregistrer resultCheckCard : ${ex.message}")
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, which happens if registration
     * failed; the exception is logged and ignored.
     */
    private fun unregisterResultCheckCard() {
        try {
            unregisterReceiver(resultCheckCard)
        } catch (ex: Exception) {
            Utils.logi(TAG, "resultCheckCard is already unregistered")
        }
    }

    /**
     * This activity learns the outcome of the started check only through the resultCheckCard
     * receiver.
     */
    private fun checkCard() {
        MainApplication.runCheckCardThread()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.hideSoftKeyboard(this)
    }

    /**
     * Unregisters the receiver so a broadcast cannot reach a destroyed activity and the
     * registration does not leak.
     */
    override fun onDestroy() {
        super.onDestroy()
        Utils.hideSoftKeyboard(this)
        unregisterResultCheckCard()
    }
}
