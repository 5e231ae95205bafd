/*
 * Shows one selectable constraint per row, picking an icon view or a text label for each
 * `Spe.Value` and colouring it by that value's `isChecked` flag. Clicking a constraint flips
 * `isChecked` directly on the list item and recolours the view, so a later rebind reads the same
 * state back. Each bind builds a fresh constraint view and swaps it into the row, using the row's
 * tag to find and remove the previous one.
 */
package fr.calnofen.allexi.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.utils.Utils

/**
 * `items` is mutated in place through `isChecked`, so the caller's list holds the selection state
 * the user sets here.
 */
class EditableConstraintAdapter(private val items: List<Spe.Value>, val context: Context) : RecyclerView.Adapter<EditableConstraintAdapter.ViewHolder>() {
    private var mToast: Toast? = null
    /**
     * This holds a colour resource id, not a colour int, and every use resolves it through
     * `ContextCompat.getColor`.
     */
    private val constraintColor by lazy { R.color.grey_450 }
    private val constraintColorPressed by lazy { R.color.colorAccent }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_constraint, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = Utils.getConstraintIcon(items[position].label)
        // A result of -1 from `getConstraintIcon` means the label has no icon, so a text view
        // built from the label is used instead.
        val constraint = if (image == -1) {
            // The click lambda toggles the model first and then recolours the clicked view, so the
            // model and the colour stay in step.
            Utils.setTextConstraint(context, items[position].label, constraintColor) {
                if (items[position].isChecked) {
                    items[position].isChecked = false
                    (it as TextView?)?.setTextColor(ContextCompat.getColor(context, constraintColor))
                }
                else {
                    items[position].isChecked = true
                    (it as TextView?)?.setTextColor(ContextCompat.getColor(context, constraintColorPressed))
                }
            }
        }
        else {
            Utils.setImageConstraint(context, image, constraintColor) {
                if (items[position].isChecked) {
                    items[position].isChecked = false
                    (it as ImageView?)?.setColorFilter(ContextCompat.getColor(context, constraintColor), PorterDuff.Mode.SRC_ATOP)
                }
                else {
                    items[position].isChecked = true
                    (it as ImageView?)?.setColorFilter(ContextCompat.getColor(context, constraintColorPressed), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // The 12 dp padding on all sides and the 8 dp start/end margins are converted to pixels
        // for the current density.
        val padding = Utils.convertDpToPixel(12, context)
        val margin = Utils.convertDpToPixel(8, context)
        constraint.setPadding(padding, padding, padding, padding)
        constraint.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
            it.marginStart = margin
            it.marginEnd = margin
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        // This resolves the theme's borderless ripple attribute to a drawable resource id, falling
        // back to 0 if it is unresolved. The `TypedArray` is recycled as soon as the id is read.
        val attrs = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
        val typedArray = context.obtainStyledAttributes(attrs)
        val rippleBackground = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        constraint.setBackgroundResource(rippleBackground)

        // A long press shows the full label. Any toast still showing is cancelled first, so
        // repeated presses replace it instead of queueing. Returning true consumes the event so no
        // click follows.
        constraint.setOnLongClickListener {
            mToast?.cancel()
            mToast = Toast.makeText(context, items[position].label, Toast.LENGTH_SHORT)
            mToast?.show()
            true
        }

        // The new view's initial colour must come from the model, because a recycled row may show
        // an item that was toggled earlier.
        if (!items[position].isChecked) {
            if (constraint is TextView) {
                constraint.setTextColor(ContextCompat.getColor(context, constraintColor))
            }
            else if (constraint is ImageView) {
                constraint.setColorFilter(ContextCompat.getColor(context, constraintColor), PorterDuff.Mode.SRC_ATOP)
            }
        }
        else {
            if (constraint is TextView) {
                constraint.setTextColor(ContextCompat.getColor(context, constraintColorPressed))
            }
            else if (constraint is ImageView) {
                constraint.setColorFilter(ContextCompat.getColor(context, constraintColorPressed), PorterDuff.Mode.SRC_ATOP)
            }
        }

        // `row.tag` holds the constraint view added on the previous bind of this row. Removing it
        // before adding the new one keeps a recycled row from stacking several constraints.
        val row = holder.itemView as LinearLayout
        (row.tag as View?)?.let { row.removeView(it) }
        row.addView(constraint)
        row.tag = constraint
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
