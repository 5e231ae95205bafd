/*
 * Feeds a list of BottomSheetAction entries to an ArrayAdapter, so each row shows one entry's text
 * and image resource.
 */
package fr.calnofen.allexi.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.model.BottomSheetAction

class BottomSheetAdapter(
    private val context: Activity,
    private val bsAction: ArrayList<BottomSheetAction>
) : ArrayAdapter<BottomSheetAction>(context,
    R.layout.bottom_sheet_action_item, bsAction
) {
    /**
     * Inflates a fresh row on every call without using the passed view. With a null root the
     * attach flag has no effect, and the inflated row itself is returned.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater: LayoutInflater = context.layoutInflater
        val rowView = inflater.inflate(
            R.layout.bottom_sheet_action_item,
            null,
            true
        )
        val txt = rowView.findViewById<TextView>(R.id.doc_action_txt)
        val img = rowView.findViewById<ImageView>(R.id.doc_action_img)
        txt.text = bsAction[position].txt
        img.setImageResource(bsAction[position].img)
        return rowView
    }
}
