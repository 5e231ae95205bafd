/*
 * Builds a Material alert dialog around an inflated trip-details layout and exposes its date texts
 * and row layouts for states 0 to 2 and 5 to 12, so a caller can fill them in. Creating the
 * builder at construction forces the layout to inflate once, through setView. Every view lookup
 * after that reads from that one inflated view. The OK button runs an optional caller callback and
 * then dismisses the base class's dialog.
 */
package fr.calnofen.allexi.main.dialog

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.alloangerstaxi.android.R

class TripDetailsDialogHelper(context: Context) : BaseDialogHelper() {

    /**
     * Inflated with no parent, so the root's own layout parameters are not applied.
     */
    override val dialogView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.dialog_trip_details, null)
    }

    /**
     * Must stay declared after dialogView: delegates initialise in declaration order, and this
     * initializer reads dialogView through its lazy delegate.
     */
    override val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(
        ContextThemeWrapper(
            context,
            R.style.AlertDialogMaterialTheme
        )
    ).setView(dialogView)



    /**
     * Each lookup runs once on first access and is then cached; states 3 and 4 have no views here.
     */
    val state1Date: TextView by lazy {
        dialogView.findViewById(R.id.state_1_date)
    }

    val state0Date: TextView by lazy {
        dialogView.findViewById(R.id.state_0_date)
    }

    val state2Date: TextView by lazy {
        dialogView.findViewById(R.id.state_2_date)
    }

    val state5Date: TextView by lazy {
        dialogView.findViewById(R.id.state_5_date)
    }

    val state6Date: TextView by lazy {
        dialogView.findViewById(R.id.state_6_date)
    }

    val state7Date: TextView by lazy {
        dialogView.findViewById(R.id.state_7_date)
    }

    val state8Date: TextView by lazy {
        dialogView.findViewById(R.id.state_8_date)
    }

    val state9Date: TextView by lazy {
        dialogView.findViewById(R.id.state_9_date)
    }

    val state10Date: TextView by lazy {
        dialogView.findViewById(R.id.state_10_date)
    }

    val state11Date: TextView by lazy {
        dialogView.findViewById(R.id.state_11_date)
    }

    val state12Date: TextView by lazy {
        dialogView.findViewById(R.id.state_12_date)
    }

    /**
     * Row containers for the same state numbers as the date views above.
     */
    val state1Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_1_layout)
    }

    val state0Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_0_layout)
    }

    val state2Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_2_layout)
    }

    val state5Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_5_layout)
    }

    val state6Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_6_layout)
    }

    val state7Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_7_layout)
    }

    val state8Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_8_layout)
    }

    val state9Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_9_layout)
    }

    val state10Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_10_layout)
    }

    val state11Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_11_layout)
    }

    val state12Layout: LinearLayout by lazy {
        dialogView.findViewById(R.id.state_12_layout)
    }



    private val closeOk: Button by lazy {
        dialogView.findViewById(R.id.button_ok)
    }

    /**
     * Passing nothing still makes the button dismiss the dialog; a second call replaces the
     * earlier listener.
     */
    fun closeIconClickListener(func: (() -> Unit)? = null) {
        closeOk.setClickListenerToDialogIcon(func)
    }

    // Runs the optional callback, then closes the dialog.
    private fun View.setClickListenerToDialogIcon(func: (() -> Unit)?) {
        setOnClickListener {
            func?.invoke()
            // With no dialog set yet, the tap only runs the callback.
            dialog?.dismiss()
        }
    }
}
