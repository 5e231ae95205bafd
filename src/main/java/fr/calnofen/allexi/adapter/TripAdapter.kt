/*
 * Backs a RecyclerView of bookings with two row kinds: a booking row, and a progress row that a
 * null entry in mList stands for. A scroll listener attached at construction calls the load-more
 * listener once the user nears the end of the list, and the loading flag blocks further calls
 * until setLoaded is called. Each booking row has a collapsed cover and an expanded detail panel,
 * and expandedPosition records the one expanded row. Taps on either panel rebind the affected
 * rows. bindTrip fills both panels from one Booking, and its buttons hand work to the hosting
 * fragment, the base activity and CommandFragment.
 */
package fr.calnofen.allexi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.dialog.TripDetailsDialogHelper
import fr.calnofen.allexi.main.tripFragment.TripComingFragment
import fr.calnofen.allexi.main.tripFragment.TripFragment
import fr.calnofen.allexi.model.Spe.Value
import fr.calnofen.allexi.model.TripList.Booking
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

/**
 * recyclerView may be null. In that case no scroll listener is attached, and addItem stores items
 * without sending insert notifications.
 */
class TripAdapter(
    private val mFragment: Fragment,
    private val recyclerView: RecyclerView?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the bookings in display order. A null entry marks a progress row, so the view type of
     * each position depends on whether its entry is null.
     */
    private val mList: ArrayList<Booking?>
    /**
     * totalItemCount and lastVisibleItem are refreshed on every scroll event and are only read
     * inside that listener.
     */
    private var totalItemCount = 0
    private var lastVisibleItem = 0
    /**
     * The number of rows that may remain below the last visible one before more data is requested.
     */
    private val visibleThreshold = 5
    /**
     * Set to true when a load is triggered, and cleared only by setLoaded. While it is true,
     * further scrolling triggers nothing.
     */
    private var loading = false
    private var onLoadMoreListener: TripFragment.OnLoadMoreListener? = null
    /**
     * RecyclerView.NO_POSITION (-1) means no row is expanded.
     */
    private var expandedPosition = RecyclerView.NO_POSITION

    init {
		
		// Starts empty. Rows arrive through addItem or addAll.
		mList = ArrayList<Booking?>()
		
        if (recyclerView != null) {
			
            val layoutManager = recyclerView.getLayoutManager()
            // Only a LinearLayoutManager set before construction gets the listener. A layout
            // manager set later, or of another type, means no load-more requests are made.
            if (layoutManager is LinearLayoutManager) {
				
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
					
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
						
                        super.onScrolled(recyclerView, dx, dy)
						
                        // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                        // holds, so a load is triggered. With 9 items nothing is triggered,
                        // however far the user scrolls.
                        totalItemCount = layoutManager.getItemCount()
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        Utils.loge(
                            "TripAdapter",
                            "onScrolled - totalItemCount = $totalItemCount - lastVisibleItem = $lastVisibleItem"
                        )
                        // The condition is checked on every scroll event. The loading flag is what
                        // stops repeated triggers while the next page is pending.
                        if (!loading && totalItemCount >= 10 && totalItemCount <= lastVisibleItem + visibleThreshold) {
							
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener!!.onLoadMore()
                            }
                            Utils.loge("TripAdapter", "onLoadMore")
                            // Set even when no listener is registered. In that case loading stays
                            // true until setLoaded is called.
                            loading = true
                        }
                    }
                })
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: TripFragment.OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    /**
     * Must be called after a requested page has been added. Without it, the scroll listener never
     * requests another page.
     */
    fun setLoaded() {
        loading = false
    }

    /**
     * Dispatches on the holder class, which onCreateViewHolder chose from getItemViewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		
        if (holder is ViewHolder) {
            val trip: Booking? = mList[position]
            // Cannot be null here, because getItemViewType gives VIEW_ITEM only for non-null
            // entries.
            holder.bindTrip(trip!!)
        } else if (holder is ProgressViewHolder) {
			
            holder.progressBar.setIndeterminate(true)
        }
    }

    /**
     * Any viewType other than VIEW_ITEM inflates the progress row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		
		val vh: RecyclerView.ViewHolder
		
        if (viewType == VIEW_ITEM) {
			
            val v = LayoutInflater.from(mFragment.context)
                .inflate(R.layout.row_trip, parent, false)
            vh = ViewHolder(v)
			
        } else {
			
            val v = LayoutInflater.from(mFragment.context)
                .inflate(R.layout.progress_bar_recycler, parent, false)
            vh = ProgressViewHolder(v)
        }
        return vh
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Null entries are progress rows. Every other entry is a booking row.
     */
    override fun getItemViewType(position: Int): Int {
		
		var type = -1
		
        if (mList[position] == null) {
			type = VIEW_PROG
        } else {
			type = VIEW_ITEM
        }
        return type
    }

    fun getItem(position: Int): Booking? {
        // Returns null for an empty list or a null entry. A position outside the range of a
        // non-empty list still throws.
        return if (mList.size == 0) null else mList[position]
    }

    /**
     * Accepts null, which appends a progress row.
     */
    fun addItem(trip: Booking?) {
		
        mList.add(trip)
		
        if (recyclerView != null) {
            val pos = mList.size - 1
            // Posting the notification to the view's queue keeps it out of the current scroll or
            // layout pass, where RecyclerView rejects adapter change notifications. The list
            // itself changes at once.
            recyclerView.post(Runnable { notifyItemInserted(pos) })
        }
    }

    fun addAll(trip: List<Booking?>) {
        mList.addAll(trip)
        // Notifies a full data change, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Inserts at pos and shifts the later entries. The notification is posted, as in the other
     * addItem.
     */
    fun addItem(pos: Int, trip: Booking) {
        mList.add(pos, trip)
        if (recyclerView != null) {
            recyclerView.post(Runnable { notifyItemInserted(pos) })
        }
    }

    fun removeItem(pos: Int) {
        // Notifies synchronously, unlike the addItem methods. expandedPosition is not changed
        // here.
        mList.removeAt(pos)
        notifyItemRemoved(pos)
    }

    fun clearData() {
        // Collapses any expanded row, so that a row rebound later at the same position does not
        // open expanded.
        expandedPosition = RecyclerView.NO_POSITION
        val size = mList.size
        if (size > 0) {
			
            // Removes the front entry size times, which empties the list. One range notification
            // then covers every removed row.
            for (i in 0..size - 1) {
                mList.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Holds only the indeterminate progress bar shown for null entries.
     */
    class ProgressViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var progressBar: ProgressBar

        init {
			
            progressBar = v.findViewById<ProgressBar>(R.id.progress_bar_recycler)

        }
    }

    /**
     * An inner class so that clicks and binding can read the adapter's mList, expandedPosition,
     * mFragment and notify methods.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        /**
         * The cover views form the collapsed row. The detail views below form the expanded panel,
         * and the two panels are never shown together.
         */
        private val layoutTripCover: ConstraintLayout
        private val date: TextView
        private val from: TextView
        private val to: TextView
        private val reference: TextView
        private val layoutStateCover: LinearLayout
        private val dividerCover: FrameLayout
        private val imgPaymentCover: ImageView

        private val layoutTripDetail: ConstraintLayout
        private val detailsBtn: TextView
        private val updateBtn: TextView
        private val cancelBtn: TextView
        private val followBtn: TextView
        private val noteBtn: TextView
        private val replayBtn: TextView
        private val detailState: TextView
        private val detailFrom: TextView
        private val detailTo: TextView
        private val detailReference: TextView
        private val detailHeader: LinearLayout
        private val detaildate: TextView
        private val dividerDetail: FrameLayout
        private val taxi: TextView
        private val luggages: TextView
        private val price: TextView
        private val receipt: TextView
        private val passengers: TextView
        private val vehicleTxt: TextView
        private val vehicleImg: ImageView
        private val vehicleLayout: LinearLayout
        private val constraints: TextView
        private val comment: TextView
        private val paymentMethod: TextView

		// Init
		init {
			
			// The cover views are looked up inside layoutTripCover and the detail views inside
			// layoutTripDetail, so ids are resolved only within their own panel.
			layoutTripCover = itemView.findViewById(R.id.layout_trip_cover)
			date = layoutTripCover.findViewById(R.id.date)
			from = layoutTripCover.findViewById(R.id.from)
			to = layoutTripCover.findViewById(R.id.to)
			reference = layoutTripCover.findViewById(R.id.reference)
			layoutStateCover = layoutTripCover.findViewById(R.id.layout_state_cover)
			dividerCover = layoutTripCover.findViewById(R.id.divider_cover)
			imgPaymentCover = layoutTripCover.findViewById(R.id.img_payment_cover)
			layoutTripDetail = itemView.findViewById(R.id.layout_trip_detail)
			detailsBtn = layoutTripDetail.findViewById(R.id.details)
			updateBtn = layoutTripDetail.findViewById(R.id.update)
			cancelBtn = layoutTripDetail.findViewById(R.id.cancel)
			followBtn = layoutTripDetail.findViewById(R.id.follow)
			noteBtn = layoutTripDetail.findViewById(R.id.note)
			replayBtn = layoutTripDetail.findViewById(R.id.replay)
			detailState = layoutTripDetail.findViewById(R.id.detail_state)
			detailFrom = layoutTripDetail.findViewById(R.id.detail_from)
			detailTo = layoutTripDetail.findViewById(R.id.detail_to)
			detailReference = layoutTripDetail.findViewById(R.id.detail_reference)
			detailHeader = layoutTripDetail.findViewById(R.id.detail_header)
			detaildate = layoutTripDetail.findViewById(R.id.detail_date)
			dividerDetail = layoutTripDetail.findViewById(R.id.divider_details)
			taxi = layoutTripDetail.findViewById(R.id.taxi)
			luggages = layoutTripDetail.findViewById(R.id.luggages)
			price = layoutTripDetail.findViewById(R.id.price)
			receipt = layoutTripDetail.findViewById(R.id.receipt)
			passengers = layoutTripDetail.findViewById(R.id.passengers)
			vehicleTxt = layoutTripDetail.findViewById(R.id.vehicle_txt)
			vehicleImg = layoutTripDetail.findViewById(R.id.vehicle_img)
			vehicleLayout = layoutTripDetail.findViewById(R.id.vehicle_layout)
			constraints = layoutTripDetail.findViewById(R.id.constraints)
			comment = layoutTripDetail.findViewById(R.id.comment)
			paymentMethod = layoutTripDetail.findViewById(R.id.payment_method)
			// Tapping a panel toggles expansion. Only the details, update, cancel and follow
			// buttons get click handling. noteBtn and replayBtn do not.
			layoutTripCover.setOnClickListener(this)
			layoutTripDetail.setOnClickListener(this)
			detailsBtn.setOnClickListener(this)
			updateBtn.setOnClickListener(this)
			cancelBtn.setOnClickListener(this)
			followBtn.setOnClickListener(this)
		}

		// Click
		override fun onClick(v: View) {
            // A holder whose row is being removed, or whose data changed, has no adapter position.
            // Acting on it could index the wrong entry or fail.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            when (v.id) {
                // The cancel button only works when the host is a TripComingFragment and the
                // booking has an id. The position is passed along with the id as a string.
                R.id.cancel -> if (mList[bindingAdapterPosition]!!.id != null && mFragment is TripComingFragment) {
                    mFragment.cancelTrip(
                        mList[bindingAdapterPosition]!!.id.toString(),
                        bindingAdapterPosition
                    )
                }

                R.id.details -> showTripDetailsDialog()
                R.id.follow -> {
                    // The activity switch runs before followTrip is called on the shared
                    // CommandFragment instance, with false as its second argument.
                    Variables.BASE_ACTIVITY.commandSwitch()
                    val booking: Booking? = mList[bindingAdapterPosition]
                    if (booking != null) {
                        CommandFragment.instance.followTrip(booking.id.toString(), false)
                    }
                }

                R.id.layout_trip_cover -> {
                    // Rebinds the previously expanded row so that it collapses. bindTrip then
                    // compares its position against the new expandedPosition.
                    if (expandedPosition >= 0) {
                        notifyItemChanged(expandedPosition)
                    }
                    // Only one row can be expanded at a time. Tapping another cover moves the
                    // expansion to that row.
                    expandedPosition = bindingAdapterPosition
                    notifyItemChanged(expandedPosition)
                }

                R.id.layout_trip_detail -> {
                    // Tapping the detail panel clears the expansion and rebinds only this row.
                    expandedPosition = RecyclerView.NO_POSITION
                    notifyItemChanged(bindingAdapterPosition)
                }

                R.id.update -> {
                    // The activity switch and orderUpdateUI run first, and then the booking is
                    // passed to CommandFragment to fill the order form.
                    Variables.BASE_ACTIVITY.followSwitch()
                    CommandFragment.instance.orderUpdateUI()
                    CommandFragment.instance.setDataFromTripModel(mList[bindingAdapterPosition]!!)
                }

                else -> {}
            }
        }

		// bindTrip
		fun bindTrip(trip: Booking) {
			
			// textColor starts from the default dark text color, is replaced by some statuses, and
			// is then applied to the state texts and dividers after the status switch.
			var textColor: Int
			var dateTxt = ""

			/** Initialise date */

			if (trip.bookingDatetime != null) {
				// The booking time takes precedence over the call time. When neither is set, a
				// fixed fallback text is shown.
				dateTxt = Utils.strDateToRealStrDate(trip.bookingDatetime!!)
			} else if (trip.callDatetime != null) {
				dateTxt = Utils.strDateToRealStrDate(trip.callDatetime!!)
			} else {
				dateTxt = "Date indisponible"
			}
			date.setText(dateTxt)
			/** Initialise adress */
			from.setText(if (trip.number != null) trip.number + " " else "")
            // The cover address is built from number, street, zipcode and city. The zipcode and
            // the city are skipped when the text built so far already contains them. For example,
            // a city already in the street text is not appended again.
            if (trip.street != null) {
				from.append(trip.street)
			}
            if (trip.zipcode != null && !from.text.toString().contains(trip.zipcode!!)) {
				from.append(", " + trip.zipcode)
			}
            if (trip.city != null && !from.text.toString().contains(trip.city!!)) {
				from.append(" " + trip.city)
            }
            // The detail panel copies the assembled cover address, so both panels show the same
            // text.
            detailFrom.setText(from.text)
            // The detail reference shows axygestId. The cover's reference view instead receives
            // the state text in the status switch below.
            detailReference.setText(trip.axygestId)

			/** Initialise Detail date */
            detaildate.setText(dateTxt)

			/** Initialise les boutons */
            noteBtn.setVisibility(View.GONE)
            // Button visibility is reset on every bind, because holders are reused. The status
            // switch and the payment check below may then hide update or cancel again.
            replayBtn.setVisibility(View.GONE)
            // Follow is offered only when the status is 6 or higher.
            followBtn.setVisibility(if (trip.bookingStatus != null && trip.bookingStatus!! >= 6) View.VISIBLE else View.GONE)
            updateBtn.setVisibility(View.VISIBLE)
            cancelBtn.setVisibility(View.VISIBLE)
			/** Initialise l'adresse d'arrivé */
			var destination: String? = trip.destination;
			// A missing destination is shown as the no_destination string in both panels.
			destination = if (destination == null) itemView.context.getString(R.string.no_destination) else destination
			to.setText(destination)
			detailTo.setText(destination)
			/** 		Bindage des couleurs		*/
			// Initialise le BG de l'état
			ViewCompat.setBackground(layoutStateCover, ThemeUtils.getOverlay(itemView.context, 8f))
			// The state backgrounds are reset to the theme overlay before the status switch.
			// Statuses 5 to 9 then replace them with a solid state color, so a reused holder does
			// not keep an earlier booking's color.
			ViewCompat.setBackground(detailHeader, ThemeUtils.getOverlay(itemView.context, 8f))
			// Initialise le bg de la date en row_trip.xml
            ViewCompat.setBackground(date, ThemeUtils.getOverlay(itemView.context, 16f))
            ViewCompat.setBackground(imgPaymentCover, ThemeUtils.getOverlay(itemView.context, 16f))
			// Initialise l'état, les couleurs et les boutons en fonction du status
			textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.dark_text)
			// A null status and statuses 0, 1 and 2 use the theme's colorOnBackground. Statuses 5
			// to 9 set a state color on both headers and hide update, and 8 and 9 also switch the
			// text to white. Status 9 hides cancel as well. Any other value sets no state text and
			// keeps the default dark color.
			when (trip.bookingStatus) {
				null -> {
					val stateTxt = mFragment.getString(R.string.state_unavailable)
					textColor = ContextCompat.getColor(
						mFragment.requireContext(),
						ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
					)
					detailState.setText(mFragment.getString(R.string.trip_str_unavailable))
					reference.setText(stateTxt)
				}
				0 -> {
					val stateTxt = mFragment.getString(R.string.state_0)
					textColor = ContextCompat.getColor(
						mFragment.requireContext(),
						ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
					)
					detailState.setText(mFragment.getString(R.string.trip_str, stateTxt))
					reference.setText(stateTxt)
				}
				1 -> {
					val stateTxt = mFragment.getString(R.string.state_1)
					textColor = ContextCompat.getColor(
						mFragment.requireContext(),
						ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
					)
					detailState.setText(mFragment.getString(R.string.trip_str, stateTxt))
					reference.setText(stateTxt)
				}
				2 -> {
					val stateTxt = mFragment.getString(R.string.state_2)
					textColor = ContextCompat.getColor(
						mFragment.requireContext(),
						ThemeUtils.getAttrColor(itemView.context, R.attr.colorOnBackground)
					)
					detailState.setText(mFragment.getString(R.string.trip_str, stateTxt))
					reference.setText(stateTxt)
				}
				5 -> {
					val stateTxt = mFragment.getString(R.string.state_5)
					val stateColor = ContextCompat.getColor(mFragment.requireContext(), R.color.state_5)
					layoutStateCover.setBackgroundColor(stateColor)
					detailState.setText(mFragment.getString(R.string.trip_str, stateTxt))
					reference.setText(stateTxt)
					detailHeader.setBackgroundColor(stateColor)
					updateBtn.setVisibility(View.GONE)
				}
				6 -> {
					val stateTxt = mFragment.getString(R.string.state_6)
					val stateColor = ContextCompat.getColor(mFragment.requireContext(), R.color.state_6)
					layoutStateCover.setBackgroundColor(stateColor)
					// Statuses 6, 7 and 8 format their detail text with taxi_str_3. Status 9 uses
					// client_str, and the lower statuses use trip_str.
					detailState.setText(mFragment.getString(R.string.taxi_str_3, stateTxt))
					reference.setText(stateTxt)
					detailHeader.setBackgroundColor(stateColor)
					updateBtn.setVisibility(View.GONE)
				}
				7 -> {
					val stateTxt = mFragment.getString(R.string.state_7)
					val stateColor = ContextCompat.getColor(mFragment.requireContext(), R.color.state_7)
					layoutStateCover.setBackgroundColor(stateColor)
					detailState.setText(mFragment.getString(R.string.taxi_str_3, stateTxt))
					reference.setText(stateTxt)
					detailHeader.setBackgroundColor(stateColor)
					updateBtn.setVisibility(View.GONE)
				}
				8 -> {
					val stateTxt = mFragment.getString(R.string.state_8)
					val stateColor = ContextCompat.getColor(mFragment.requireContext(), R.color.state_8)
					textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.white)
					layoutStateCover.setBackgroundColor(stateColor)
					detailState.setText(mFragment.getString(R.string.taxi_str_3, stateTxt))
					reference.setText(stateTxt)
					detailHeader.setBackgroundColor(stateColor)
					updateBtn.setVisibility(View.GONE)
				}
				9 ->
				{
					val stateTxt = mFragment.getString(R.string.state_9)
					val stateColor = ContextCompat.getColor(mFragment.requireContext(), R.color.state_9)
					textColor = ContextCompat.getColor(mFragment.requireContext(), R.color.white)
					layoutStateCover.setBackgroundColor(stateColor)
                    detailState.setText(mFragment.getString(R.string.client_str, stateTxt))
					reference.setText(stateTxt)
                    detailHeader.setBackgroundColor(stateColor)
					updateBtn.setVisibility(View.GONE)
					cancelBtn.setVisibility(View.GONE)
				}
				else -> {}
			 }
			// Applied after the switch, so the chosen color reaches the cover reference, the
			// detail texts and both dividers.
			detailState.setTextColor(textColor)
			reference.setTextColor(textColor)
			detailReference.setTextColor(textColor)
			detaildate.setTextColor(textColor)
			dividerCover.setBackgroundColor(textColor)
			dividerDetail.setBackgroundColor(textColor)
			/** Appel du taxi */
            if (trip.driverCode != null && trip.driverCode != "" && trip.driverCode != "null") {
                // The driver line is shown only for a driver code that is non-null, non-empty and
                // not the literal text "null".
                taxi.setText(mFragment.getString(R.string.handled, trip.driverCode))
				taxi.setVisibility(View.VISIBLE)
			} else {
				taxi.setVisibility(View.GONE)
			}
			/** 	Appel des bagages	*/
			luggages.setVisibility(View.GONE)
			/**		Appel du price		*/
			price.setVisibility(View.GONE)
			/** Appel du reçu */
			receipt.setVisibility(View.GONE)
			/** Appel des PAX & Véhicules & Paiement */
			val constraintAllTxt = StringBuilder()
			// Each specific id may match a passenger, vehicle, payment or other entry. For the
			// first three, a later matching id replaces an earlier one. Other entries are all
			// collected into constraintAllTxt.
			var passengerSpe: Value? = null
			var vehicleSpe: Value? = null
			var paymentSpe: Value? = null
			for (speStr in trip.arraySpecificIds) {
				if (speStr != "") {
					try {
						// A non-numeric id throws. It is caught and logged, and the loop goes on
						// to the next id.
						val speInt: Int = speStr.toInt()
						// PAX
						val passenger: Value? = Utils.getPassengerSpeFromId(speInt)
						if (passenger != null) {
							passengerSpe = passenger
						}
						// Véhicule
						val vehicle: Value? = Utils.getVehicleSpeFromId(speInt)
						if (vehicle != null) {
							vehicleSpe = vehicle
						}
						// Paiement
						val payment: Value? = Utils.getInitialPaymentSpeFromId(speInt)
						if (payment != null) {
							paymentSpe = payment
						}
						// Détails
						val txt: Value? = Utils.getAutreSpeFromId(speInt)
						if (txt != null) {
							// Each label is followed by a comma and a space. With labels A and B
							// this gives "A, B, ", and the trailing two characters are trimmed
							// before display.
							constraintAllTxt.append(txt.label + ", ")
						}
					} catch (e: Exception) {
						Utils.loge("TripDoneAdapter", "Impossible de caster l'id de la spécificité en int")
					}
				}
			}
			/** Affichage des applis (PAX, Véhicule, Paiement) */
			if (passengerSpe != null) {
				// The passenger text is cleared when hidden, so a reused holder keeps no earlier
				// label.
				passengers.setVisibility(View.VISIBLE)
				passengers.setText(passengerSpe!!.label)
			} else {
				passengers.setVisibility(View.GONE)
				passengers.setText("")
			}
			if (vehicleSpe != null) {
				 vehicleTxt.setText(vehicleSpe!!.label)
				val img: Int = Utils.getVehicleIconFromId(vehicleSpe!!.id)
				// The icon is replaced only when the returned value is not 1. Otherwise vehicleImg
				// keeps whatever image it already had.
				if (img != 1) {
					vehicleImg.setImageResource(img)
				}
				vehicleLayout.setVisibility(View.VISIBLE)
			} else {
				vehicleLayout.setVisibility(View.GONE)
			}
			/** ---- Affiche + choix du paiement ---- **/
			if (paymentSpe != null) {
				/** 		Blocage de l'update		*/
				if (paymentSpe!!.id != null && paymentSpe!!.id == Variables.SPE.ID.PAYMENT.CB_IN_APP) {
					// A payment spec whose id equals the in-app card payment id hides the update
					// button, on top of any status rule.
					updateBtn.setVisibility(View.GONE)
				}
				paymentMethod.setVisibility(View.VISIBLE)
				paymentMethod.setText(paymentSpe!!.label)
				val paymentImg: Int = Utils.getImgPaymentFromPaymentMethod(paymentSpe!!.id)
				// With -1, neither the payment drawable nor the cover image is set, and
				// imgPaymentCover keeps its current visibility.
				if (paymentImg != -1) {
					paymentMethod.setCompoundDrawablesWithIntrinsicBounds(
						ContextCompat.getDrawable(itemView.context, paymentImg),
						null,
						null,
						null
					)
                    imgPaymentCover.setImageResource(paymentImg)
					imgPaymentCover.visibility = View.VISIBLE
				}
			} else {
				 // With no payment spec, both the detail text and the cover icon are hidden.
				 paymentMethod.setVisibility(View.GONE)
				 imgPaymentCover.visibility = View.GONE
			}
			/** -- Appel des indications -- */
			if (constraintAllTxt.length > 0) {
				var contraintsStr: CharSequence = constraintAllTxt
				// Removes the final comma and space added by the loop. For "A, " the result is
				// "A".
				if (constraintAllTxt.length >= 2) {
					contraintsStr = constraintAllTxt.substring(0, constraintAllTxt.length - 2)
				}
				constraints.setText(contraintsStr)
				constraints.setVisibility(View.VISIBLE)
			} else {
				constraints.setVisibility(View.GONE)
			}
			/** -- Appel de la note -- */
			if (trip.message == null || trip.message!!.isBlank()) {
				// A null or blank message hides the comment and clears its text.
				comment.setVisibility(View.GONE)
				comment.setText("")
			} else {
				comment.setVisibility(View.VISIBLE)
				comment.setText(trip.message);
			}
			/**
			 * Affichage Réduit des courses.
			 */
			if (bindingAdapterPosition == expandedPosition) {
				// Only the row at expandedPosition shows its detail panel. All other rows show the
				// cover. This is the state that the click handler's notifyItemChanged calls
				// rebind.
				layoutTripDetail.setVisibility(View.VISIBLE)
				layoutTripCover.setVisibility(View.GONE)
			} else {
				layoutTripDetail.setVisibility(View.GONE)
				layoutTripCover.setVisibility(View.VISIBLE)
			}

		}

		/**
		 * Builds a dialog listing the dated steps of the booking at this holder's position.
		 */
		private fun showTripDetailsDialog() {
			val context: Context = mFragment.requireContext()
			val dialogHelper = TripDetailsDialogHelper(context)
			Utils.logw("TripDoneAdapter", "Trip details dialog showed")
			// The dialog can be dismissed, and closing it through the close icon only writes a log
			// line.
			dialogHelper.cancelable = true
			dialogHelper.closeIconClickListener { Utils.logw("TripDoneAdapter", "Trip details dialog closed") }

			// state1 exists
			val date1: String? = mList[bindingAdapterPosition]?.callDatetime
			// Each of the seven timestamps, if non-null, makes its matching state layout visible
			// with the formatted date. This method does not hide the layouts whose timestamp is
			// null.
			if (date1 != null) {
				dialogHelper.state1Layout.visibility = View.VISIBLE
				dialogHelper.state1Date.text = Utils.strDateToRealStrDate(date1)
			}

			// state2 exists
			val date2: String? = mList[bindingAdapterPosition]?.confirmedDatetime
			if (date2 != null) {
				dialogHelper.state2Layout.visibility = View.VISIBLE
				dialogHelper.state2Date.text = Utils.strDateToRealStrDate(date2)
			}

			// state6 exists
			val date6: String? = mList[bindingAdapterPosition]?.approachDatetime
			if (date6 != null) {
				dialogHelper.state6Layout.visibility = View.VISIBLE
				dialogHelper.state6Date.text = Utils.strDateToRealStrDate(date6)
			}

			// state7 exists
			val date7: String? = mList[bindingAdapterPosition]?.imminentArrivalDatetime
			if (date7 != null) {
				dialogHelper.state7Layout.visibility = View.VISIBLE
				dialogHelper.state7Date.text = Utils.strDateToRealStrDate(date7)
			}

			// state8 exists
			val date8: String? = mList[bindingAdapterPosition]?.onSiteDatetime
			if (date8 != null) {
				dialogHelper.state8Layout.visibility = View.VISIBLE
				dialogHelper.state8Date.text = Utils.strDateToRealStrDate(date8)
			}

			// state9 exists
			val date9: String? = mList[bindingAdapterPosition]?.onBoardDatetime
			if (date9 != null) {
				dialogHelper.state9Layout.visibility = View.VISIBLE
				dialogHelper.state9Date.text = Utils.strDateToRealStrDate(date9)
			}

			// state10 exists
			val date10: String? = mList[bindingAdapterPosition]?.droppedDatetime
			if (date10 != null) {
				dialogHelper.state10Layout.visibility = View.VISIBLE
				dialogHelper.state10Date.text = Utils.strDateToRealStrDate(date10)
			}
			// The dialog is created and shown only after all the state layouts have been filled.
			dialogHelper.create().show()
		}

		// End inner class
    }

    /**
     * VIEW_PROG marks a null entry and VIEW_ITEM a booking, as returned by getItemViewType and
     * read by onCreateViewHolder.
     */
    companion object {
        private const val VIEW_ITEM = 1
        private const val VIEW_PROG = 0
    }
}
