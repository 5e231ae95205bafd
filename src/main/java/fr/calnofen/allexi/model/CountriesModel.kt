/*
 * Holds one country-list entry with non-null text fields, so readers need no null checks. toString
 * prints all three for logs.
 */
package fr.calnofen.allexi.model

/**
 * A country of the country list: number is the ISO code ("FR"), dialCode the phone prefix
 * ("+33"). Never null, so a missing value reads as "".
 */
class CountriesModel {
    var number: String = ""
    var name: String = ""
    var dialCode: String = ""

    override fun toString(): String {
        return "CountriesModel(number=$number, name=$name, dialCode=$dialCode)"
    }
}
