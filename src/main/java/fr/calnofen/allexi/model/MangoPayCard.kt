/*
 * Holds a card's alias, type, CVX value, expiry date and number, each nullable and mutable.
 */
package fr.calnofen.allexi.model

class MangoPayCard(
    var alias: String?,
    var type: String?,
    var cardCvx: String?,
    var cardExpirationDate: String?,
    var cardNumber: String?
)
