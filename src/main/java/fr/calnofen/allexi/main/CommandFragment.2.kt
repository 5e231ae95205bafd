package fr.calnofen.allexi.main

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.material.card.MaterialCardView
import com.welremex.tessa.demo.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import fr.calnofen.allexi.components.Searchbar
import fr.calnofen.allexi.components.Toolbar
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import fr.calnofen.allexi.utils.convertDpToPx

class CommandFragment : Fragment(), OnMapReadyCallback, LifecycleObserver, OnMapsSdkInitializedCallback {
    private var mTaxiFound: Boolean = false

    private var mSlidingUpPanelAnchored: Boolean = false
    private var mSlidingUpPanelWasExpanded: Boolean = false

    /**
     * This is registered as a property initializer, so it runs at construction, before the
     * fragment starts, which registerForActivityResult requires.
     */
    private var duplicateResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
        }
    }

    private val mPanelListener = object : SlidingUpPanelLayout.PanelSlideListener {
        override fun onPanelSlide(panel: View, slideOffset: Float) {
            // The sub options arrow turns with the panel
            val iAlpha = 180 * slideOffset
            // At offset 0.5 the arrow sits at -90 degrees, and when fully expanded it sits at
            // -180.
            requireView().findViewById<ImageView>(R.id.sub_options_icon)?.rotation =
                -iAlpha
            // The bands only act on the transition into them, because each branch checks
            // visibility first and onPanelSlide fires on every frame. Above 0.7 the toolbar and
            // sub options show, between 0.5 and 0.7 both bars hide, and at or below 0.5 the
            // searchbar returns. The boundaries themselves fall to the lower band.
            if (slideOffset > 0.7) {
                // The check uses "== false", so a null toolbar never enters this branch, while "?:
                // false" below treats null as not visible.
                if (mToolbar?.isVisible() == false) {
                    mToolbar?.setVisible()
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    showSubOptions()
                }
            } else if (slideOffset > 0.5) {
                if (mSearchbar?.isVisible() ?: false) {
                    mSearchbar?.setHidden()
                }
                if (mToolbar?.isVisible() ?: false) {
                    mToolbar?.setHidden()
                }
            } else {
                if (mSearchbar?.isVisible() == false) {
                    mSearchbar?.setVisible()
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    hideSubOptions()
                }
            }
        }

        override fun onPanelExpanded(panel: View) {
            mSlidingUpPanelWasExpanded = true
        }

        // The camera is recentered only on a collapse that follows an expand. The flag is cleared
        // first so that a repeated collapse does nothing.
        override fun onPanelCollapsed(panel: View) {
            if (mSlidingUpPanelWasExpanded) {
                mSlidingUpPanelWasExpanded = false
                newCameraCenter()
                // In phases 1 and 2 the sheet is also scrolled back to the top, and the camera is
                // recentered again after that scroll.
                if (PANEL_CURRENT_PHASE == 1 || PANEL_CURRENT_PHASE == 2) {
                    requireView().findViewById<ScrollView>(R.id.bottom_sheet_srcollview)?.scrollTo(
                        0,
                        0
                    )
                    newCameraCenter()
                }
            }
        }

        override fun onPanelAnchored(panel: View) {
        }

        override fun onPanelShownExecuted(view: View, interpolator: Interpolator, i: Int) {}

        override fun onPanelHiddenExecuted(view: View, interpolator: Interpolator, i: Int) {}

        override fun onPanelLayout(view: View, panelState: SlidingUpPanelLayout.PanelState) {
        }

        override fun onPanelHidden(view: View) {
        }

        override fun onPanelCollapsedStateY(view: View, y: Boolean) {

        }

        override fun onPanelExpandedStateY(view: View, y: Boolean) {

            // When expanded the card fills the screen edge to edge with no margins and square
            // corners. When collapsed it gets 8dp margins, a 10 radius and elevation 8.
            if (y) {
                // Expanded
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.radius = 0f
                ((requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.layoutParams as ViewGroup.MarginLayoutParams?)
                    ?.setMargins(0, 0, 0, 0)
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.requestLayout()
            } else {
                // Collapsed
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.cardElevation =
                    8f
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.radius = 10f
                ((requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.layoutParams as ViewGroup.MarginLayoutParams?)
                    ?.setMargins(
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt(),
                        convertDpToPx(context!!, 8f).toInt()
                    )
                (requireView().findViewById(R.id.bottom_sheet) as MaterialCardView?)?.requestLayout()
            }
        }
    }

    /**
     * The taxi sheet recenters on a collapse only when it leaves the anchored state, and always
     * recenters on reaching the anchor.
     */
    private val mPanelTaxiListener =
        object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {

            }

            override fun onPanelExpanded(panel: View) {
                mSlidingUpPanelWasExpanded = true
            }

            override fun onPanelCollapsed(panel: View) {
                if (mSlidingUpPanelAnchored) {
                    mSlidingUpPanelAnchored = false
                    newCameraCenter()
                }
            }

            override fun onPanelAnchored(panel: View) {
                mSlidingUpPanelAnchored = true
                if (mSlidingUpPanelWasExpanded) {
                    mSlidingUpPanelWasExpanded = false
                }
                newCameraCenter()
            }

            override fun onPanelShownExecuted(view: View, interpolator: Interpolator, i: Int) {}

            override fun onPanelHiddenExecuted(view: View, interpolator: Interpolator, i: Int) {}

            override fun onPanelLayout(view: View, panelState: SlidingUpPanelLayout.PanelState) {
            }

            override fun onPanelHidden(panel: View) {
            }

            override fun onPanelCollapsedStateY(view: View, y: Boolean) {}

            override fun onPanelExpandedStateY(view: View, y: Boolean) {
                // The taxi sheet must exist and have FrameLayout params, since this cast is not
                // null-safe and throws otherwise.
                val params =
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.layoutParams as FrameLayout.LayoutParams
                val animator: ValueAnimator
                if (y) {
                    // Both directions start from the current top margin, so a reversal
                    // mid-animation continues from where the margins are. It ends at 0 when
                    // expanded and at 8dp when collapsed.
                    animator = ValueAnimator.ofInt(params.topMargin, 0)
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.radius = 0f
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.cardElevation = 0f
                    // Once a taxi is found, the accent layer is hidden and the green layer is
                    // revealed or unrevealed instead.
                    if (mTaxiFound) {
                        (requireView().findViewById(R.id.bg_color_reveal_accent) as FrameLayout?)?.visibility =
                            View.INVISIBLE
                        Utils.revealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_green))
                    } else {
                        Utils.revealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_accent))
                    }
                    hideToolbarTitle()
                } else {
                    animator = ValueAnimator.ofInt(
                        params.topMargin,
                        Utils.convertDpToPixel(8, Variables.BASE_ACTIVITY)
                    )
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.radius =
                        Utils.convertDpToPixel(10, Variables.BASE_ACTIVITY).toFloat()
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.cardElevation = 8f
                    if (mTaxiFound) {
                        (requireView().findViewById(R.id.bg_color_reveal_accent) as FrameLayout?)?.visibility =
                            View.INVISIBLE
                        Utils.unrevealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_green))
                    } else {
                        Utils.unrevealView(requireView().findViewById<FrameLayout>(R.id.bg_color_reveal_accent))
                    }
                    showToolbarTitle()
                }
                // The same animated value drives all four margins of the taxi sheet
                animator.addUpdateListener { valueAnimator ->
                    val animatedParams =
                        (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.layoutParams as FrameLayout.LayoutParams
                    // animatedValue is an Int because the animator was built with ofInt.
                    animatedParams.topMargin = valueAnimator.animatedValue as Int
                    animatedParams.leftMargin = valueAnimator.animatedValue as Int
                    animatedParams.rightMargin = valueAnimator.animatedValue as Int
                    animatedParams.bottomMargin = valueAnimator.animatedValue as Int
                    (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.requestLayout()
                }
                // Margins reach their target in 250 ms, independent of the panel slide.
                animator.duration = 250L
                animator.start()
                (requireView().findViewById(R.id.bottom_sheet_taxi) as MaterialCardView?)?.invalidate()
            }
        }

    private var preAuthResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {


        }
    }

    var mResultReceiver: AddressResultReceiver? = null
    var mOrderingState: Int = 0
    var mSearchbar: Searchbar? = null
    private var mToolbar: Toolbar? = null
    var mLibelle: TextView? = null
    var mTextOrderButton: TextView? = null
    var mTextOrderButtonDesc: TextView? = null
    var mMap: GoogleMap? = null
    var mAddressEditText: EditText? = null
    internal var isFromSearch: Boolean = false

    /**
     * A pick from search always replaces the start place and recenters on it. Outside phase 0 it
     * also moves the start marker, and the price is shown only once an end marker exists.
     */
    private fun listenerFrom(): (PlaceModel?) -> Unit = { model ->
        isFromSearch = true
        setStartPlace(model)
        if (PANEL_CURRENT_PHASE != 0) {
            setStartMarker(model)
            if (mEndMarker != null) {
                showPrice(true)
            }
        }
        newCameraCenter(true, model)
    }

    companion object {
        /**
         * This is shared by every instance of the fragment, not held per instance. Phase 0 keeps
         * listenerFrom from placing markers.
         */
        var PANEL_CURRENT_PHASE: Int = 0
        var mEndMarker: Marker? = null
    }

}
