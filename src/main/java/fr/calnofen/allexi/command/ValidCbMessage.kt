/*
 * Carries a nullable hub identifier, with a readable toString.
 */
package fr.calnofen.allexi.command

class ValidCbMessage {
    var hubId: String? = null

    override fun toString(): String {
        return "ValidCbMessage(hubId=$hubId)"
    }
}
