/*
 * Lists the kinds of command a Command object can carry.
 */
package fr.calnofen.allexi.command

enum class CommandType {
    CtNewCurrentTrip,
    CtRequestRadar,
    CtRequestCards,
    CtCardsTimeout,
    CtShutdown,
    CtRequestValidCb
}
