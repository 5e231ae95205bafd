package fr.calnofen.allexi.main

import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.model.AddressModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.TokenFcmRequest
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mOrderingState = 0
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    internal var mDatabase: SqlDatabase? = null

    companion object {
        /**
         * These companion fields are shared by every instance of the fragment and outlive any one
         * fragment's view. mPaymentAddressText keeps a reference to a view.
         */
        private var PANEL_CURRENT_PHASE = 0
        private var mAddressSelected: AddressModel? = null
        private var mPaymentAddressText: TextView? = null
    }

    private fun onCancelTripDialog(fragment: CommandFragment, view: View) {
        val builder = MaterialAlertDialogBuilder(
            ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme)
        )
        val inflater = Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        if (inflater != null) {
            val dialogueView =
                inflater.inflate(R.layout.dialog_cancel_trip, null)
            builder.setView(dialogueView)
            val alertDialog = builder.create()
            alertDialog.show()
            (dialogueView.findViewById<View>(R.id.button_cancel) as Button).setOnClickListener {
                dismissDialog(alertDialog, it)
            }
            (dialogueView.findViewById<View>(R.id.button_action) as Button).setOnClickListener {
                confirmCancelTrip(fragment, alertDialog, it)
            }
        }
    }

    /* ----------------------------------------------------------------- */
    /* APPEL API ANNULATION DE COURSE                                     */
    /* ----------------------------------------------------------------- */

    private fun dismissDialog(alertDialog: AlertDialog, view: View) {
        alertDialog.dismiss()
    }

    private fun confirmCancelTrip(fragment: CommandFragment, alertDialog: AlertDialog, view: View) {
        val currentTrip = BaseActivity.mPreferences.getString("current_trip", "")
        // An empty "current_trip" means there is no booking id to cancel on the server. In that
        // case only the local state is reset: the stored trip, progress bar, app_state and alerts.
        if (currentTrip != "") {
            val item = Bundle()
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Main")
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, "Annulation de la course $currentTrip")
            fragment.mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, item)
            // Builds the path as BOOKING + "/" + id + BOOKING_DELETE. For example, id "42" gives
            // BOOKING endpoint, then "/42", then the delete suffix.
            val url = URL.BOOKING.endpoint + "/" + currentTrip + URL.BOOKING_DELETE.endpoint
            val builder = Network.Builder.get(url).setTag(UrlTag.BOOKING_DELETE)
                .addHeaders("Authorization", "Basic " + Network.getAuthStr())
            Network.request(builder).getAsJSONObject(CancelTripRequestListener(fragment))
        } else {
            fragment.mDatabase?.deleteCurrentTrip(null)
            fragment.goneProgressBar()
            fragment.mOrderingState = 0
            // Persists app_state 0 so the stored state matches the reset in-memory state.
            BaseActivity.mPreferences.edit().putInt("app_state", fragment.mOrderingState).apply()
            AlertHelper.get().cancelAll()
            fragment.baseActivityCall3()
        }
        // The dialog closes in both branches, after the request has been sent or the local reset
        // has finished.
        alertDialog.dismiss()
    }

    /* ----------------------------------------------------------------- */
    /* BARRE D'ADRESSE                                                    */
    /* ----------------------------------------------------------------- */

   private fun showAddressMenu(view: View?) {
        if (Variables.ADDRESSES.size > 0) {
            // Requires mPaymentAddressText to be set, because the menu is anchored to it. With no
            // addresses, no menu is shown.
            val popupMenu = PopupMenu(Variables.BASE_ACTIVITY, mPaymentAddressText!!)
            for (i in Variables.ADDRESSES.indices) {
                // The title is company and city joined with no separator.
                // onAddressMenuItemSelected rebuilds the same string to find the address, so both
                // must stay in sync.
                popupMenu.menu.add(Variables.ADDRESSES[i].company + Variables.ADDRESSES[i].city)
            }
            popupMenu.setOnMenuItemClickListener {
                onAddressMenuItemSelected(it)
            }
            popupMenu.show()
        }
    }

   private fun onAddressMenuItemSelected(item: MenuItem): Boolean {
        mPaymentAddressText?.text = item.title
        for (addressModel in Variables.ADDRESSES) {
            // The first address whose joined text equals the title wins. Two addresses with the
            // same company and city resolve to the first one.
            if ((addressModel.company + addressModel.city).contentEquals(item.title)) {
                BaseActivity.mPreferences.edit().putString("address", addressModel.id).apply()
                mAddressSelected = addressModel
                return false
            }
        }
        // No match stores "-1" as the selected address id, and mAddressSelected keeps its previous
        // value.
        BaseActivity.mPreferences.edit().putString("address", "-1").apply()
        return false
    }

    /* ----------------------------------------------------------------- */
    /* PLIAGE OPTIONS                                                     */
    /* ----------------------------------------------------------------- */

    private fun showSubOptions() {
        // Expanding the sub options hides the payment header. hideSubOptions shows the header
        // again and swaps the label back.
        requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.sub_options)?.let {
            it.text = getString(R.string.less_options_libelle)
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            it.visibility = View.GONE
        }
    }

    private fun hideSubOptions() {
        requireView().findViewById<MaterialTextView>(com.welremex.tessa.demo.R.id.sub_options)?.let {
            it.text = getString(R.string.more_options_libelle)
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /* ----------------------------------------------------------------- */
    /* SUPPRESSION/ AFFICHAGE DU LAYOUT                                   */
    /* ----------------------------------------------------------------- */

    private fun hideOrderLayout(withAnimation: Boolean?) {
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            // This only acts when the layout is visible, so repeated calls do nothing.
            if (it.visibility == View.VISIBLE) {
                // A null withAnimation is treated the same as false.
                if (withAnimation == true) {
                    val animation: Animation = AnimationUtils.loadAnimation(
                        MainApplication.instance!!.applicationContext, R.anim.fade_out
                    )
                    // If the animation fails, the error is logged and the layout is still set to
                    // GONE.
                    try {
                        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.startAnimation(animation)
                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "hideOrderLayout error : " + e.message)
                    }
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

   private fun showOrderLayout(txt: Int?, withAnimation: Boolean = true) {
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            // This only acts when the layout is GONE, so calling it while it is shown just updates
            // the text.
            if (it.visibility == View.GONE) {
                if (withAnimation) {
                    // The layout must be VISIBLE before the fade-in starts, otherwise the
                    // animation is not drawn.
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.VISIBLE
                    }
                    val animation: Animation = AnimationUtils.loadAnimation(
                        MainApplication.instance!!.applicationContext, R.anim.fade_in
                    )
                    try {
                        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.startAnimation(animation)
                    } catch (e: Exception) {
                        Utils.loge("CommandFragment", "showOrderLayout error : " + e.message)
                    }
                } else {
                    requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
        // A null txt keeps the current text.
        if (txt != null) {
            requireView().findViewById<TextView>(com.welremex.tessa.demo.R.id.order_text)?.let {
                it.text = getString(txt)
            }
        }
    }

    /* ----------------------------------------------------------------- */
    /* METHODES                                                           */
    /* ----------------------------------------------------------------- */

    internal fun refreshPanelHeight() {
        // The bottom_sheet_head_resa height counts only while that header is VISIBLE.
        var resaHeight = 0
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head_resa)?.let {
            if (it.visibility == View.VISIBLE) {
                requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head_resa)?.let {resaHead ->
                    resaHeight = resaHead.height
                }
            }
        }
        var height = 0
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.bottomsheet_head)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.price_layout)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.sub_options_layout)?.let {
            height +=  it.height
        }
        requireView().findViewById<RelativeLayout>(com.welremex.tessa.demo.R.id.header_payment_layout)?.let {
            height += it.height
        }
        requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.order_layout)?.let {
            height += it.height
        }
        requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.bottom_sheet_progress)?.let {
            height += it.height
        }
        height += resaHeight
        // The panel height is the sum of the section heights plus a 12dp margin. For example,
        // sections of 60, 80 and 40 px with 12dp = 24 px at density 2 give a total of 204 px.
        // Heights stay 0 until the views have been laid out.
        val heightTotal: Int = (height
                + Utils.convertDpToPixel(12, MainApplication.instance!!.applicationContext))
        requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.let {
            it.panelHeight = heightTotal
        }
        // The camera is recentred because the panel height changes how much of the map stays
        // uncovered.
        newCameraCenter()
    }

    fun setPanelState(state: SlidingUpPanelLayout.PanelState) {
        requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.let {
            it.panelState = state
        }
    }

    fun getPanelState(): SlidingUpPanelLayout.PanelState? {
        // Returns null when the view has no sliding_layout. Like the other helpers, it throws
        // through requireView() when the fragment has no view.
        return requireView().findViewById<SlidingUpPanelLayout>(com.welremex.tessa.demo.R.id.sliding_layout)?.panelState
    }

    private fun goneProgressBar() {
        requireView().findViewById<ProgressBar>(com.welremex.tessa.demo.R.id.bottom_sheet_progress)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks the options header as selected while the bottom sheet is scrolled down
        val onScrollChangedListener: () -> Unit = {
            requireView().findViewById<LinearLayout>(com.welremex.tessa.demo.R.id.sub_options_layout)?.let {
                // canScrollVertically(-1) is true once the content has moved away from the top.
                // The header therefore stays selected until the user scrolls back to the very top.
                it.isSelected = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)
                    ?.canScrollVertically(-1) ?: false
            }
        }
        requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.setOnTouchListener(object : View.OnTouchListener {
            private var observer: ViewTreeObserver? = null
            // The scroll listener is attached on the first touch. It is attached again if the
            // ViewTreeObserver is no longer alive, because calls on a dead observer throw.
            // Returning false leaves the touch to the ScrollView, so scrolling still works.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (observer == null) {
                    observer = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.viewTreeObserver
                    observer?.addOnScrollChangedListener(onScrollChangedListener)
                } else if (!observer?.isAlive!!) {
                    observer?.removeOnScrollChangedListener(onScrollChangedListener)
                    observer = requireView().findViewById<ScrollView>(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview)?.viewTreeObserver
                    observer?.addOnScrollChangedListener(onScrollChangedListener)
                }
                return false
            }
        })



        // The database instance is stored before the setup calls that follow in this method.
        mDatabase = SqlDatabase.getInstance(requireContext())

        initClickListeners()

        Utils.logw("CommandFragment", "onCreateView() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")

        baseActivityCall2()

        setPassengers(getString(R.string.unavailable))

        selectVehicleType(null)

        bottomSheetActions(requireView())

        getSpecifics()

        launch()
    }

    /* ----------------------------------------------------------------- */
    /* GET REGED ID                                                       */
    /* ----------------------------------------------------------------- */

    private fun getRegId() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Utils.loge("CommandFragment", "FirebaseMessaging - get token - Impossible de récupérer le token : " + task.exception)
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result
                // The token is saved locally before it is sent to the server through
                // TokenFcmRequest.
                BaseActivity.mPreferences.edit().putString("regId", token).apply()
                Utils.loge("CommandFragment", "FirebaseMessaging - get token - TOKEN = $token")
                TokenFcmRequest.updateTokenRequest(token)
            }

    }

}
