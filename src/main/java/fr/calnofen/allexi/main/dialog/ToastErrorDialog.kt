/*
 * Shows an error message as a dialog without a title, with white text, and closes it when its root
 * layout is tapped.
 */
package fr.calnofen.allexi.main.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import fr.alloangerstaxi.android.R

class ToastErrorDialog(private val desc: String?, activity: Activity) : Dialog(activity), View.OnClickListener {

    override fun onClick(v: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // no custom title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Window features must be requested before content is set, so the no-title request comes
        // first.
        setContentView(R.layout.toast_error)

        // The toast_error layout must contain a view with this library id, or tv is not found.
        val tv = findViewById<TextView>(com.facebook.R.id.text)
        tv.text = desc
        tv.setTextColor(Color.WHITE)

        val layout = findViewById<LinearLayout>(R.id.toast_layout_root)
        layout.setOnClickListener(this)
    }
}
