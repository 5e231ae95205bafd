/*
 * Manages an animated bar with a start field and a destination field, each paired with a progress
 * spinner that replaces it while loading. Field methods do nothing until setAdresses binds the
 * views, and spinner methods do nothing until setProgresses runs. Tapping a field sets the shared
 * static CommandFragment.IS_SEARCHING_FROM, copies the field's text into the fragment's address
 * box, opens its search and hides the bar. Place setters store a PlaceModel and show its formatted
 * address. isVisible tracks the bar's state, so the appear and disappear animations run only when
 * it changes.
 */
package fr.calnofen.allexi.components

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.utils.PlaceUtils
import fr.calnofen.allexi.utils.Variables

class Searchbar constructor(private val mActivity: CommandFragment, private val mView: View) {

    /**
     * Only setVisible sets this true; setHidden and fastHide set it false. setHidden flips it
     * before its animation ends, while the view is still on screen.
     */
    var isVisible = false
        private set

    var startPlace: PlaceModel? = null
        private set

    private var mDepart: TextView? = null
    private var mArrivee: TextView? = null

    private var mProgressDepart: ProgressBar? = null
    private var mProgressArrivee: ProgressBar? = null

    var endPlace: PlaceModel? = null
        private set

    /**
     * True when no field is bound or its text is empty, so a hint alone counts as empty.
     */
    val isDepartEmpty: Boolean
        get() = mDepart == null || mDepart!!.text == null || mDepart!!.text.isEmpty()

    val isArriveeEmpty: Boolean
        get() = mArrivee == null || mArrivee!!.text == null || mArrivee!!.text.isEmpty()

    /**
     * With no field bound, the null from the safe call is turned by toString into the text "null",
     * not an empty string.
     */
    val arriveeText: String
        get() = mArrivee?.text.toString()

    /**
     * Click listeners replace earlier ones, but each call adds one more TextWatcher to arrivee.
     */
    fun setAdresses(depart: TextView, arrivee: TextView) {
        mDepart = depart
        mArrivee = arrivee

        mDepart?.setOnClickListener {
            // The flag is set before setSearchAddress runs, so it already names the tapped field:
            // true for start, false for destination.
            CommandFragment.IS_SEARCHING_FROM = true
            mActivity.mAddressEditText?.setText(mDepart!!.text.toString())
            // Puts the cursor after the copied text; the ?: 0 covers a missing address box.
            mActivity.mAddressEditText?.setSelection(mActivity.mAddressEditText?.length() ?: 0)
            mActivity.setSearchAddress(true, false)
            setHidden()
        }

        mArrivee?.setOnClickListener {
            CommandFragment.IS_SEARCHING_FROM = false
            mActivity.mAddressEditText?.setText(mArrivee!!.text.toString())
            mActivity.mAddressEditText?.setSelection(mActivity.mAddressEditText?.length() ?: 0)
            mActivity.setSearchAddress(true, false)
            setHidden()
        }

        mArrivee?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            // This runs after every change, including resetEndPlace. Only a fully empty field
            // calls hidePrice.
            override fun afterTextChanged(editable: Editable) {
                if (mArrivee != null && mArrivee!!.length() == 0) {
                    mActivity.hidePrice()
                }
            }
        })
    }

    fun setProgresses(depart: ProgressBar, arrivee: ProgressBar) {
        mProgressDepart = depart
        mProgressArrivee = arrivee
    }

    fun setDepartProgressVisible() {
        // INVISIBLE keeps the field's layout space, so the bar does not shift while the spinner
        // shows.
        mDepart?.visibility = View.INVISIBLE
        mProgressDepart?.visibility = View.VISIBLE
    }

    fun setDepartProgressHidden() {
        mDepart?.visibility = View.VISIBLE
        mProgressDepart?.visibility = View.INVISIBLE
    }

    fun setArriveeProgressVisible() {
        mArrivee?.visibility = View.INVISIBLE
        mProgressArrivee?.visibility = View.VISIBLE
    }

    fun setArriveeProgressHidden() {
        mArrivee?.visibility = View.VISIBLE
        // This spinner is GONE rather than INVISIBLE, so it stops taking layout space.
        mProgressArrivee?.visibility = View.GONE
    }

    fun setStartPlace(place: PlaceModel?) {
        // A null place is still passed to getFormatedAddress, and the field shows whatever that
        // returns.
        startPlace = place

        if (mDepart != null)
            mDepart!!.text = PlaceUtils.getFormatedAddress(startPlace)
    }

    fun resetStartPlace() {
        if (mDepart != null)
            mDepart!!.text = ""

        startPlace = null
    }

    fun setDepartHint(text: String) {
        if (mDepart != null)
            mDepart!!.hint = text
    }

    fun setEndPlace(place: PlaceModel?) {
        endPlace = place

        if (mArrivee != null)
            mArrivee!!.text = PlaceUtils.getFormatedAddress(endPlace)
    }

    fun resetEndPlace() {
        if (mArrivee != null)
            mArrivee!!.text = ""

        endPlace = null
    }

    fun setArriveeHint(text: String) {
        if (mArrivee != null)
            mArrivee!!.hint = text
    }

    fun setVisible() {
        // For a logged-out user the call is ignored and isVisible stays false.
        if (!Variables.IS_LOGGED_IN)
            return

        // This guard keeps repeated calls from restarting the appear animation.
        if (!isVisible) {
            isVisible = true
            mView.visibility = View.VISIBLE

            val animation = AnimationUtils.loadAnimation(mActivity.context, R.anim.searchbar_appear)
            mView.startAnimation(animation)
        }
    }

    fun setHidden() {
        if (isVisible) {
            isVisible = false

            val animation = AnimationUtils.loadAnimation(mActivity.context, R.anim.searchbar_disappear)
            mView.startAnimation(animation)

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // The bar stays VISIBLE while it animates out and is removed from layout only
                    // here.
                    mView.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Hides at once, with no animation. A disappear animation already running from setHidden still
     * sets GONE when it ends.
     */
    fun fastHide() {
        mView.visibility = View.GONE
        isVisible = false
    }
}
