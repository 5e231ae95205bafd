/*
 * Base for dialog helpers: subclasses supply a Material builder and its content view, callers
 * adjust cancelable and isBackGroundTransparent, then call create(), which builds the AlertDialog,
 * keeps it in dialog and returns it.
 */
package fr.calnofen.allexi.main.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class BaseDialogHelper {
    abstract val builder: MaterialAlertDialogBuilder
    abstract val dialogView: View

    var cancelable: Boolean = true
    var isBackGroundTransparent = true
    var dialog: AlertDialog? = null

    fun onCancelListener(func: () -> Unit): MaterialAlertDialogBuilder {
        return builder.setOnCancelListener { func() }
    }

    /**
     * Both flags are read only here, so they must be set before this call; changing them later
     * leaves the built dialog untouched.
     */
    fun create(): AlertDialog {
        dialog = builder
            .setCancelable(cancelable)
            .create()
        if (isBackGroundTransparent) dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog!!
    }
}
