/*
 * Holds company contact fields, all nullable, and tells the screen whether a title can be shown.
 */
package fr.calnofen.allexi.model

/**
 * Contact details of the company, sent with the specificities. description is HTML.
 */
class Informations {
    var name: String? = null
    var address: String? = null
    var description: String? = null
    var phone: String? = null
    var mail: String? = null
    var site: String? = null

    /**
     * The title block is shown only when there is a name.
     */
    fun hasTitle(): Boolean {
        // Blank counts as missing, so a name of spaces only gives false, as null does.
        return !name.isNullOrBlank()
    }

    override fun toString(): String {
        return "Informations(name=$name, address=$address, description=$description, phone=$phone, mail=$mail, site=$site)"
    }
}
