/*
 * Sends a synchronous multipart POST that deletes the logged-in account. It pairs the stored login
 * email with the given password and returns only the HTTP status code.
 */
package fr.calnofen.allexi.network

import fr.calnofen.allexi.utils.Utils

object AccountRequest {
    const val TAG = "AccountRequest"

    fun deleteAccount(password: String): Int {
        Utils.logw(TAG, "delete account")
        return Network.Builder.post(URL.DELETE_USER)
            .setTag(UrlTag.DELETE_USER)
            .setContentType("multipart/form-data")
            .addBodyParameter("email", Utils.getLoginEmail())
            .addBodyParameter("password", password)
            .build()
            .executeForOkHttpResponse().okHttpResponse.code()
    }
}
