package fr.calnofen.allexi.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.calnofen.allexi.components.SearchPoi
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import java.util.Calendar

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {

    private var mMap: GoogleMap? = null

    // The map touches :
    // disable when order is in progress.
    var mIsMapTouchEnabled = true

    private var mSearchbar: Searchbar? = null
    private var mToolbar: Toolbar? = null
    private var mFab: FloatingActionButton? = null
    private var mTextOrderButton: TextView? = null
    private var mTextOrderButtonDesc: TextView? = null
    private var mLibelle: TextView? = null
    private var mIsAnUpdate = false
    private var mOrderingState = 0
    private var mTaxiFound = false
    private var mHaveToRequestRadar = true
    private val mPanelListener: SlidingUpPanelLayout.PanelSlideListener
    private val mPanelTaxiListener: SlidingUpPanelLayout.PanelSlideListener


    companion object {
        /**
         * Held in the companion, so the phase, end marker and date are shared by every instance of
         * this fragment.
         */
        private var PANEL_CURRENT_PHASE = 0
        internal var mEndMarker: Marker? = null

        private var mDate: TextView? = null
        private var mDateTime: Long = 0
    }

    /**
     * Switches the screen to a phase: 0 shows the idle map, 1 an immediate order, 2 a reservation
     * with a date, 3 the search for a taxi and 4 the following of a trip. It calls requireView(),
     * so it must run only while the fragment's view exists.
     */
    fun setPanelPhase(phase: Int) {
        PANEL_CURRENT_PHASE = phase
        Utils.loge("CommandFragment", "Changement état PANEL_CURRENT_PHASE - Nouvel état $PANEL_CURRENT_PHASE")
        // The drawer is locked closed at the start of every phase; only phase 0 with a logged-in
        // user unlocks it again below. A phase outside 0 to 4 only logs and leaves the drawer
        // locked.
        BaseActivity.mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        when (phase) {
            0 -> {
                mIsMapTouchEnabled = true
                if (mMap != null) {
                    setMyLocation(true)
                    runRadarThread()
                    mMap!!.uiSettings.isScrollGesturesEnabled = true
                    mMap!!.uiSettings.isZoomGesturesEnabled = true
                    setMapStateListener()
                }
                mHaveToRequestRadar = true
                mIsAnUpdate = false

                if (Variables.IS_LOGGED_IN) {
                    BaseActivity.mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                }
                // Ordering states 3, 4 and 5 keep the stored trip and offer to show it. Any other
                // state forgets the found taxi and empties "current_trip".
                if (mOrderingState == 3 || mOrderingState == 4 || mOrderingState == 5) {
                    if (mTextOrderButton != null) {
                        mTextOrderButton!!.setText(fr.alloangerstaxi.android.R.string.show_order)
                    }
                    if (mTextOrderButtonDesc != null) {
                        mTextOrderButtonDesc!!.visibility = View.GONE
                    }
                } else {
                    mTaxiFound = false
                    if (mTextOrderButton != null) {
                        mTextOrderButton!!.setText(fr.alloangerstaxi.android.R.string.button_action1)
                    }
                    if (mTextOrderButtonDesc != null) {
                        mTextOrderButtonDesc!!.visibility = View.VISIBLE
                    }
                    BaseActivity.mPreferences!!.edit().putString("current_trip", "").apply()
                }

                requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = View.VISIBLE
                requireView().findViewById<MaterialCardView>(R.id.bottom_sheet_taxi)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE

                animateDrawerIconToBackIcon(false)
                setCrosshairVisible(true)

                requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.bottom_sheet_second_view)?.visibility = View.GONE
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelHeight(dp2px(88.0))
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                // disable touch and treat the panel as a background
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = false

                setFabVisible(mFab, true)
                hideOrderLayout(false)


                if (mEndMarker != null) {
                    mEndMarker!!.remove()
                }
                mEndMarker = null

                clearPolylines()
                if (mSearchbar != null) {
                    mSearchbar!!.setVisible()
                    mSearchbar!!.resetEndPlace()
                }

                if (mToolbar != null) {
                    mToolbar!!.setHidden()
                }
                requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE
                hideOrderLayout(false)
                selectVehicleType(null)
                setDefaultPassengers()
                reinitTripInterface()
            }

        1, 2 -> {
            updateDestHint()
            updatePaiementEnCompte()
            stopRadarThread()
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_no_coverage)?.visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(0, 0)
            // Radar requests stop for the whole order, and only phase 0 turns them back on.
            mHaveToRequestRadar = false

            if (mMap != null) {
                mMap!!.uiSettings.isScrollGesturesEnabled = true
                mMap!!.uiSettings.isZoomGesturesEnabled = true
            }

            setFabVisible(mFab, false)
            setCrosshairVisible(false)
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_actions)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bottom_sheet_second_view)?.visibility = View.VISIBLE
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)

            // enable touch and treat the panel as a bottomsheet
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelSlideListener(mPanelListener)

            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            SearchPoi(this@CommandFragment, mSearchbar?.getStartPlace())
            getAvailable(mSearchbar?.getStartPlace()?.latLng)
            if (phase == 1) {
                requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa)?.visibility = View.GONE
                // Zero marks an order with no reserved date.
                mDateTime = 0
                showOrderLayout(fr.alloangerstaxi.android.R.string.button_action1)
            } else {
                // A new reservation starts at the current time and opens the date dialog. An
                // update keeps the date already chosen.
                if (phase == 2 && !mIsAnUpdate) {
                    val calendar = Calendar.getInstance()
                    mDateTime = calendar.timeInMillis
                    mDate?.text = Utils.timeToStrDate(mDateTime)
                    // Init with 'now' date & time
                    DateSelectDialog.newInstance(mDateTime).show(Variables.BASE_ACTIVITY!!.supportFragmentManager, "DateSelectDialog")
                }
                requireView().findViewById<RelativeLayout>(R.id.bottomsheet_head_resa)?.visibility = View.VISIBLE
                showOrderLayout(fr.alloangerstaxi.android.R.string.button_action2)
            }

            hideSubOptions()

            // With a destination marker the price is shown. Otherwise the panel height is
            // refreshed in a posted task, after the visibility changes above have been laid out.
            if (mEndMarker != null) {
                showPrice(true)
            } else {
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.post { refreshPanelHeight() }
            }
        }
        3 -> {
            hideOrderLayout(false)
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            // A phase 3 or 4 without a stored trip id cannot be resumed, so it falls back to phase
            // 0. The return stops this branch after that nested phase change.
            if (BaseActivity.mPreferences!!.getString("current_trip", "").isNullOrEmpty()) {
                reinitUIAfterError()
                return
            }
            // The non-null assertion holds because the id was just checked to be non-empty.
            setSearchingTaxi(BaseActivity.mPreferences!!.getString("current_trip", "")!!)
        }
        4 -> {
            hideOrderLayout(false)
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
            if (BaseActivity.mPreferences!!.getString("current_trip", "").isNullOrEmpty()) {
                reinitUIAfterError()
                return
            }
            followTrip(BaseActivity.mPreferences!!.getString("current_trip", "")!!,false)
        }
    }
}


    // Drops the current trip and resets the interface
    private fun reinitUIAfterError() {
        mOrderingState = 0
        // The trip id is copied to "last_trip" before "current_trip" is emptied, and app_state 0
        // is saved with them.
        BaseActivity.mPreferences!!.edit().putString("last_trip", BaseActivity.mPreferences!!.getString("current_trip", "")).putString("current_trip", "").putInt("app_state", mOrderingState).apply()
        mTaxiFound = false
        AlertHelper.get().cancelAll()
        Utils.logw("CommandFragment","reinitUIAfterError() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        // This re-enters setPanelPhase with phase 0, so this reset runs inside any phase 3 or 4
        // branch that called it.
        setPanelPhase(mOrderingState)
        animateDrawerIconToBackIcon(false)
    }


    /**
     * Shared layout for phases 3 and 4. It stops the radar, hides the order sheet, shows the taxi
     * sheet with its cancel row, and raises the collapsed panel to 270 dp, against 88 dp in phase
     * 0.
     */
    fun setPendingTripUI() {
        stopRadarThread()
        mHaveToRequestRadar = false
        mTaxiFound = false
        setMyLocation(false)
        // While a trip is pending, the map can be neither scrolled nor zoomed, and the crosshair
        // is hidden.
        mIsMapTouchEnabled = false
        mMap?.uiSettings?.isScrollGesturesEnabled = false
        mMap?.uiSettings?.isZoomGesturesEnabled = false
        requireView().findViewById<AppCompatImageButton>(R.id.crosshair)?.visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.crosshair_shadow)?.alpha = 0.0f
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet)?.visibility = View.GONE
        requireView().findViewById<MaterialCardView>(R.id.bottom_sheet_taxi)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_cancel)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_end)?.visibility = View.GONE
        mSearchbar?.setHidden()
        mToolbar?.setVisible()
        mToolbar?.setTitle(getString(fr.alloangerstaxi.android.R.string.toolbar_action3))
        mToolbar?.setBackOnClickListener {
            // An expanded panel is collapsed first, otherwise the back action goes to the activity
            if (requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            } else {
                Utils.logw("CommandFragment","setBackOnClickListener() [AVANT] PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
                baseActivityCall3()
            }
        }
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setShadowHeight(0)
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelHeight(dp2px(270.0))
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.isTouchEnabled = true
        // The taxi listener replaces the order listener that phases 1 and 2 set.
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.setPanelSlideListener(mPanelTaxiListener)
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }


    // Phase 3 => Recherche d'un taxi
    private fun setSearchingTaxi(resID: String) {
        setPendingTripUI()
        preSearchUi()
        Utils.logw("CommandFragment","setSearchingTaxi() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        // The phase is checked after the UI setup, so the trip state is polled only while the
        // phase is still 3.
        if (PANEL_CURRENT_PHASE != 3) {
            return
        }
        // Check the current state of the trip
        runCheckCommingTripsState(true,resID)
    }

    // Phase 4
    fun followTrip(id: String,isSaved:Boolean?) {
        mTaxiFound = true
        // Only an explicit false forces phase 4 and the pending layout. With true or null, the
        // current phase is kept and the check below runs only if it is already 4.
        if (isSaved == false) {
            PANEL_CURRENT_PHASE = 4
            setPendingTripUI()
        }
        if (mLibelle != null) mLibelle!!.visibility = View.VISIBLE
        if (mLibelle != null) mLibelle!!.text = getString(fr.alloangerstaxi.android.R.string.r_cup_ration_du_taxi)

        Utils.logw("CommandFragment","followTrip() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
        if (PANEL_CURRENT_PHASE != 4) {
            return
        } else {
            runCheckCommingTripsState(true,id)
        }
    }

    private fun setCheckingUi() {
        setPendingTripUI()
        checkUi()
        Utils.logw("CommandFragment","setCheckingUi() PANEL_CURRENT_PHASE = $PANEL_CURRENT_PHASE")
    }

    fun preSearchUi() {
        // State 3 is saved as "app_state", so the search state can be read back from the
        // preferences.
        mOrderingState = 3
        BaseActivity.mPreferences!!.edit().putInt("app_state", mOrderingState).apply()
        requireView().findViewById<LinearLayout>(R.id.bottomsheet_taxi_head_green)?.visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.bottomsheet_taxi_progress)?.visibility = View.VISIBLE
        mLibelle?.text = getString(fr.alloangerstaxi.android.R.string.getting_a_taxi)
        if (mLibelle != null) mLibelle!!.visibility = View.VISIBLE
        hideOrderLayout(true)
    }
}
