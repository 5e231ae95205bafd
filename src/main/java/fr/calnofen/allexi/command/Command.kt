package fr.calnofen.allexi.command

/**
 * Pairs a CommandType with an untyped payload; both fields stay mutable.
 */
class Command(type: CommandType, data: Any?) {
    var commandType: CommandType = type
    var commandData: Any? = data

    companion object {
        /** Selects a payment mode (a Variables.SPE.ID.PAYMENT code) on the order screen. */
        fun setPaymentMode(mode: Int) = fr.calnofen.allexi.main.CommandFragment.instance.checkSelectedPayment(mode)
    }
}
