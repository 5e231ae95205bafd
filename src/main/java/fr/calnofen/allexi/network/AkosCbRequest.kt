/*
 * Groups the AkosCB account calls: a stored membership flag, a browser-info POST that fetches the
 * user, storage of a returned user, card deletion, and translation of server error codes into
 * user-facing French or English text. getAkoscbUser reads the public IP on a worker thread,
 * switches back to the UI thread to gather device details, then attaches the JSON body and sends
 * the request, with the answer going to the caller's listener. getAkoscbUser and removeCard both
 * authenticate with a Basic header built from Network.getAuthStr(). State is shared through
 * BaseActivity.mPreferences and Variables.AKOSCB.USER.
 */
package fr.calnofen.allexi.network

import android.app.Activity
import android.graphics.Point

import com.androidnetworking.common.ANRequest
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.gson.Gson

import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.prefs
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.utils.TimeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.util.HashMap

import kotlin.concurrent.thread

import org.json.JSONObject

object AkosCbRequest {
    const val TAG = "AkosCbRequest"

    /**
     * Reads the stored membership flag, defaulting to false when it has never been written;
     * setAkosCBUser writes the same "isAkosCbUser" key.
     */
    val isAkosCBUser: Boolean get() = BaseActivity.mPreferences.getBoolean("isAkosCbUser", false)

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read of isAkosCBUser right after this call already sees the new value.
     */
    fun setAkosCBUser(newState: Boolean) {
        BaseActivity.mPreferences.edit().putBoolean("isAkosCbUser", newState).apply()
    }

    /**
     * Fetches the AkosCB user by posting browser details for the stored user id, and passes the
     * JSON answer to listener. When the feature is off or no id is stored, the method returns
     * early and listener is never called, so callers get no callback in those cases.
     */
    fun getAkoscbUser(ctx: Activity, listener: JSONObjectRequestListener) {
        // The gate is prefs.akosCbEnabled, not the isAkosCBUser flag above, so the two can
        // disagree.
        if (!prefs.akosCbEnabled) {
            Utils.logw(TAG, "Cet utilisateur n'est pas un utilisateur AkosCB")
            return
        }
        Utils.logw(TAG, "Récupération de l'user Akos CB...")
        // -1 marks a missing "usr_id"; the check just below treats it as "no user" and stops
        // before any request is built.
        val userId = BaseActivity.mPreferences.getInt("usr_id", -1)
        if (userId == -1) {
            Utils.loge(
                TAG,
                "ERREUR Utilisateur AKOSCB : Impossible de récupérer les informations de l'utilisateur Akoscb"
            )
            return
        }

        // The path is the endpoint, the user id, then the browser-info suffix; for id 42 it
        // becomes AKOSCB_USER.endpoint + "/42" + BROWSER_INFO.endpoint. The builder is created
        // here but gets its body only inside the UI-thread block below, so it must not be sent
        // before that block runs.
        val builder: ANRequest.PostRequestBuilder<*> = Network.Builder.post(URL.AKOSCB_USER.endpoint + "/" + userId + URL.BROWSER_INFO.endpoint)
            .setTag(UrlTag.AKOSCB_USER)
            .setContentType("application/json")
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
        // The public IP lookup runs off the UI thread; the browser info body is built on it
        thread {
            // Runs on the worker thread so this lookup stays off the UI thread; the result is
            // typed as nullable and is placed in the body as returned.
            val publicIP: String? = WebRequest.getPublicIP()
            // Everything after the IP lookup happens on the UI thread of the same Activity that
            // started the call.
            ctx.runOnUiThread {
                // User agent and screen size both need the Activity context, which is why they are
                // read here rather than on the worker thread.
                val userAgent: String = WebRequest.getUserAgent(ctx)
                val screenSize: Point = Utils.screenSize(ctx)
                // Values are nullable because ipAddress can be null; the map is turned into the
                // JSON body below.
                val params: MutableMap<String, Any?> = HashMap()
                params["ipAddress"] = publicIP
                // javaEnabled, colorDepth and javascriptEnabled are fixed values, not read from
                // the device; the other fields come from the device, its settings or the IP
                // lookup.
                params["javaEnabled"] = false
                params["language"] = Utils.getLangage()
                params["colorDepth"] = 32
                // screenSize is a Point, so y supplies the height and x the width.
                params["screenHeight"] = screenSize.y
                params["screenWidth"] = screenSize.x
                params["timeZoneOffset"] = TimeUtils.getTimezoneOffsetMinutes()
                params["userAgent"] = userAgent
                params["javascriptEnabled"] = true

                // The JSON body is attached only now, after the IP is known, and the request is
                // dispatched from the UI thread with the caller's listener.
                builder.addJSONObjectBody(JSONObject(params))
                Network.request(builder)
                    .getAsJSONObject(listener)
            }
        }
    }

    /**
     * Updates the in-memory copy first, so code reading Variables.AKOSCB.USER sees the user at
     * once. It then stores the user as Gson JSON under "akoscb_user" in the shared preferences.
     */
    fun saveAkoscbUser(akoscbUser: AkoscbUser) {
        Variables.AKOSCB.USER = akoscbUser
        val editor = BaseActivity.mPreferences.edit()
        // A new Gson instance is created on each call; the stored text is whatever Gson serializes
        // from the AkoscbUser fields.
        val gson = Gson()
        val json = gson.toJson(akoscbUser)
        editor.putString("akoscb_user", json)
        editor.apply()

        Utils.logi(TAG, "Sauvegarde de l'utilisateur AKOSCB : $akoscbUser")
    }

    /**
     * Deletes a card by id with Basic auth and hands the raw OkHttp response, whatever its status,
     * to listener. A null id is concatenated as the text "null", which gives a path ending in
     * "/null".
     */
    fun removeCard(id: String?, listener: OkHttpResponseListener) {
        // The cast narrows the result of addHeaders back to DeleteRequestBuilder so it can be
        // passed to Network.requestDelete; it throws ClassCastException if the chain yields any
        // other builder type.
        val builder: ANRequest.DeleteRequestBuilder = Network.Builder.delete(URL.CARDS.endpoint + "/" + id)
            .setTag(UrlTag.AKOSCB_REMOVE_CARD)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr()) as ANRequest.DeleteRequestBuilder
        Network.requestDelete(builder)
            .getAsOkHttpResponse(listener)
    }

    /**
     * Maps a server error code to a user-facing message, or "Erreur MP" when the code is unknown.
     */
    fun translateError(errorCode: String?): String {
        // Several listed codes also map to "Erreur MP", so callers cannot tell those codes apart
        // from an unknown one by the returned text alone.
        return translateError(errorCode, "Erreur MP")
    }

    /**
     * Looks errorCode up in a table that is rebuilt on every call; a null or unlisted code yields
     * defaultValue. For example, "error.card.inactive" returns "Carte inactive", while a code not
     * in the table returns defaultValue unchanged.
     */
    private fun translateError(errorCode: String?, defaultValue: String): String {
        // The table is local, so each call allocates and fills it again, and changes to it affect
        // only this method.
        val errorMap: MutableMap<String, String> = HashMap()
        errorMap["error.server.not.reachable"] = "Server not reachable"
        errorMap["error.url.not.found"] = "Not found"
        // The {{fieldName}} and {{entityName}} placeholders are returned as written; nothing in
        // this method fills them in.
        errorMap["error.NotNull"] = "Field {{fieldName}} cannot be empty!"
        errorMap["error.Size"] = "Field {{fieldName}} does not meet min/max size requirements!"
        errorMap["error.userexists"] = "Login name already used!"
        errorMap["error.emailexists"] = "E-mail is already in use!"
        errorMap["error.idexists"] = "A new {{entityName}} cannot already have an ID"
        errorMap["error.error.ws.generic"] = "Erreur inattendue"
        errorMap["error.customer.not_found"] = "Client pas trouvé"
        errorMap["error.customer.idexists"] = "Client existe déjà"
        errorMap["error.customer.required"] =
            "Vous voulez effectuer une action client specifique, et vous n'avez pas choisi un client dans votre profil."
        errorMap["error.cabuser.not_found"] = "Utilisateur pas trouvé"
        errorMap["error.document.not_found"] = "Document pas trouvé"
        errorMap["error.driver.already_exists"] = "Chauffeur exist déjà."
        errorMap["error.driver.not_found"] = "Chauffeur pas trouvé"
        errorMap["error.card.inactive"] = "Carte inactive"
        errorMap["error.card.invalid_state"] = "Carte est dans un status invalide."
        errorMap["error.card.not_found"] = "Carte pas trouvé"
        errorMap["error.mail.could_not_be_sent"] = "Pas possible d'envoyer l'email."
        errorMap["error.mail.not_found"] = "Fichier émail pas trouvé"
        errorMap["error.transaction.already_finished"] = "Transaction déjà fini"
        errorMap["error.transaction.already_in_progress"] = "Tranaction déjà en cours"
        errorMap["error.user.blocked"] = "Utilisateur inactive"
        errorMap["error.user.not_found"] = "Pas trouvé"
        // Many mango codes from here on return the same generic "Erreur MP" text that also serves
        // as the default.
        errorMap["error.mango.error.generic"] = "Erreur MP"
        errorMap["error.mango.transaction.user_not_redirected"] = "Erreur MP"
        errorMap["error.mango.transaction.user_cancelled"] = "Erreur MP"
        errorMap["error.mango.transaction.user_still_filling_in"] = "Erreur MP"
        errorMap["error.mango.transaction.user_paymentsession_expired"] = "Erreur MP"
        errorMap["error.mango.transaction.user_not_completed"] = "Erreur MP"
        // do_not_honnor, bank_amount_limit_reached, card_limit, maximum_amount_reached and
        // debit_limit_reached all share one spending-cap message, so changing its text means
        // editing each of those entries.
        errorMap["error.mango.transaction.do_not_honnor"] = "Plafond de dépenses atteint"
        errorMap["error.mango.transaction.bank_amount_limit_reached"] = "Plafond de dépenses atteint"
        errorMap["error.mango.transaction.terminal"] = "Erreur MP"
        errorMap["error.mango.transaction.card_limit"] = "Plafond de dépenses atteint"
        errorMap["error.mango.transaction.card_expired"] = "Carte expirée"
        errorMap["error.mango.transaction.card_inactive"] =
            "La carte ou le compte bancaire associé sont indiqués comme étant inactifs. Pour plus d’informations, contactez votre banque. "
        errorMap["error.mango.transaction.card_disabled"] =
            "La carte ou le compte bancaire associé sont indiqués comme étant inactifs. Pour plus d’informations, contactez votre banque. "
        errorMap["error.mango.transaction.maximum_attempts_reached"] = "Erreur MP"
        errorMap["error.mango.transaction.maximum_amount_reached"] = "Plafond de dépenses atteint"
        errorMap["error.mango.transaction.maximum_users_reached"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.transaction.debit_limit_reached"] = "Plafond de dépenses atteint"
        errorMap["error.mango.transaction.amount_limit_contribution_reached"] = "Erreur MP"
        errorMap["error.mango.transaction.bank_general"] =
            "La carte ou le compte bancaire associé sont indiqués comme étant inactifs. Pour plus d’informations, contactez votre banque."
        errorMap["error.mango.transaction.already_refunded"] = "Erreur MP"
        errorMap["error.mango.transaction.refund_exceeds_amount"] = "Erreur MP"
        errorMap["error.mango.transaction.refund_exceeds_fee_amount"] = "Erreur MP"
        errorMap["error.mango.transaction.balance_insufficient"] = "Erreur MP"
        errorMap["error.mango.transaction.duplicate_operation"] = "Erreur MP"
        errorMap["error.mango.transaction.withdrawal_error"] = "Erreur MP"
        errorMap["error.mango.transaction.bankwire_refused"] = "Erreur MP"
        errorMap["error.mango.transaction.author_not_walletowner"] = "Erreur MP"
        errorMap["error.mango.transaction.insufficient_wallet_balance"] = "Erreur MP"
        errorMap["error.mango.transaction.exceptional"] = "Erreur MP"
        errorMap["error.mango.transaction.refused_by_fraud"] = "Erreur MP"
        // These two KYC messages contain no amount, so the text is returned exactly as written.
        errorMap["error.mango.transaction.blocked_by_bank_kyc"] =
            "Limite annuelle de € atteinte par le chauffeur"
        errorMap["error.mango.transaction.blocked_by_debituser_kyc"] =
            "Limite annuelle de € atteinte par l’utilisateur"
        errorMap["error.mango.operation.unsufficient_wallet_balance"] = "Erreur MP"
        errorMap["error.mango.operation.invalid_author"] = "Erreur MP"
        errorMap["error.mango.operation.transaction_amount_exceeded"] = "Erreur MP"
        errorMap["error.mango.operation.transaction_amount_too_low"] = "Erreur MP"
        errorMap["error.mango.operation.transaction_amount_invalid"] = "Erreur MP"
        errorMap["error.mango.operation.creditedfunds_too_low"] = "Erreur MP"
        errorMap["error.mango.operation.generic"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.card.invalid_number"] = "Données saisies invalides."
        errorMap["error.mango.card.invalid_card_holder"] = "Données saisies invalides."
        errorMap["error.mango.card.invalid_pin"] = "Erreur MP"
        errorMap["error.mango.card.invalid_pin_format"] = "Erreur MP"
        errorMap["error.mango.card.token_processing_error"] = "Erreur MP"
        errorMap["error.mango.card.token_error"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.card.cardnumber_invalid"] = "Données saisies invalides."
        errorMap["error.mango.card.expirydate_missing"] = "Données saisies invalides."
        errorMap["error.mango.card.cvv"] = "Données saisies invalides."
        errorMap["error.mango.card.callbackurl_invalid_format"] = "Erreur MP"
        errorMap["error.mango.card.registrationdate_invalid"] = "Erreur MP"
        errorMap["error.mango.card.date_invalid"] = "Données saisies invalides."
        errorMap["error.mango.card.ccv_invalid"] = "Données saisies invalides."
        errorMap["error.mango.card.returnurl_invalid"] = "Erreur MP"
        errorMap["error.mango.card.internal_error"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.card.invalid_http_method"] = "Erreur MP"
        errorMap["error.mango.card.credentials_incorrect"] = "Erreur MP"
        errorMap["error.mango.card.account_locked"] = "Erreur MP"
        errorMap["error.mango.card.card_inactive"] =
            "La carte ou le compte bancaire associé sont indiqués comme étant inactifs. Pour plus d’informations, contactez votre banque"
        errorMap["error.mango.card.card_expired"] = "Carte expirée"
        errorMap["error.mango.card.clientcertificate_disabled"] = "Erreur MP"
        errorMap["error.mango.card.no_permissions"] = "Erreur MP"
        errorMap["error.mango.card.delay_exceeded"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.3ds.not_available"] = "Erreur MP"
        // session_expired and authentication_failed return the same 3D Secure failure text, and
        // not_compatible and not_enrolled share one message about a card without 3D Secure.
        errorMap["error.mango.3ds.session_expired"] = "Echec de votre authentification 3D Secure."
        errorMap["error.mango.3ds.not_compatible"] =
            "Votre carte n’ayant pas l’option 3D Secure activée, nous ne pouvons l’enregistrer pour des raisons de sécurité. Pour plus d’informations, contactez votre banque. "
        errorMap["error.mango.3ds.not_enrolled"] =
            "Votre carte n’ayant pas l’option 3D Secure activée, nous ne pouvons l’enregistrer pour des raisons de sécurité. Pour plus d’informations, contactez votre banque. "
        errorMap["error.mango.3ds.authentication_failed"] =
            "Echec de votre authentification 3D Secure."
        errorMap["error.mango.technical.psp_configuration_error"] = "Erreur MP"
        errorMap["error.mango.technical.psp_error"] = "Veuillez réessayer plus tard"
        errorMap["error.mango.technical.bank_error"] = "Erreur MP"
        errorMap["error.mango.technical.technical_error"] = "Veuillez réessayer plus tard"
        errorMap["error.mango.technical.timout"] = "Veuillez ré-essayer plus tard, svp."
        errorMap["error.mango.fraud.policy_error"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.counterfeit_card"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.lost_card"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.stolen_card"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.card_bin_notauthorized"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.security_violation"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.fraud_supected_by_bank"] =
            "Problème de sécurité sur carte ou compte bancaire."
        // opposition_on_bank is the only fraud code whose wording differs slightly from the shared
        // security message used by the other fraud codes.
        errorMap["error.mango.fraud.opposition_on_bank"] =
            "Problème de sécurité sur la carte ou le compte bancaire associé."
        errorMap["error.mango.fraud.transaction_blocked"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.wallet_blocked"] =
            "Problème de sécurité sur carte ou compte bancaire."
        errorMap["error.mango.fraud.user_blocked"] =
            "Problème de sécurité sur carte ou compte bancaire."
        // The document.failed.* keys and the kyc.* keys below carry matching texts, so a change to
        // one message usually needs the same change in its twin.
        errorMap["error.mango.document.failed.document_unreadable"] =
            "Le document d’identité envoyé est illisible. "
        errorMap["error.mango.document.failed.document_not_accepted"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.document_has_expired"] =
            "Le document d’identité envoyé est expiré."
        // Some messages keep leading or trailing spaces, such as this one, and these are returned
        // unchanged to the caller.
        errorMap["error.mango.document.failed.document_incomplete"] =
            " Le document d’identité envoyé est vide."
        errorMap["error.mango.document.failed.document_missing"] =
            "Le document d’identité envoyé est vide."
        errorMap["error.mango.document.failed.document_do_not_match_user_data"] =
            "Le document d’identité envoyé est incohérent avec les informations personnelles que vous avez saisies. "
        errorMap["error.mango.document.failed.document_do_not_match_account_data"] =
            "Le document d’identité envoyé est incohérent avec les informations personnelles que vous avez saisies "
        errorMap["error.mango.document.failed.document_specific_case"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.document_falsified"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.underage_person"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.trigger_peps"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.trigger_sanctions_lists"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.trigger_interpol"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.document.failed.other"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.document_unreadable"] = "Le document d’identité envoyé est illisible. "
        errorMap["error.mango.kyc.document_not_accepted"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.document_has_expired"] =
            "Le document d’identité envoyé est expiré."
        errorMap["error.mango.kyc.document_incomplete"] = " Le document d’identité envoyé est vide."
        errorMap["error.mango.kyc.document_missing"] = "Le document d’identité envoyé est vide."
        errorMap["error.mango.kyc.document_do_not_match_user_data"] =
            "Le document d’identité envoyé est incohérent avec les informations personnelles que vous avez saisies. "
        errorMap["error.mango.kyc.document_do_not_match_account_data"] =
            "Le document d’identité envoyé est incohérent avec les informations personnelles que vous avez saisies "
        errorMap["error.mango.kyc.document_specific_case"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.document_falsified"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.underage_person"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.trigger_peps"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.trigger_sanctions_lists"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.trigger_interpol"] =
            "Le document d’identité envoyé n’est pas accepté."
        errorMap["error.mango.kyc.other"] = "Le document d’identité envoyé n’est pas accepté."
        // This message tells the user that the card is paying for the current ride and that the
        // ride must be cancelled before the card can be deleted.
        errorMap["error.card.in_use"] = "Cette carte ne peut actuellement pas être supprimée car elle est utilisée pour payer la course en cours. Si vous ne souhaitez pas utiliser cette carte, veuillez annuler la course."

        // HashMap accepts a null key, and no null key is ever put into the table, so a null
        // errorCode gets null here and falls through to defaultValue.
        val value = errorMap[errorCode]
        return value ?: defaultValue
    }
}
