package fr.calnofen.allexi.main

import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textview.MaterialTextView
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * Booking screen fragment: it holds the passenger and vehicle choices and wires the booking panel
 * controls to their actions.
 */
class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    /**
     * Null means no passenger count has been chosen.
     */
    private var specifPassengers: Spe.Value? = null
    /**
     * Null means no vehicle type is selected. selectVehicleType() keeps the option rows' highlight
     * in step with this field.
     */
    private var specifVehicle: Spe.Value? = null
    private var mAddressEditText: EditText? = null


    private var mTypeBerlineView: View? = null
    private var mTypeBerlineImage: ImageView? = null
    private var mTypeBerlineText: TextView? = null
    private var mTypeBerlineCheck: ImageView? = null
    private var mTypeBreakView: View? = null
    private var mTypeBreakImage: ImageView? = null
    private var mTypeBreakText: TextView? = null
    private var mTypeBreakCheck: ImageView? = null
    private var mTypeMonospaceView: View? = null
    private var mTypeMonospaceImage: ImageView? = null
    private var mTypeMonospaceText: TextView? = null
    private var mTypeMonospaceCheck: ImageView? = null
    private var mTypeVanView: View? = null
    private var mTypeVanImage: ImageView? = null
    private var mTypeVanText: TextView? = null
    private var mTypeVanCheck: ImageView? = null
    private var mTypePmrView: View? = null
    private var mTypePmrImage: ImageView? = null
    private var mTypePmrText: TextView? = null
    private var mTypePmrCheck: ImageView? = null

    companion object {

        /**
         * Kept in the companion object, so every instance of this fragment shares it. Zero means
         * no date has been picked yet.
         */
        private var mDateTime: Long = 0

        /* ======================= Panel ======================= */
        private var PANEL_CURRENT_PHASE = 0
    }

    /**
     * Toggles the vehicle choice. Every row is reset to the normal colour, with no check mark and
     * no background, before the when block runs. That way only the chosen row ends up highlighted,
     * and a deselect leaves none highlighted.
     */
    private fun selectVehicleType(vehicleType: Int?) {
        Utils.logd("CommandFragment", "selectVehicleType() : vehicleType = $vehicleType - specifVehicle = ${specifVehicle?.label}")
        mTypeBerlineText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBerlineImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBerlineCheck?.visibility = View.GONE
        mTypeBerlineView?.setBackgroundResource(0)
        mTypeBreakText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBreakImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeBreakCheck?.visibility = View.GONE
        mTypeBreakView?.setBackgroundResource(0)
        mTypeMonospaceText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeMonospaceImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeMonospaceCheck?.visibility = View.GONE
        mTypeMonospaceView?.setBackgroundResource(0)
        mTypeVanText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeVanImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypeVanCheck?.visibility = View.GONE
        mTypeVanView?.setBackgroundResource(0)
        mTypePmrText?.setTextColor(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypePmrImage?.setColorFilter(ContextCompat.getColor(requireActivity(), ThemeUtils.getColorControlNormal(requireContext())))
        mTypePmrCheck?.visibility = View.GONE
        mTypePmrView?.setBackgroundResource(0)
        when {
            // Passing the id of the vehicle already selected clears the choice instead of
            // reselecting it. This branch must stay ahead of the per-id branches, or a second tap
            // could never deselect.
            vehicleType != null && specifVehicle == getSpeVehicleFromId(vehicleType) -> specifVehicle = null
            // Each id below highlights exactly one row and stores the matching value. Any other
            // id, or null, falls through to else and clears the choice.
            vehicleType != null && vehicleType == 22 -> {
                mTypeBerlineText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBerlineImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBerlineCheck?.visibility = View.VISIBLE
                mTypeBerlineView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(22)
            }
            vehicleType != null && vehicleType == 11 -> {
                mTypeBreakText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBreakImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeBreakCheck?.visibility = View.VISIBLE
                mTypeBreakView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(11)
            }
            vehicleType != null && vehicleType == 12 -> {
                mTypeMonospaceText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeMonospaceImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeMonospaceCheck?.visibility = View.VISIBLE
                mTypeMonospaceView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(12)
            }
            vehicleType != null && vehicleType == 23 -> {
                mTypeVanText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeVanImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypeVanCheck?.visibility = View.VISIBLE
                mTypeVanView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(23)
            }
            vehicleType != null && vehicleType == 4 -> {
                mTypePmrText?.setTextColor(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypePmrImage?.setColorFilter(ContextCompat.getColor(requireActivity(), fr.alloangerstaxi.android.R.color.colorAccent))
                mTypePmrCheck?.visibility = View.VISIBLE
                mTypePmrView?.setBackgroundResource(fr.alloangerstaxi.android.R.drawable.background_option_button)
                specifVehicle = getSpeVehicleFromId(4)
            }
            else -> specifVehicle = null // null or invalid value
        }
        Utils.logd("CommandFragment", "Nouveau vehicule sélectionné - specifVehicle = ${specifVehicle?.label}")
    }


    private fun initClickListeners() {

        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // Without location permission, the click is only recorded in FAB_POSITION_CLICKED. The
            // GPS check runs only when the permission is already held.
            if (!Utils.hasLocationPermission(Variables.BASE_ACTIVITY)) {
                Variables.FAB_POSITION_CLICKED = true
            } else {
                checkGPS(Variables.BASE_ACTIVITY)
            }
        }

        requireView().findViewById<AppCompatImageButton>(R.id.back_address).setOnClickListener {
            baseActivityCall1()
        }

        requireView().findViewById<AppCompatImageButton>(R.id.clear_address).setOnClickListener {
            mAddressEditText?.setText("")
        }

        requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa).setOnClickListener {
            // When no date has been chosen (0), the dialog opens at the current time.
            var dateTime: Long = mDateTime
            if (dateTime == 0L) {
                dateTime = Utils.getCurrentTimestamp()
            }

            DateSelectDialog.newInstance(dateTime)
                    .show(Variables.BASE_ACTIVITY.supportFragmentManager, "DateSelectDialog")
        }

        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end).setOnClickListener {
            endTrip()
        }

        requireView().findViewById<LinearLayout>(R.id.passengers).setOnClickListener {
            // The menu lists every label in PASSENGERS_MAP, anchored under the passenger text.
            val popup = PopupMenu(Variables.BASE_ACTIVITY, requireView().findViewById<MaterialTextView>(R.id.text_passengers)!!)

            for (value in Variables.SPE.PASSENGERS_MAP) {
                popup.menu.add(value.label)
            }

            popup.setOnMenuItemClickListener { item: MenuItem ->
                specifPassengers = getSpePassengersFromText(item.title.toString())
                setPassengers(item.title.toString())
                // Returning false reports the click as not consumed.
                false
            }
            popup.show()
        }

        requireView().findViewById<LinearLayout>(R.id.sub_options_layout).setOnClickListener {
            // Collapses the panel only when it is fully expanded. Any other state, including
            // collapsed, hidden or anchored, is set to EXPANDED. If the sliding layout is not
            // found, the safe calls make the click do nothing.
            if (requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            else requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        }

        requireView().findViewById<LinearLayout>(R.id.order_layout).setOnClickListener {
            // Clicks in any other panel phase are ignored, so an order cannot be started from
            // those phases.
            if (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2) tripPreCheck()
        }

        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel).setOnClickListener { view -> onBottomsheetTaxiCancelClick(this, view) }

        requireView().findViewById<LinearLayout>(R.id.payment_addresses).setOnClickListener { view -> onPaymentAddressesClick(view) }
    }

}
