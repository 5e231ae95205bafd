package fr.calnofen.allexi.command

/**
 * Pairs a CommandType with an untyped payload; both fields stay mutable.
 */
class Command(type: CommandType, data: Any?) {
    var commandType: CommandType = type
    var commandData: Any? = data
}
