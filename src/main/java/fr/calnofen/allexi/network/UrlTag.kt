package fr.calnofen.allexi.network

/**
 * Tag attached to a request through the network builder's setTag, as the trip check does with
 * BOOKING_READ. The str text need not match the constant name: FAVORITES carries "add_favorite"
 * and RESEND_SMS carries "send_sms".
 */
enum class UrlTag(val str: String) {
    AUTH("auth"),
    LOGIN("login"),
    CHECK_SMS("check_sms"),
    RESEND_SMS("send_sms"),
    RESET_PASSWORD("reset_password"),
    RADAR("radar"),
    LEGAL_NOTICES("legal_notices"),
    FAVORITES("add_favorite"),
    SPECIFICS("specifics"),
    ESTIMATE_PRICE("estimate_price"),
    BOOKING("booking"),
    BOOKING_DELETE("booking_delete"),
    BOOKING_READ("booking_read"),
    BOOKING_VALID_CB("booking_valid_cb"),
    RATING("rating"),
    TOKEN("token"),

    AKOSCB_USER("akoscb_user"),       // Récupère les informations utilisateurs liées aux cartes compatibles

    AKOSCB_UPDATE("akoscb_update"),  // Abonnement aux messages d'evenements AkosCb.
    AKOSCB_REG_CREDIT_CARD("akoscb_register_credit_card"), // Enregistrement d'une carte bancaire traditionnelle
    ABSORB_REG_MANGO_PAY_CARD("akoscb_register_mongopay_card"), // Enregistrement d'une carte absorb via MangoPay
    AKOSCB_CONFIRM_CARD("akoscb_confirm_card"),  // Confirmation d'enregistrement d'une carte via MangoPay
    AKOSCB_REMOVE_CARD("akoscb_remove_card"), // Suppression d'une carte enregistrée (bancaire ou Absorb).
    AKOSCB_CHANGE_DEFAULT_CARD("akoscb_change_default_card"), // Modification de la carte par défaut.
    AKOSCB_GET_RECEIPT("akoscb_get_receipt"),   // Récupération du reçu pour une course
    POI("poi"),
    AVAILABLE("available"),
    DIRECTIONS("directions"),
    NEARBY_SEARCH("nearby_search"),
    DELETE_USER("delete_user"),
    ADDRESSES("addresses")

}
