/*
 * Holds the token fields as received plus two absolute expiry times. These start at 0 and are
 * filled by TokenRequest.accesToken; while they are 0, accessTokenIsValid reports the token as
 * expired.
 */
package fr.calnofen.allexi.model

/**
 * Access token of the hub, as the token endpoint sends it. expires_in and refresh_expires_in are
 * in seconds; the two expiration times are set on reception, in milliseconds.
 */
class Token {
    var access_token: String? = null
    var refresh_token: String? = null
    var expires_in: Long = 0
    var refresh_expires_in: Long = 0

    var expirationTime: Long = 0
    var refreshExpirationTime: Long = 0
}
