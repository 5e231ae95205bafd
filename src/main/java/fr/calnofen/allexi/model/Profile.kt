/*
 * Holds a profile's id, name, deferred-payment values, allowedDays and optional timetables;
 * Timetables wraps a nullable list of Timetable entries, each an id with start and end kept as
 * strings. Every field is nullable, and the toString methods nest so a Profile prints its
 * timetables too.
 */
package fr.calnofen.allexi.model

import java.util.ArrayList

class Profile {
    var id: Int? = null
    var name: String? = null
    var companyDeferredPayment: Int? = null
    var affectedDeferredPaymentByManager: Int? = null
    var deferredPayment: Int? = null
    var allowedDays: Int? = null
    var timetables: Timetables? = null

    class Timetables {
        var items: ArrayList<Timetable>? = null

        override fun toString(): String {
            return "Timetables(items=${items?.toString()})"
        }
    }

    class Timetable {
        var id: Int? = null
        var start: String? = null
        var end: String? = null

        override fun toString(): String {
            return "Timetable(id=$id, start=$start, end=$end)"
        }
    }

    override fun toString(): String {
        return "Profile(id=$id, name=$name, companyDeferredPayment=$companyDeferredPayment, affectedDeferredPaymentByManager=$affectedDeferredPaymentByManager, deferredPayment=$deferredPayment, allowedDays=$allowedDays, timetables=$timetables)"
    }
}
