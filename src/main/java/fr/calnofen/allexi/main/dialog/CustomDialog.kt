/*
 * Builds a themed Material dialog around an inflated layout that exposes a message text, a header
 * image and two buttons. The view is lazy, but the builder passes it to setView during
 * construction, so inflation happens as soon as the object is created. Each button setter labels
 * its button and installs a handler that runs the optional callback and then dismisses the stored
 * dialog.
 */
package fr.calnofen.allexi.main.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.alloangerstaxi.android.R

class CustomDialog(context: Context) : BaseDialogHelper() {
    override val dialogView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
    }
    override val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(
        ContextThemeWrapper(context, R.style.AlertDialogMaterialTheme)
    ).setView(dialogView)

    public val message: TextView by lazy {
        dialogView.findViewById(com.facebook.R.id.message)
    }
    public val header: ImageView by lazy {
        dialogView.findViewById(R.id.header)
    }
    private val backButton: Button by lazy {
        dialogView.findViewById(R.id.button_back)
    }

    private val okButton: Button by lazy {
        dialogView.findViewById(R.id.button_ok)
    }

    fun backButtonClickListener(txt: String, func: (() -> Unit)? = null) {
        backButton.text = txt
        setClickListenerToDialogIcon(backButton, func)
    }

    fun okButtonClickListener(txt: String, func: (() -> Unit)? = null) {
        okButton.text = txt
        setClickListenerToDialogIcon(okButton, func)
    }

    /**
     * The dialog field stays null until create() runs, so a click before then only invokes func
     * and dismisses nothing.
     */
    private fun setClickListenerToDialogIcon(view: View, func: (() -> Unit)?) {
        view.setOnClickListener {
            func?.invoke()
            dialog?.dismiss()
        }
    }
}
