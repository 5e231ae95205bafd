/*
 * Holds one billing address, filled field by field with nothing checked or required, and printed
 * in full by toString for logs.
 */
package fr.calnofen.allexi.model

/**
 * A billing address of the user. Every field may be null.
 */
class AddressModel {
    var id: String? = null
    var company: String? = null
    var street_number: String? = null
    var address: String? = null
    var postal_code: String? = null
    var city: String? = null

    override fun toString(): String {
        return "AddressModel(id=$id, company=$company, street_number=$street_number, address=$address, postal_code=$postal_code, city=$city)"
    }
}
