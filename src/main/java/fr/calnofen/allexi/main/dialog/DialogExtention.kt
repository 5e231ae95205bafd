/*
 * Activity and Fragment entry points that configure a TripDetailsDialogHelper through a receiver
 * block and return the result of its create().
 */
package fr.calnofen.allexi.main.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

fun Activity.showTripDetailsAlertDialog(func: TripDetailsDialogHelper.() -> Unit): AlertDialog {
    val dialogHelper = TripDetailsDialogHelper(this)
    func(dialogHelper)
    return dialogHelper.create()
}

fun Fragment.showTripDetailsAlertDialog(func: TripDetailsDialogHelper.() -> Unit): AlertDialog {
    // requireContext() throws if the fragment is not attached to a context.
    val dialogHelper = TripDetailsDialogHelper(requireContext())
    func(dialogHelper)
    return dialogHelper.create()
}
