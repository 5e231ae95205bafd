package fr.calnofen.allexi.model

/**
 * Model utilisateur: [User]
 *
 * @property usr_id Id utilisateur
 * @property role Role utilisateur
 * @property status Status utilisateur
 * @property usr_title Titre utilisateur
 * @property usr_firstname Prenom utilisateur
 * @property usr_lastname Nom utilisateur
 * @property usr_email Adresse mail
 * @property usr_mobile Numero de téléphone
 * @property usr_country Pays utilisateur
 * @property usr_optin Opt-in utilisateur
 * @property cmp_name Nom de la compagnie
 * @property subscriber_code Code du collaborateur
 * @property service_code Code de service
 * @property isAkosCBUser Compte Akos CB utilisateur
 * @property profile [Profile]
 * @property config [Config]
 */
class User {
    /**
     * Every field starts null and has a setter, so any of them may be absent when read.
     */
    var usr_id: Int? = null
    var role: String? = null
    var status: Int? = null
    var usr_title: String? = null
    var usr_firstname: String? = null
    var usr_lastname: String? = null
    var usr_email: String? = null
    var usr_mobile: String? = null
    var usr_country: String? = null
    /**
     * Declared as Number, so the stored subtype can vary, and == between an Int 1 and a Double 1.0
     * is false.
     */
    var usr_optin: Number? = null
    var cmp_name: String? = null
    var subscriber_code: String? = null
    var service_code: String? = null
    var isAkosCBUser: Boolean? = null
    var profile: Profile? = null
    var config: Config? = null

    /**
     * Not a data class, so equals stays identity-based. This output holds name, email and mobile,
     * so logging it writes personal data.
     */
    override fun toString(): String {
        return "User(usr_id=$usr_id, " +
                "role=$role, " +
                "status=$status, " +
                "usr_title=$usr_title, " +
                "usr_firstname=$usr_firstname, " +
                "usr_lastname=$usr_lastname, " +
                "usr_email=$usr_email, " +
                "usr_mobile=$usr_mobile, " +
                "usr_country=$usr_country, " +
                "usr_optin=$usr_optin, " +
                "cmp_name=$cmp_name, " +
                "subscriber_code=$subscriber_code, " +
                "service_code=$service_code, " +
                "isAkosCBUser=$isAkosCBUser, " +
                "profile=$profile, " +
                "config=$config)"
    }

}
