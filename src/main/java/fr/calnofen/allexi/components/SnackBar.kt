/*
 * Shows Material snackbars on one anchor view, with an optional action button. The overload
 * without a length shows an indefinite snackbar. It also posts a task to the main looper that
 * dismisses the snackbar 6000 ms later.
 */
package fr.calnofen.allexi.components

import android.os.Handler
import android.os.Looper
import android.view.View

import com.google.android.material.snackbar.Snackbar

/**
 * Snackbar.make attaches each snackbar from mView. Every overload shows nothing for a null message.
 */
class SnackBar constructor(private val mView: View) {

    fun show(message: String?, length: Int) {
        if (message == null) return

        Snackbar.make(mView, message, length)
                .show()
    }

    fun show(message: String?, length: Int, button: String?, listener: View.OnClickListener?) {
        if (message == null) return

        Snackbar.make(mView, message, length)
                .setAction(button, listener)
                .show()
    }

    fun show(message: String?, button: String?, listener: View.OnClickListener?) {
        if (message == null) return

        val snackbar = Snackbar.make(mView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(button, listener)
        snackbar.show()

        // Indefinite snackbar, dismissed after 6 seconds if still shown
        Handler(Looper.getMainLooper()).postDelayed(
                {
                    // If the user or the action has already closed it, nothing is dismissed.
                    if (snackbar.isShown)
                        snackbar.dismiss()
                },
                6000
        )
    }
}
