/*
 * Wraps the AndroidNetworking library for the app's HTTP calls. The Builder companion makes
 * request builders whose url is either the reservation or hub base (both from
 * BuildConfig.SERVER_URL) joined to a path, or a full url taken as is. The request overloads turn
 * those builders into TCRequest objects, which start a Firebase Performance trace when built and
 * stop it on submission. Each TCRequest remembers the listener passed to its getAs call. On a
 * connection error it posts newRequest, which rebuilds the request from its url, tag, body and
 * listeners and sends it again; a 401 shows the auth popup and logs out before the listener hears
 * of the error.
 */
package fr.calnofen.allexi.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.common.Method
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.BitmapRequestListener
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.androidnetworking.interfaces.StringRequestListener
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import fr.alloangerstaxi.android.BuildConfig

import fr.calnofen.allexi.main.prefs
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.io.IOException
import java.io.UnsupportedEncodingException

import okhttp3.RequestBody

import okio.Buffer

import org.json.JSONArray
import org.json.JSONObject

class Network {
    /**
     * Holds the two base urls that every relative Builder path is joined to.
     */
    class ServerInfo {
        companion object {
            private var serverInfo: ServerInfo? = null
            /**
             * Returns the stored instance when serverInfo is set, and a new ServerInfo otherwise;
             * either way both urls come from BuildConfig.SERVER_URL, so with a base of X, apiUrl
             * is X/reservation and hubUrl is X/hub.
             */
            fun getInstance(): ServerInfo {
                return if (serverInfo == null) {
                    ServerInfo()
                } else serverInfo!!
            }
        }

        val apiUrl = BuildConfig.SERVER_URL + "/reservation"
        val hubUrl = BuildConfig.SERVER_URL + "/hub"
    }

    companion object {
        val firebasePerformance: FirebasePerformance by lazy { FirebasePerformance.getInstance() }

        /**
         * Writes the body into an okio Buffer and reads it back as UTF-8 text, dropping each pair
         * of consecutive backslashes, so a body containing a\\b comes back as ab; an IOException
         * while writing yields null.
         */
        private fun bodyToString(request: RequestBody): String? {
            return try {
                val buffer = Buffer()
                request.writeTo(buffer)
                buffer.readUtf8().replace("\\\\", "")
            } catch (e: IOException) {
                null
            }
        }

        /**
         * Parses a server error body with Gson into ConnectionFailure; if parsing throws, returns
         * code 0 with a fixed message asking the user to retry later.
         */
        fun getErrorBody(body: String?): ConnectionFailure {
            return try {
                Gson().fromJson(body, ConnectionFailure::class.java)
            } catch (e: Exception) {
                ConnectionFailure(
                    0,
                    "Impossible de joindre le serveur, merci de reéssayer plus tard"
                )
            }
        }

        /**
         * Joins the login email and the stored password with a colon and encodes the result with
         * Utils.encodeToBase64String; if that throws UnsupportedEncodingException, the failure is
         * logged and an empty string is returned.
         */
        fun getAuthStr(): String {
            val staticCred = Utils.getLoginEmail() + ":" + prefs.loginPwd
            return try {
                Utils.encodeToBase64String(staticCred)
            } catch (e: UnsupportedEncodingException) {
                Utils.loge("CommandFragment", "Impossible d'encoder la chaine d'authentification en basic")
                ""
            }
        }

        /**
         * Rebuilds and re-sends a request from an existing one, reusing its url, tag and body.
         * GET, POST, PUT and PATCH go through the *Net builders and DELETE through
         * AndroidNetworking.delete, which all use the stored url unchanged. Any other method yields
         * null, and nothing is sent.
         */
        fun newRequest(request: TCRequest) {
            // GET is rebuilt without a body, while POST, PUT, PATCH and DELETE copy the text from
            // bodyToString, so a body that fails to write is passed on as null.
            val req = when (request.method) {
                // getNet keeps the stored url unchanged because it already holds the base and path
                // joined when the first request was built; wrapping it with request() starts a
                // fresh trace named after the same tag.
                Method.GET -> request(Builder.getNet(request.url).setTag(request.tag))
                Method.POST, Method.PUT, Method.PATCH, Method.DELETE -> {
                    when (request.method) {
                        Method.POST -> {
                            request(
                                Builder.postNet(request.url).setTag(request.tag)
                                    .addStringBody(bodyToString(request.requestBody))
                            )
                        }
                        Method.PUT -> {
                            request(
                                Builder.putNet(request.url).setTag(request.tag)
                                    .addStringBody(bodyToString(request.requestBody))
                            )
                        }
                        Method.PATCH -> {
                            request(
                                Builder.patchNet(request.url).setTag(request.tag)
                                    .addStringBody(bodyToString(request.requestBody))
                            )
                        }
                        Method.DELETE -> {
                            // DELETE goes straight to AndroidNetworking.delete because Builder
                            // offers no delete variant that takes a full url.
                            request(
                                AndroidNetworking.delete(request.url).setTag(request.tag)
                                    .addStringBody(bodyToString(request.requestBody))
                            )
                        }
                        else -> {
                            null
                        }
                    }
                }
                else -> {
                    null
                }
            }

            // Each listener the failed request recorded is handed to the matching getAs call on
            // the new request; that call submits it and records the listener again, so a later
            // failure can repeat the rebuild.
            if (request.mOkHttpResponseListener != null) req?.getAsOkHttpResponse(request.mOkHttpResponseListener)

            if (request.mJSONObjectRequestListener != null) req?.getAsJSONObject(request.mJSONObjectRequestListener)

            if (request.mJSONArrayRequestListener != null) req?.getAsJSONArray(request.mJSONArrayRequestListener)

            if (request.mStringRequestListener != null) req?.getAsString(request.mStringRequestListener)

            if (request.mBitmapRequestListener != null) req?.getAsBitmap(request.mBitmapRequestListener)
        }

        /**
         * Sets up AndroidNetworking and the default FirebaseApp from the given context; TCRequest
         * starts a Firebase Performance trace when constructed, and that relies on the FirebaseApp
         * being set up.
         */
        fun init(context: Context) {
            AndroidNetworking.initialize(context)
            FirebaseApp.initializeApp(context)
        }

        /**
         * Each overload wraps its builder in a TCRequest, whose constructor starts the trace; the
         * caller then chooses the response type with a getAs call, which submits the request.
         */
        fun request(request: ANRequest.GetRequestBuilder<*>): TCRequest {
            return TCRequest(request)
        }

        fun request(request: ANRequest.PostRequestBuilder<*>): TCRequest {
            return TCRequest(request)
        }

        fun request(request: ANRequest.PatchRequestBuilder): TCRequest {
            return TCRequest(request)
        }

        fun request(request: ANRequest.PutRequestBuilder): TCRequest {
            return TCRequest(request)
        }

        /**
         * Wraps a delete builder, such as one from Builder.delete, in a TCRequest.
         */
        fun requestDelete(request: ANRequest.DeleteRequestBuilder): TCRequest {
            return TCRequest(request)
        }

        /**
         * Wraps a multipart builder, such as one from Builder.upload, in a TCRequest.
         */
        fun request(request: ANRequest.MultiPartBuilder<*>): TCRequest {
            return TCRequest(request)
        }
    }

    /**
     * Error payload read by getErrorBody: the JSON keys statusCode and statusMessage fill
     * error_code and message.
     */
    data class ConnectionFailure(
        @SerializedName("statusCode") val error_code: Int,
        @SerializedName("statusMessage") val message: String
    )

    class TCRequest : ANRequest<ANRequest<*>> {
        /**
         * Created when a constructor first touches it, after super has copied the builder's
         * settings, so the trace is named after the tag set on the builder.
         */
        private val firebaseTrace: Trace by lazy {
            FirebasePerformance.getInstance().newTrace(this.tag.toString())
        }
        /**
         * Each field holds the listener from the last matching getAs call, so newRequest can pass
         * it to the rebuilt request; all stay null until then.
         */
        var mOkHttpResponseListener: OkHttpResponseListener? = null
        var mJSONObjectRequestListener: JSONObjectRequestListener? = null
        var mJSONArrayRequestListener: JSONArrayRequestListener? = null
        var mStringRequestListener: StringRequestListener? = null
        var mBitmapRequestListener: BitmapRequestListener? = null

        /**
         * Every constructor passes its builder to ANRequest and then starts the trace, which a
         * getAs call or deliverError later stops.
         */
        constructor(get: ANRequest.GetRequestBuilder<*>) : super(get) {
            firebaseTrace.start()
        }

        constructor(get: ANRequest.PostRequestBuilder<*>) : super(get) {
            firebaseTrace.start()
        }

        constructor(get: ANRequest.PutRequestBuilder) : super(get) {
            firebaseTrace.start()
        }

        constructor(get: ANRequest.PatchRequestBuilder) : super(get) {
            firebaseTrace.start()
        }

        constructor(get: ANRequest.DeleteRequestBuilder) : super(get) {
            firebaseTrace.start()
        }

        constructor(upload: ANRequest.MultiPartBuilder<*>) : super(upload) {
            firebaseTrace.start()
        }

        /**
         * Stops the trace, logs the error detail, then picks one of three outcomes: retry on a
         * connection error, the auth popup and logout on 401, or plain delivery to the listener
         * for anything else.
         */
        override fun deliverError(anError: ANError) {
            firebaseTrace.stop()
            Utils.loge("Network", anError.errorDetail)
            if ("connectionError" == anError.errorDetail) {
                Utils.loge(
                    "LoginActivity",
                    "ERREUR : Aucune connexion, nouvelle tentative dans 20 secondes..."
                )
                // Runs on the main looper after 2000 ms, that is two seconds. super.deliverError
                // is not called in this branch, so the caller's listener gets no callback for this
                // failure, and a request that keeps failing to connect is resent every two
                // seconds.
                Handler(Looper.getMainLooper()).postDelayed({
                    newRequest(
                        this
                    )
                }, 2000)
            } else if (anError.errorCode == 401) {
                // The popup and logout go through Variables.BASE_ACTIVITY; any exception from
                // either call is caught and logged, and the error still reaches the listener
                // through super.deliverError below.
                Utils.loge("LoginActivity", "ERREUR : Vous devez être authentifié")
                try {
                    Variables.BASE_ACTIVITY.showAuthErrorPopup()
                    Variables.BASE_ACTIVITY.logout()
                } catch (e: Exception) {
                    Utils.loge("Network", "Impossible de switcher")
                }

                super.deliverError(anError)
            } else {
                super.deliverError(anError)
            }
        }

        /**
         * Stops the trace at submission, so it spans from building to sending rather than to the
         * response; the listener is stored for newRequest, and super then submits the request.
         */
        override fun getAsOkHttpResponse(requestListener: OkHttpResponseListener?) {
            firebaseTrace.stop()
            mOkHttpResponseListener = requestListener
            super.getAsOkHttpResponse(requestListener)
        }

        /**
         * Same sequence as getAsOkHttpResponse, for a JSONObject response.
         */
        override fun getAsJSONObject(requestListener: JSONObjectRequestListener?) {
            firebaseTrace.stop()
            mJSONObjectRequestListener = requestListener
            super.getAsJSONObject(requestListener)
        }

        override fun getAsJSONArray(requestListener: JSONArrayRequestListener?) {
            firebaseTrace.stop()
            mJSONArrayRequestListener = requestListener
            super.getAsJSONArray(requestListener)
        }

        override fun getAsString(requestListener: StringRequestListener?) {
            firebaseTrace.stop()
            mStringRequestListener = requestListener
            super.getAsString(requestListener)
        }

        override fun getAsBitmap(requestListener: BitmapRequestListener?) {
            firebaseTrace.stop()
            mBitmapRequestListener = requestListener
            super.getAsBitmap(requestListener)
        }
    }

    /**
     * Scope set on each new methods to force the use of TCPost & TCPut requests
     */
    class Builder {
        companion object {
            /**
             * Joins apiUrl, a slash and the endpoint, so an endpoint of rides gives
             * X/reservation/rides when SERVER_URL is X.
             */
            fun get(url: URL): ANRequest.GetRequestBuilder<*> {
                return AndroidNetworking.get(ServerInfo.getInstance().apiUrl + "/" + url.endpoint)
            }

            fun get(url: String): ANRequest.GetRequestBuilder<*> {
                return AndroidNetworking.get(ServerInfo.getInstance().apiUrl + "/" + url)
            }

            /**
             * Takes the url as given, with no base added.
             */
            fun getNet(url: String): ANRequest.GetRequestBuilder<*> {
                return AndroidNetworking.get(url)
            }

            /**
             * Same joining as get, but on hubUrl, so rides gives X/hub/rides.
             */
            fun getHub(url: URL): ANRequest.GetRequestBuilder<*> {
                return AndroidNetworking.get(ServerInfo.getInstance().hubUrl + "/" + url.endpoint)
            }

            fun getHub(url: String): ANRequest.GetRequestBuilder<*> {
                return AndroidNetworking.get(ServerInfo.getInstance().hubUrl + "/" + url)
            }

            /**
             * Returns a TCPostRequestBuilder, so its null-body and array-wrapping rules apply to
             * every post built here.
             */
            fun post(url: URL): TCPostRequestBuilder {
                return TCPostRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url.endpoint)
            }

            fun post(url: String): TCPostRequestBuilder {
                return TCPostRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url)
            }

            fun postHub(url: URL): TCPostRequestBuilder {
                return TCPostRequestBuilder(ServerInfo.getInstance().hubUrl + "/" + url.endpoint)
            }

            fun postHub(url: String): TCPostRequestBuilder {
                return TCPostRequestBuilder(ServerInfo.getInstance().hubUrl + "/" + url)
            }

            /**
             * Internal and used by newRequest, whose stored url is already absolute.
             */
            internal fun postNet(url: String): TCPostRequestBuilder {
                return TCPostRequestBuilder(url)
            }

            fun put(url: URL): TCPutRequestBuilder {
                return TCPutRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url.endpoint)
            }

            fun put(url: String): TCPutRequestBuilder {
                return TCPutRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url)
            }

            internal fun putNet(url: String): TCPutRequestBuilder {
                return TCPutRequestBuilder(url)
            }

            fun patch(url: URL): TCPatchRequestBuilder {
                return TCPatchRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url.endpoint)
            }

            fun patch(url: String): TCPatchRequestBuilder {
                return TCPatchRequestBuilder(ServerInfo.getInstance().apiUrl + "/" + url)
            }

            internal fun patchNet(url: String): TCPatchRequestBuilder {
                return TCPatchRequestBuilder(url)
            }

            /**
             * Returns a plain DeleteRequestBuilder, so the null-body and array-wrapping rules of
             * the TC builders do not apply to deletes.
             */
            fun delete(url: URL): ANRequest.DeleteRequestBuilder {
                return AndroidNetworking.delete(ServerInfo.getInstance().apiUrl + "/" + url.endpoint)
            }

            fun delete(url: String): ANRequest.DeleteRequestBuilder {
                return AndroidNetworking.delete(ServerInfo.getInstance().apiUrl + "/" + url)
            }

            /**
             * Only a String path is accepted, and it is joined to apiUrl.
             */
            fun upload(url: String): ANRequest.MultiPartBuilder<*> {
                return AndroidNetworking.upload(ServerInfo.getInstance().apiUrl + "/" + url)
            }
        }
    }

    /**
     * A POST builder that changes how JSON bodies are attached; every other builder setting comes
     * from the superclass unchanged.
     */
    class TCPostRequestBuilder(url: String) : ANRequest.PostRequestBuilder<ANRequest.PostRequestBuilder<*>>(url) {
        override fun addJSONObjectBody(jsonObject: JSONObject?): ANRequest.PostRequestBuilder<*> {
            // A null object is replaced by an empty one, so the request is sent with {} as its
            // body.
            return if (jsonObject == null) {
                super.addJSONObjectBody(JSONObject())
            } else
                super.addJSONObjectBody(jsonObject)
        }

        override fun addJSONArrayBody(jsonArray: JSONArray?): ANRequest.PostRequestBuilder<*> {
            // Wraps the array under the key data, so [1,2] is sent as {"data":[1,2]}.
            val obj = JSONObject(mapOf(Pair("data", jsonArray)))
            return super.addJSONObjectBody(obj)
        }
    }

    /**
     * Applies the same body rules as TCPostRequestBuilder to PUT requests.
     */
    class TCPutRequestBuilder(url: String) : ANRequest.PutRequestBuilder(url) {
        override fun addJSONObjectBody(jsonObject: JSONObject?): ANRequest.PostRequestBuilder<*> {
            return if (jsonObject == null) {
                super.addJSONObjectBody(JSONObject())
            } else
                super.addJSONObjectBody(jsonObject)
        }

        override fun addJSONArrayBody(jsonArray: JSONArray?): ANRequest.PostRequestBuilder<*> {
            val obj = JSONObject(mapOf(Pair("data", jsonArray)))
            return super.addJSONObjectBody(obj)
        }
    }

    /**
     * Applies the same body rules as TCPostRequestBuilder to PATCH requests.
     */
    class TCPatchRequestBuilder(url: String) : ANRequest.PatchRequestBuilder(url) {
        override fun addJSONObjectBody(jsonObject: JSONObject?): ANRequest.PostRequestBuilder<*> {
            return if (jsonObject == null) {
                super.addJSONObjectBody(JSONObject())
            } else
                super.addJSONObjectBody(jsonObject)
        }

        override fun addJSONArrayBody(jsonArray: JSONArray?): ANRequest.PostRequestBuilder<*> {
            val obj = JSONObject(mapOf(Pair("data", jsonArray)))
            return super.addJSONObjectBody(obj)
        }
    }
}
