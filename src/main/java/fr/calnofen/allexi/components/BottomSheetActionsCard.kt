/*
 * Shows a bottom sheet of actions for one saved card. Its single entry opens a confirmation
 * dialog, and the dialog's positive button asks the owning CreditCardsActivity to remove that
 * card. The sheet closes itself when there is no card, after any tap, and on pause.
 */
package fr.calnofen.allexi.components

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.BottomSheetAdapter
import fr.calnofen.allexi.main.CreditCardsActivity
import fr.calnofen.allexi.model.BottomSheetAction
import fr.calnofen.allexi.model.Card

class BottomSheetActionsCard(
    private val mActivity: CreditCardsActivity,
    private val card: Card?
) :
    BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreate(savedInstanceState)
        // The layout is inflated with an inflater taken from the fragment's context rather than
        // the one passed in. The layout must hold a ListView with id dialog_listView.
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.bottom_sheet_actions_document, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no card there is nothing to act on, so the sheet closes before any listener is set.
        if (card == null) {
            dismiss()
            return
        }

        val items = ArrayList<BottomSheetAction>()
        items.add(BottomSheetAction("Supprimer", R.drawable.ic_delete_24))

        val listView = view.findViewById<ListView>(R.id.dialog_listView)
        listView.adapter = BottomSheetAdapter(mActivity, items)
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    // Position 0 is the only row, Supprimer.
                    0 -> {
                        showConfirmDeleteDialog(card)
                    }
                }
                // Every tap closes the sheet, allowing state loss. The confirmation dialog is
                // built on the activity's context, so it stays on screen after the sheet is gone.
                dismissAllowingStateLoss()
            }
    }

    override fun onPause() {
        super.onPause()
        dismissAllowingStateLoss()
    }

    private fun showConfirmDeleteDialog(card: Card) {
        val builder = MaterialAlertDialogBuilder(
            ContextThemeWrapper(mActivity, R.style.AlertDialogMaterialTheme)
        )
        builder.setTitle(mActivity.getString(R.string.title_info))
        // The confirmation message is formatted with the card's lastDigits.
        builder.setMessage(mActivity.getString(R.string.desc_popup_delete_card, card.lastDigits))
        builder.setPositiveButton(mActivity.getString(R.string.yes)) { dialog, _ ->
            mActivity.removeCard(card)
            dialog?.dismiss()
        }
        builder.setNegativeButton(mActivity.getString(R.string.cancel)) { dialog, _ -> dialog?.dismiss() }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
