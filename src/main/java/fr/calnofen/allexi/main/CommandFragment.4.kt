package fr.calnofen.allexi.main

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.Profile
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import java.util.Date

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mPaymentAmexImage: ImageView? = null
    private var mPaymentAmexText: TextView? = null
    private var mPaymentCbOnBoardImage: ImageView? = null
    private var mPaymentCbOnBoardText: TextView? = null
    private var mPaymentEspecesImage: ImageView? = null
    private var mPaymentEspecesText: TextView? = null
    private var mPaymentMethodCCImage: ImageView? = null
    private var mPaymentMethodEnCompte: View? = null
    private var mPaymentMethodEnCompteImage: ImageView? = null
    private var mPaymentMethodEnCompteText: TextView? = null
    private var mPaymentMethodImage: ImageView? = null
    /**
     * Set by the select functions together with the persisted "paiement_method" value. The codes
     * are 24 à bord, 21 espèces, 3 CB on board, 2 Amex, 94 CB in-app and 1 en compte.
     */
    var selectedPaymentMethod: Int? = null

    // Without a configured default: 1 (paiement en compte) if allowed, else 94 (CB in-app) if available, else -1
    private fun defaultMethodPayment(): Int {
        // A configured default is returned as is, even if that method is not offered;
        // selectDefaultPayment checks availability afterwards.
        val dpm = Variables.SPE.defaultPaymentOption
        return if (dpm == null) {
            // paymentInAccountActivated holds the result of the last activatePaiementEnCompte call
            // and is false before any call, so this can fall through to 94 until that check has
            // run.
            if(showPaiementEnCompte() && paymentInAccountActivated)
                1
            else if (showPaiementCbInApp())
                94
            else
                -1
        } else {
            dpm
        }
    }

    private fun defaultVehicleOption(): Int? = Variables.SPE.defaultVehicleOption

    private fun akosCbUser(): String? = BaseActivity.mPreferences.getString("akoscb_user", null)

    private fun selectDefaultPayment() {
        // The last stored choice wins over the default. If the stored method is no longer
        // available, this goes to onNoPaymentClick rather than to another method.
        val paymentMethod = BaseActivity.mPreferences.getInt("paiement_method",defaultMethodPayment())
        Utils.logw(TAG, "selectDefaultPayment $paymentMethod")
        when (paymentMethod) {
            21 -> if (showPaiementEspeces()) {selectPaiementEspeces()} else {onNoPaymentClick()}
            3 -> if (showPaiementCbOnboard()) {selectPaiementCbOnBoard()} else {onNoPaymentClick()}
            2 -> if (showPaiementAmex()) {selectPaiementAmex()} else {onNoPaymentClick()}
            94 -> if (showPaiementCbInApp()) { selectPaiementCbInApp(true) } else {onNoPaymentClick()}
            // The account check is short-circuited, so the time window is only evaluated, and the
            // cached flag only refreshed, when the profile allows deferred payment.
            1 -> if (showPaiementEnCompte() && activatePaiementEnCompte(Date().time)) { selectPaiementEnCompte() } else {onNoPaymentClick()}
            24 -> if (showPaiementABord()) {selectPaiementABord()} else {onNoPaymentClick()}
            else -> onNoPaymentClick()
        }
    }

    private fun checkSelectedPayment(paymentSel : Int?){
        Utils.logw(TAG, "checkSelectedPayment : $paymentSel")
        // Unlike selectDefaultPayment, a blocked method shows a toast and leaves the current
        // selection unchanged. Null or unlisted codes do nothing.
        when(paymentSel){
            24 -> if (showPaiementABord()) {selectPaiementABord()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            21 -> if (showPaiementEspeces()) {selectPaiementEspeces()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            3 -> if (showPaiementCbOnboard()) {selectPaiementCbOnBoard()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            2 -> if (showPaiementAmex()) {selectPaiementAmex()} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            94 -> if (showPaiementCbInApp()) {selectPaiementCbInApp(false)} else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            1 -> if (showPaiementEnCompte() && activatePaiementEnCompte(Date().time)) { selectPaiementEnCompte() } else {Toast.makeText(activity, getString(R.string.error_payment_blocked), Toast.LENGTH_SHORT).show()}
            -1 -> onNoPaymentClick()
        }
    }

    private fun selectPaiementABord(){
        Utils.loge(TAG, "selectPaiementABord()")
        // Each select function keeps the same order: persist the code so the next
        // selectDefaultPayment restores it, mirror it in selectedPaymentMethod, then refresh the
        // UI and the header.
        BaseActivity.mPreferences.edit().putInt("paiement_method", 24).apply()
        selectedPaymentMethod = 24
        updatePaymentUI(true, false, false, false, false, false)
        changeHeaderPaymentInfos(24)
    }

    private fun selectPaiementEspeces(){
        Utils.loge(TAG, "selectPaiementEspeces()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", 21).apply()
        selectedPaymentMethod = 21
        updatePaymentUI(false,true,false,false,false,false)
        changeHeaderPaymentInfos(21)
    }

    private fun selectPaiementCbOnBoard(){
        Utils.loge(TAG, "selectPaiementCbOnBoard()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", 3).apply()
        selectedPaymentMethod = 3
        updatePaymentUI(false,false,true,false,false,false)
        changeHeaderPaymentInfos(3)
    }

    private fun selectPaiementAmex(){
        Utils.loge(TAG, "selectPaiementAmex()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", 2).apply()
        selectedPaymentMethod = 2
        // Amex is the last flag of updatePaymentUI, not the second.
        updatePaymentUI(false,false,false,false,false,true)
        changeHeaderPaymentInfos(2)
    }

    private fun selectPaiementEnCompte(){
        Utils.loge(TAG, "selectPaiementEnCompte()")
        BaseActivity.mPreferences.edit().putInt("paiement_method", 1).apply()
        selectedPaymentMethod = 1
        updatePaymentUI(false,false,false,false,true,false)
        changeHeaderPaymentInfos(1)
    }

    private fun showPaiementEnCompte(): Boolean{
        var lbProfile: Profile? = null
        val gson = Gson()
        val json = BaseActivity.mPreferences.getString("profile", null)
        if (json != null) {
            lbProfile = gson.fromJson(json, Profile::class.java)
        }
        // The profile JSON is parsed again on every call. A missing profile, or any
        // deferredPayment other than 1, gives false.
        return lbProfile?.deferredPayment == 1
    }

    private fun showPaiementABord(): Boolean = Utils.getPaymentSpeFromId(24) != null

    /**
     * The method must be present in the payment list and also enabled in prefs.
     */
    private fun showPaiementCbInApp(): Boolean = Utils.getPaymentSpeFromId(94) != null && prefs.akosCbEnabled

    private fun showPaiementCbOnboard(): Boolean = Utils.getPaymentSpeFromId(3) != null

    private fun showPaiementAmex(): Boolean = Utils.getPaymentSpeFromId(2) != null

    private fun showPaiementEspeces(): Boolean = Utils.getPaymentSpeFromId(21) != null

    private fun activatePaiementEnCompte(timeMillis: Long): Boolean{
        var result = false
        var lbProfile: Profile? = null
        val gson = Gson()
        val json = BaseActivity.mPreferences.getString("profile", null)
        if (json != null) {
            lbProfile = gson.fromJson(json, Profile::class.java)
        }
        // With no stored profile this returns before paymentInAccountActivated is assigned, so the
        // flag keeps its previous value.
        if (lbProfile == null) return false

        if (Utils.isAllowedDay(lbProfile.allowedDays, Utils.getDay(timeMillis))){
            val timeTables = lbProfile.timetables
            val items = timeTables?.items
            // On an allowed day, a missing or empty timetable means any time is accepted.
            // Otherwise the current time must fall inside at least one start–end window. On a day
            // that is not allowed, the result is false.
            result = if(timeTables == null || items.isNullOrEmpty()){
                true
            }else{
                items.firstOrNull { Utils.isTimeBetweenTwoTime(it.start, it.end, Utils.getFormattedTime(timeMillis)) } != null
            }
        }
        Utils.loge(TAG, "Paiement en facturation ${if (result) "activé" else "désactivé"}")
        // Cached for defaultMethodPayment, which reads it without re-checking the time.
        paymentInAccountActivated = result
        return result
    }

    private var paymentInAccountActivated = false

    // Highlights the selected payment method and greys out the disabled ones
    private fun updatePaymentUI(aBord : Boolean, especes: Boolean, cbOnBoard: Boolean, CBInApp : Boolean, enCompte: Boolean, amex: Boolean){
        // The flags follow this order: aBord, especes, cbOnBoard, CBInApp, enCompte, amex. At most
        // one is true from the select functions.
        val mPaymentMethodTextFinal: TextView? = mPaymentMethodText
        val mPaymentMethodImageFinal: ImageView? = mPaymentMethodImage
        val mPaymentEspecesTextFinal: TextView? = mPaymentEspecesText
        val mPaymentEspecesImageFinal: ImageView? = mPaymentEspecesImage
        val mPaymentCbOnBoardTextFinal: TextView? = mPaymentCbOnBoardText
        val mPaymentCbOnBoardImageFinal: ImageView? = mPaymentCbOnBoardImage
        val mPaymentAmexTextFinal: TextView? = mPaymentAmexText
        val mPaymentAmexImageFinal: ImageView? = mPaymentAmexImage
        val mPaymentMethodCCFinal = mPaymentMethodCC
        val mPaymentMethodCCTextFinal = mPaymentMethodCCText
        val mPaymentMethodCCImageFinal = mPaymentMethodCCImage
        val mPaymentMethodEnCompteFinal = mPaymentMethodEnCompte
        val mPaymentMethodEnCompteTextFinal = mPaymentMethodEnCompteText
        val mPaymentMethodEnCompteImageFinal = mPaymentMethodEnCompteImage
        mPaymentMethodTextFinal?.setTextColor(
                ContextCompat.getColor(
                        requireContext(),
                        if (aBord) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentMethodImageFinal?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (aBord) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentEspecesTextFinal?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (especes) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentEspecesImageFinal?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (especes) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentCbOnBoardTextFinal?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (cbOnBoard) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentCbOnBoardImageFinal?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (cbOnBoard) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        mPaymentAmexTextFinal?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (amex) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
            )
        )
        mPaymentAmexImageFinal?.setColorFilter(
                ContextCompat.getColor(
                        requireContext(),
                        if (amex) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                )
        )
        // The CC and en-compte rows depend on the view's enabled state. When disabled, they are
        // drawn in grey_450 whatever their selection flag says.
        if (mPaymentMethodCCFinal?.isEnabled == true){
            mPaymentMethodCCImageFinal?.setColorFilter(
                    ContextCompat.getColor(
                            requireContext(),
                            if (CBInApp) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
            mPaymentMethodCCTextFinal?.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            if (CBInApp) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
        }else {
            mPaymentMethodCCImageFinal?.setColorFilter(ContextCompat.getColor(requireContext(),R.color.grey_450), PorterDuff.Mode.SRC_ATOP)
            mPaymentMethodCCTextFinal?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_450
                )
            )
        }
        // Unlike the CC row, the disabled en-compte image uses the single-argument setColorFilter.
        if (mPaymentMethodEnCompteFinal?.isEnabled == true){
            mPaymentMethodEnCompteTextFinal?.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            if (enCompte) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
            mPaymentMethodEnCompteImageFinal?.setColorFilter(
                    ContextCompat.getColor(
                            requireContext(),
                            if (enCompte) R.color.colorAccent else ThemeUtils.getColorControlNormal(requireContext())
                    )
            )
        }else {
            mPaymentMethodEnCompteTextFinal?.setTextColor(ContextCompat.getColor(requireContext(),R.color.grey_450))
            mPaymentMethodEnCompteImageFinal?.setColorFilter(ContextCompat.getColor(requireContext(),R.color.grey_450))
        }
    }

    companion object {
        private const val TAG = "CommandFragment"
        /**
         * These views live in the companion, so they are shared by every CommandFragment instance
         * and stay referenced after a view is destroyed unless they are reset.
         */
        private var mPaymentMethodText: TextView? = null
        /**
         * Public and static, so it is reachable from outside this fragment and is not tied to any
         * one instance.
         */
        var mEndMarker: Marker? = null
        private var mPaymentMethodCC : View? = null
        private var mPaymentMethodCCText : TextView? = null
    }
}
