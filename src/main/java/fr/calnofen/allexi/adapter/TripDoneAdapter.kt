/*
 * Feeds a RecyclerView with completed bookings, where a null entry in the list stands for a
 * loading row at the end. The adapter watches the list's scrolling and asks its listener for more
 * data when the last visible row nears the end. It then stays in a loading state until setLoaded
 * is called. Each booking row has a compact cover and a detail panel, and only the row at
 * expandedPosition shows its details; clicks switch it by rebinding the old and new rows. Buttons
 * in the detail panel hand the booking to other screens: a reorder dialog, the rating dialog, a
 * receipt request and a timeline dialog.
 */
package fr.calnofen.allexi.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.alloangerstaxi.android.BuildConfig
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.dialog.TripDetailsDialogHelper
import fr.calnofen.allexi.main.tripFragment.TripFragment
import fr.calnofen.allexi.model.Spe
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import java.text.DecimalFormat

/**
 * The adapter mixes two view types over one list of bookings; recyclerView may be null, in which
 * case no paging listener is installed and the posted insert notifications in addItem are not
 * sent.
 */
class TripDoneAdapter(private val mFragment: Fragment, private val recyclerView: RecyclerView?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row data in display order; a null element is rendered as a progress row, and every non-null
     * element is bound as a booking, so positions here match adapter positions one to one.
     */
    private val mList: ArrayList<TripList.Booking?> = ArrayList<TripList.Booking?>()

    /**
     * RecyclerView.NO_POSITION (-1) means no row is expanded.
     */
    private var expandedPosition = RecyclerView.NO_POSITION

    /**
     * Called at most once per loading cycle from the scroll listener; it stays null until
     * setOnLoadMoreListener is called.
     */
    private var onLoadMoreListener: TripFragment.OnLoadMoreListener? = null

    /**
     * Guards against repeated load requests: set by the scroll listener when a request fires and
     * cleared only by setLoaded, so the caller must call setLoaded after each batch or paging
     * stops.
     */
    private var loading: Boolean = false
    /**
     * Refreshed on every scroll event from the layout manager and only read by the paging check.
     */
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    /**
     * How many rows before the end the paging request fires.
     */
    private val visibleThreshold = 5

    /**
     * The paging listener is installed only when the list already has a LinearLayoutManager at
     * construction time, because findLastVisibleItemPosition belongs to that class; any other
     * layout manager gets no paging.
     */
    init {
        if (recyclerView != null && recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                    // Example: with 20 items and row 15 as the last visible one, 20 <= 15 + 5
                    // holds, so a load is requested; lists shorter than 10 rows never page.
                    if (!loading
                        && totalItemCount >= 10
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)
                    ) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener!!.onLoadMore()
                        }
                        // The flag is raised even when no listener is set, so without a listener
                        // paging stays locked until setLoaded is called.
                        loading = true
                    }
                }
            })
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: TripFragment.OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setLoaded() {
        loading = false
    }

    /**
     * Null entries never reach bindTripDone because getItemViewType maps them to the progress
     * type, which makes the non-null assertion hold for booking rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.bindTripDone(mList[position]!!, mFragment)
        } else if (holder is TripAdapter.ProgressViewHolder) {
            // Progress rows reuse TripAdapter's holder and only need their spinner set to
            // indeterminate.
            holder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is derived from nullness alone, so adding null through addItem is how a
        // loading row is appended.
        return if (mList[position] != null) VIEW_ITEM else VIEW_PROG
    }

    /**
     * Both layouts are inflated with the fragment's context and attachToRoot false, as
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEM) {
            viewHolder = ViewHolder(
                LayoutInflater.from(mFragment.context)
                    .inflate(R.layout.row_trip, parent, false)
            )
        } else {
            viewHolder = TripAdapter.ProgressViewHolder(LayoutInflater.from(mFragment.context).inflate(R.layout.progress_bar_recycler, parent, false))
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Accepts null to append a progress row; the position is captured before posting so that later
     * additions cannot shift it.
     */
    fun addItem(trip: TripList.Booking?) {
        mList.add(trip)
        val insertedPos = mList.size - 1
        // The notification is posted instead of sent directly because RecyclerView rejects
        // structural change notifications while it is scrolling or computing a layout, and this
        // method can run from the scroll callback through onLoadMore.
        recyclerView?.post(Runnable { notifyItemInserted(insertedPos) })
    }

    fun addItem(pos: Int, trip: TripList.Booking) {
        mList.add(pos, trip)
        recyclerView?.post(Runnable { notifyItemInserted(pos) })
    }

    /**
     * Rebinds everything at once, so no insert animation runs for the batch.
     */
    fun addAll(trip: List<TripList.Booking>) {
        mList.addAll(trip)
        notifyDataSetChanged()
    }

    /**
     * Notified synchronously, so it must not be called during a scroll or layout pass.
     */
    fun removeItem(pos: Int) {
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * The expanded index is reset first so that no stale position is kept for rows that no longer
     * exist.
     */
    fun clearData() {
        expandedPosition = RecyclerView.NO_POSITION

        val size = mList.size
        if (size > 0) {
            // Clearing through a full subList empties the backing list in one range operation,
            // matching the single range removal notice that follows.
            mList.subList(0, size).clear()
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Inner so that click handling and binding can read and change the adapter's expandedPosition
     * and list and call its notify methods. All views are looked up once here and reused across
     * rebinds, so every bind has to reset each view it may have changed for an earlier booking.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val layoutTripCover: ConstraintLayout = itemView.findViewById<ConstraintLayout?>(R.id.layout_trip_cover)
        private val date: TextView = layoutTripCover.findViewById<TextView?>(R.id.date)
        private val from: TextView = layoutTripCover.findViewById<TextView?>(R.id.from)
        private val to: TextView = layoutTripCover.findViewById<TextView?>(R.id.to)
        private val reference: TextView = layoutTripCover.findViewById<TextView?>(R.id.reference)
        private val layoutStateCover: LinearLayout = layoutTripCover.findViewById<LinearLayout?>(R.id.layout_state_cover)
        private val dividerCover: FrameLayout = layoutTripCover.findViewById<FrameLayout?>(R.id.divider_cover)
        private val imgPaymentCover: ImageView = layoutTripCover.findViewById<ImageView?>(R.id.img_payment_cover)

        private val layoutTripDetail: ConstraintLayout = itemView.findViewById<ConstraintLayout?>(R.id.layout_trip_detail)
        private val detailsBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.details)
        private val updateBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.update)
        private val cancelBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.cancel)
        private val followBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.follow)
        private val noteBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.note)
        private val replayBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.replay)
        private val receiptBtn: TextView = layoutTripDetail.findViewById<TextView?>(R.id.receipt)
        private val detailState: TextView = layoutTripDetail.findViewById<TextView?>(R.id.detail_state)
        private val detailFrom: TextView = layoutTripDetail.findViewById<TextView?>(R.id.detail_from)
        private val detailTo: TextView = layoutTripDetail.findViewById<TextView?>(R.id.detail_to)
        private val detailReference: TextView = layoutTripDetail.findViewById<TextView?>(R.id.detail_reference)
        private val detailHeader: LinearLayout = layoutTripDetail.findViewById<LinearLayout?>(R.id.detail_header)
        private val detaildate: TextView = layoutTripDetail.findViewById<TextView?>(R.id.detail_date)
        private val dividerDetail: FrameLayout = layoutTripDetail.findViewById<FrameLayout?>(R.id.divider_details)
        private val taxi: TextView = layoutTripDetail.findViewById<TextView?>(R.id.taxi)
        private val luggages: TextView = layoutTripDetail.findViewById<TextView?>(R.id.luggages)
        private val price: TextView = layoutTripDetail.findViewById<TextView?>(R.id.price)
        private val passengers: TextView = layoutTripDetail.findViewById<TextView?>(R.id.passengers)
        private val vehicleTxt: TextView = layoutTripDetail.findViewById<TextView?>(R.id.vehicle_txt)
        private val vehicleImg: ImageView = layoutTripDetail.findViewById<ImageView?>(R.id.vehicle_img)
        private val vehicleLayout: LinearLayout = layoutTripDetail.findViewById<LinearLayout?>(R.id.vehicle_layout)
        private val constraints: TextView = layoutTripDetail.findViewById<TextView?>(R.id.constraints)
        private val comment: TextView = layoutTripDetail.findViewById<TextView?>(R.id.comment)
        private val paymentMethodTxt: TextView = layoutTripDetail.findViewById<TextView?>(R.id.payment_method)

        /**
         * Only the cover, the detail panel and four buttons get this listener; follow, cancel and
         * update are hidden in bind and have no handler here.
         */
        init {
            replayBtn.setOnClickListener(this)
            noteBtn.setOnClickListener(this)
            detailsBtn.setOnClickListener(this)
            receiptBtn.setOnClickListener(this)
            layoutTripDetail.setOnClickListener(this)
            layoutTripCover.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row that is being removed or not yet laid out has no adapter position, and
            // indexing the list with -1 would throw.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return
            when (v.id) {
                R.id.layout_trip_cover -> {
                    // The previously expanded row is rebound first so that it falls back to its
                    // cover; if it is the same row, it is simply rebound twice.
                    if (expandedPosition >= 0) {
                        notifyItemChanged(expandedPosition)
                    }

                    // Example: with row 3 expanded, a click on row 7's cover rebinds row 3
                    // collapsed and then row 7 expanded.
                    expandedPosition = getBindingAdapterPosition()
                    notifyItemChanged(expandedPosition)
                }
                R.id.layout_trip_detail -> {
                    // A tap anywhere on the detail panel collapses it; buttons inside the panel
                    // consume their own clicks and do not reach this branch.
                    expandedPosition = RecyclerView.NO_POSITION
                    notifyItemChanged(getBindingAdapterPosition())
                }
                R.id.details -> showTripDetailsDialog()
                R.id.replay -> {
                    // A nonzero app_state in the shared preferences blocks reordering and only
                    // shows an error snackbar; zero opens the reorder dialog.
                    if (BaseActivity.mPreferences.getInt("app_state", 0) != 0) {
                        //Si l'app est en cours de course
                        if (mFragment.getView() != null) {
                            // The snackbar is attached to the activity's content view, not the
                            // fragment's view, which is only checked for existence.
                            val v: View = Variables.BASE_ACTIVITY.findViewById<View?>(android.R.id.content)
                            SnackBar(v)
                                .show(mFragment.getString(R.string.error_still_in_order), 0)
                        }
                    } else {
                        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(mFragment.requireContext(), R.style.AlertDialogMaterialTheme))
                        // The dialog layout is inflated with a null parent because the builder
                        // attaches it as the dialog's content view.
                        val view: View = (mFragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_order_again, null)
                        builder.setView(view)
                        val alertDialog: AlertDialog = builder.create()
                        alertDialog.show()

                        // Both buttons read the position again at click time, after the command
                        // screen has been switched to, and then pass the booking to
                        // CommandFragment; the boolean given to orderAgainUI is the only
                        // difference between them.
                        view.findViewById<View?>(R.id.button_order_now).setOnClickListener(View.OnClickListener { v ->
                            Variables.BASE_ACTIVITY.commandSwitch()
                            CommandFragment.getInstance().orderAgainUI(false)
                            CommandFragment.getInstance().setDataFromTripModel(mList.get(getBindingAdapterPosition())!!)
                            alertDialog.dismiss()
                        })
                        view.findViewById<View?>(R.id.button_order_later).setOnClickListener(View.OnClickListener { v ->
                            Variables.BASE_ACTIVITY.commandSwitch()
                            CommandFragment.getInstance().orderAgainUI(true)
                            CommandFragment.getInstance()
                                .setDataFromTripModel(mList.get(getBindingAdapterPosition())!!)
                            alertDialog.dismiss()
                        })
                    }
                }
                // The id is stored on the TripFragment instance before the permission check
                // starts, so whatever follows the check can use it.
                R.id.receipt -> if (mList.get(getBindingAdapterPosition())?.id != null) {
                    TripFragment.getInstance()
                        .setTripId(mList.get(getBindingAdapterPosition())!!.id.toString())
                    TripFragment.getInstance().verifyStoragePermissions()
                }
                // The rating dialog receives the id as a string, the stored rating converted to
                // Float and the previous rating comment.
                R.id.note -> if (mList.get(getBindingAdapterPosition())?.id != null) {
                    TripFragment.getInstance().createRatingDialog(
                        mList.get(getBindingAdapterPosition())!!.id.toString(), mList.get(getBindingAdapterPosition())!!.rating.toFloat(), mList.get(
                            getBindingAdapterPosition()
                        )!!.ratingComment
                    )
                }
                else -> {}
            }
        }

        /**
         * Fills both the cover and the detail panel from one booking, then shows one of them
         * depending on whether this row is the expanded one. The date falls back from the booking
         * time to the call time and then to a fixed placeholder.
         */
        @SuppressLint("SetTextI18n")
        fun bindTripDone(trip: TripList.Booking, mFragment: Fragment) {
            //DATE
            val strDate: String? =
                if (trip.bookingDatetime != null) Utils.strDateToRealStrDate(trip.bookingDatetime) else if (trip.callDatetime != null) Utils.strDateToRealStrDate(
                    trip.callDatetime
                ) else "Date indisponible"
            date.text = strDate

            //FROM
            var fromAddress = ""
            // Builds "number street, zipcode city", skipping the zipcode or city when its text
            // already appears. Example: "5", "Main St", "1000", "Town" gives "5 Main St, 1000
            // Town"; with no number the result starts with a space.
            if (trip.number != null) fromAddress += trip.number
            if (trip.street != null) fromAddress += " " + trip.street
            if (trip.zipcode != null && !fromAddress.contains(trip.zipcode)) fromAddress += ", " + trip.zipcode
            if (trip.city != null && !fromAddress.contains(trip.city)) fromAddress += " " + trip.city

            from.text = fromAddress
            detailFrom.text = fromAddress
            detailReference.text = trip.axygestId
            detaildate.text = strDate

            // For done trips the follow, cancel and update actions are always hidden, while rating
            // and reordering are always offered.
            followBtn.visibility = View.GONE
            cancelBtn.visibility = View.GONE
            updateBtn.visibility = View.GONE
            noteBtn.visibility = View.VISIBLE
            replayBtn.visibility = View.VISIBLE

            //TO
            var destination = trip.destination
            if (destination == null) destination = itemView.context.getString(R.string.no_destination)
            to.text = destination
            detailTo.text = destination

            //BACKGROUND
            ViewCompat.setBackground(layoutStateCover, ThemeUtils.getOverlay(itemView.context, 8f))
            // Every bind first resets these backgrounds to the theme overlay. This keeps a
            // recycled row from keeping a previous booking's state color, which statuses 0, 11 and
            // 12 paint over below.
            ViewCompat.setBackground(detailHeader, ThemeUtils.getOverlay(itemView.context, 8f))
            ViewCompat.setBackground(date, ThemeUtils.getOverlay(itemView.context, 16f))
            ViewCompat.setBackground(
                imgPaymentCover,
                ThemeUtils.getOverlay(itemView.context, 16f)
            )

            //TEXT COLOR
            var textColor: Int
            // textColor is assigned on every branch, and statuses without a colored header keep
            // the overlay background and use the theme's colorOnBackground. Statuses 0, 11 and 12
            // all use the state_11 color with white text and differ only in their label string.
            if (trip.bookingStatus == null) {
                val stateStr = mFragment.getString(R.string.state_unavailable)
                textColor = ContextCompat.getColor(
                    mFragment.requireContext(),
                    ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
                )
                detailState.text = mFragment.getString(R.string.trip_str_unavailable)
                reference.text = stateStr
            } else {
                when (trip.bookingStatus) {
                    0 -> {
                        val stateStr = mFragment.getString(R.string.state_0)
                        val bgColor = ContextCompat.getColor(
                            mFragment.requireContext(),
                            R.color.state_11
                        )
                        textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.white)
                        layoutStateCover.setBackgroundColor(bgColor)
                        detailState.text = mFragment.getString(R.string.trip_str, stateStr)
                        reference.text = stateStr
                        detailHeader.setBackgroundColor(bgColor)
                    }

                    10 -> {
                        val stateStr = mFragment.getString(R.string.state_10)
                        textColor = ContextCompat.getColor(
                            mFragment.requireContext(),
                            ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
                        )
                        detailState.text = mFragment.getString(R.string.trip_str, stateStr)
                        reference.text = stateStr
                    }

                    11 -> {
                        val stateStr = mFragment.getString(R.string.state_11)
                        val bgColor = ContextCompat.getColor(
                            mFragment.requireContext(),
                            R.color.state_11
                        )
                        textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.white)
                        layoutStateCover.setBackgroundColor(bgColor)
                        detailState.text = mFragment.getString(R.string.trip_str, stateStr)
                        reference.text = stateStr
                        detailHeader.setBackgroundColor(bgColor)
                    }

                    12 -> {
                        val stateStr = mFragment.getString(R.string.state_12)
                        val bgColor = ContextCompat.getColor(
                            mFragment.requireContext(),
                            R.color.state_11
                        )
                        textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.white)
                        layoutStateCover.setBackgroundColor(bgColor)
                        detailState.text = mFragment.getString(R.string.trip_str, stateStr)
                        reference.text = stateStr
                        detailHeader.setBackgroundColor(bgColor)
                    }

                    else -> {
                        val stateStr = mFragment.getString(R.string.state_unavailable)
                        textColor = ContextCompat.getColor(
                            mFragment.requireContext(),
                            ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
                        )
                        detailState.text = mFragment.getString(R.string.trip_str_unavailable)
                        reference.text = stateStr
                    }
                }
            }
            // One color drives the status texts and both dividers, so they stay readable on the
            // header background chosen above.
            detailState.setTextColor(textColor)
            reference.setTextColor(textColor)
            detailReference.setTextColor(textColor)
            detaildate.setTextColor(textColor)
            dividerCover.setBackgroundColor(textColor)
            dividerDetail.setBackgroundColor(textColor)

            //DRIVER INFO
            if (trip.driverCode == null || trip.driverCode == "" || trip.driverCode == "null") {
                taxi.visibility = View.GONE
            } else {
                taxi.visibility = View.VISIBLE
                taxi.text = mFragment.getString(R.string.handled, trip.driverCode)
            }

            // Luggage is never shown for done trips.
            luggages.visibility = View.GONE

            var passengerSpe: Spe.Value? = null
            var vehicleSpe: Spe.Value? = null
            var paymentMethodSpe: Spe.Value? = null
            val autreSpeBuilder = StringBuilder()
            // Each id is checked against all four lookups. For passenger, vehicle and payment the
            // last matching id wins, while every match in the other category is collected. Empty
            // ids are skipped, and an id that is not a number makes toInt throw before any lookup;
            // it is only logged and skipped.
            for (arraySpecificId in trip.arraySpecificIds) {
                if (arraySpecificId != "") {
                    try {
                        var value: Spe.Value?

                        value = Utils.getPassengerSpeFromId(arraySpecificId.toInt())
                        if (value != null) {
                            passengerSpe = value
                        }

                        value = Utils.getVehicleSpeFromId(arraySpecificId.toInt())
                        if (value != null) {
                            vehicleSpe = value
                        }

                        value = Utils.getInitialPaymentSpeFromId(arraySpecificId.toInt())
                        if (value != null) {
                            paymentMethodSpe = value
                        }

                        val autreSpe: Spe.Value? = Utils.getAutreSpeFromId(arraySpecificId.toInt())
                        if (autreSpe != null) {
                            // Each label is followed by ", " and the trailing separator is cut off
                            // when the constraints text is set.
                            autreSpeBuilder.append(autreSpe.label + ", ")
                        }
                    } catch (e: Exception) {
                        Utils.loge("TripDoneAdapter", "Impossible de caster l'id de la spécificité en int")
                    }
                }
            }

            // The text is cleared as well as hidden so that a recycled row does not keep another
            // booking's passenger label.
            if (passengerSpe != null) {
                passengers.visibility = View.VISIBLE
                passengers.text = passengerSpe.label
            } else {
                passengers.visibility = View.GONE
                passengers.text = ""
            }

            if (vehicleSpe != null) {
                vehicleTxt.text = vehicleSpe.label
                val resId: Int = Utils.getVehicleIconFromId(vehicleSpe.id)
                if (resId != 1) vehicleImg.setImageResource(resId)
                vehicleLayout.visibility = View.VISIBLE
            } else {
                vehicleLayout.visibility = View.GONE
            }

            // Kept outside the payment branch because the price check below needs it.
            var paymentMethodId: Int? = null
            if (paymentMethodSpe != null) {
                paymentMethodTxt.visibility = View.VISIBLE
                paymentMethodTxt.text = paymentMethodSpe.label
                paymentMethodId = paymentMethodSpe.id
                //IMG PAYMENT
                val imgPaymentRID: Int = Utils.getImgPaymentFromPaymentMethod(paymentMethodId)
                if (imgPaymentRID != -1) {
                    val drawable = ContextCompat.getDrawable(itemView.context, imgPaymentRID)
                    paymentMethodTxt.setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                    )

                    imgPaymentCover.setImageResource(imgPaymentRID)
                    imgPaymentCover.visibility = View.VISIBLE
                }
            } else {
                paymentMethodTxt.visibility = View.GONE
                imgPaymentCover.visibility = View.GONE
            }

            //PRICE
            if (
                trip.price != null &&
                trip.price > 0.0 &&
                BuildConfig.FLAVOR != "calnofen" &&
                paymentMethodId != null &&
                paymentMethodId == Variables.SPE.ID.PAYMENT.CB_IN_APP
            ) {
                // Example: 12.5 is formatted with two decimals as "12.50", and any dot becomes a
                // comma, giving "12,50"; the digits before the separator are optional in this
                // pattern.
                price.text = mFragment.getString(R.string.price, DecimalFormat("##.00").format(trip.price.toDouble()).replace('.', ','))
                price.visibility = View.VISIBLE
                receiptBtn.visibility = View.VISIBLE
            } else {
                price.visibility = View.GONE
                receiptBtn.visibility = View.GONE
            }

            //CONSTRAINTS
            if (autreSpeBuilder.length > 0) {
                constraints.text = if ((autreSpeBuilder.length >= 2)) autreSpeBuilder.substring(
                    0,
                    autreSpeBuilder.length - 2
                ) else autreSpeBuilder
                constraints.visibility = View.VISIBLE
            } else {
                constraints.visibility = View.GONE
            }

            //COMMENT TEXT
            if (trip.message != null && !trip.message.isBlank()) {
                comment.visibility = View.VISIBLE
                comment.text = trip.message
            } else {
                comment.visibility = View.GONE
                comment.text = ""
            }

            // The position is compared at bind time, so notifyItemChanged from onClick is enough
            // to switch a row between cover and detail.
            val isExpanded: Boolean = getBindingAdapterPosition() == expandedPosition
            if (isExpanded) {
                layoutTripDetail.visibility = View.VISIBLE
                layoutTripCover.visibility = View.GONE
            } else {
                layoutTripDetail.visibility = View.GONE
                layoutTripCover.visibility = View.VISIBLE
            }
        }

        /**
         * Display the trip details dialog
         */
        private fun showTripDetailsDialog() {
            // Each timestamp section is shown only when its value is present. The list is indexed
            // by the current binding position for each read, so the booking is the one this holder
            // is bound to when the button is clicked.
            val dialog = TripDetailsDialogHelper(mFragment.requireContext())

            Utils.logw("TripDoneAdapter", "Trip details dialog showed")

            dialog.cancelable = true
            dialog.closeIconClickListener {
                Utils.logw("TripDoneAdapter", "Trip details dialog closed")
            }

            // ----
            val state1Date: String? = mList.get(bindingAdapterPosition)?.callDatetime
            if (state1Date != null) {
                dialog.state1Layout.visibility = View.VISIBLE
                dialog.state1Date.text = Utils.strDateToRealStrDate(state1Date)
            }

            // ----
            val state2Date: String? = mList.get(bindingAdapterPosition)?.confirmedDatetime
            if (state2Date != null) {
                dialog.state2Layout.visibility = View.VISIBLE
                dialog.state2Date.text = Utils.strDateToRealStrDate(state2Date)
            }

            // -----
            val state6Date: String? = mList.get(bindingAdapterPosition)?.approachDatetime
            if (state6Date != null) {
                dialog.state6Layout.visibility = View.VISIBLE
                dialog.state6Date.text = Utils.strDateToRealStrDate(state6Date)
            }

            // -----
            val state7Date: String? = mList.get(bindingAdapterPosition)?.imminentArrivalDatetime
            if (state7Date != null) {
                dialog.state7Layout.visibility = View.VISIBLE
                dialog.state7Date.text = Utils.strDateToRealStrDate(state7Date)
            }

            // -----
            val state8Date: String? = mList.get(bindingAdapterPosition)?.onSiteDatetime
            if (state8Date != null) {
                dialog.state8Layout.visibility = View.VISIBLE
                dialog.state8Date.text = Utils.strDateToRealStrDate(state8Date)
            }

            // -----
            val state9Date: String? = mList.get(bindingAdapterPosition)?.onBoardDatetime
            if (state9Date != null) {
                dialog.state9Layout.visibility = View.VISIBLE
                dialog.state9Date.text = Utils.strDateToRealStrDate(state9Date)
            }

            // ----
            val state10Date: String? = mList.get(bindingAdapterPosition)?.droppedDatetime
            if (state10Date != null) {
                dialog.state10Layout.visibility = View.VISIBLE
                dialog.state10Date.text = Utils.strDateToRealStrDate(state10Date)
            }

            // The close callback set above only logs; the dialog is cancelable, so it can also be
            // dismissed from outside.
            dialog.create().show()
        }
    }

    /**
     * Values returned by getItemViewType; only equality with VIEW_ITEM matters in
     * onCreateViewHolder, so any other type gets a progress row.
     */
    companion object {
        private const val VIEW_ITEM = 1
        private const val VIEW_PROG = 0
    }
}
