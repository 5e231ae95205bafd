/*
 * Displays the user's upcoming trips in a paged RecyclerView with pull-to-refresh, but never
 * fetches them itself: it asks TripFragment.getInstance().requestTrips(offset, 10, "new") and
 * other code pushes results back through the public methods such as clearData, addAll,
 * stopRefreshing, stopLoadMore. Other classes reach it through the single instance held in the
 * companion. A refresh runs when the view is created and again on resume once more than two
 * minutes have passed since the last automatic one. cancelTrip asks the server to cancel a
 * booking, removes its row and, if it was the current trip, resets the stored ordering state.
 */
package fr.calnofen.allexi.main.tripFragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.welremex.tessa.demo.databinding.FragmentComingTripBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.TripAdapter
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.helper.AlertHelper
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class TripComingFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays null until onViewCreated; every use goes through a safe call, so update calls made
     * before then do nothing.
     */
    private var mAdapter: TripAdapter? = null

    private var mRefresh = false
    /**
     * Time of the last automatic refresh, the base of the two-minute check in refreshWithDelay.
     */
    private var lastRefresh = Calendar.getInstance()

    private var _binding: FragmentComingTripBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws, and this includes the public update methods below.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentComingTripBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.comingTripRecyclerview.setHasFixedSize(true)

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        binding.comingTripRecyclerview.layoutManager = llm

        mAdapter = TripAdapter(this, binding.comingTripRecyclerview)
        binding.comingTripRecyclerview.adapter = mAdapter
        mAdapter?.setOnLoadMoreListener(object : TripFragment.OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the next page of 10 using the current row count as the offset: with 10
                // rows shown this asks for offset 10, count 10.
                mAdapter?.let { TripFragment.getInstance().requestTrips(it.itemCount, 10, "new") }
            }
        })
        binding.refresh.setOnRefreshListener(this)
        binding.retry.setOnClickListener { onRefresh() }
        // Sets lastRefresh to now, so the onResume that follows view creation finds less than two
        // minutes elapsed and does not request a second time.
        autoRefresh(Calendar.getInstance())
    }


    /**
     * Every refresh starts again from offset 0; the response is handled outside this fragment.
     */
    override fun onRefresh() {
        // Load the data for first 10 rows
        TripFragment.getInstance().requestTrips(0, 10, "new")
    }

    override fun onResume() {
        super.onResume()
        refreshWithDelay()
    }

    private fun refreshWithDelay() {
        // Init des deux variables comparables
        val now = Calendar.getInstance()
        // A separate Calendar is used because add changes the object it is called on, and adding
        // to lastRefresh itself would move the stored time forward.
        val delayedTime = Calendar.getInstance()
        delayedTime.time = lastRefresh.time
        delayedTime.add(Calendar.MINUTE, 2)
        Utils.logw(TAG, "lastRefresh = ${lastRefresh.time} - now = ${now.time} | delayedTime = ${delayedTime.time}")
        // Example: lastRefresh 10:00 gives delayedTime 10:02; a resume at 10:01 does nothing, one
        // at 10:03 refreshes and sets lastRefresh to 10:03.
        if (now.after(delayedTime)) { // Auto refresh s'il s'est passé + de 2 minutes
            Utils.logw(TAG, "now after delayedTime : refresh !")
            autoRefresh(now)
        }
    }

    /**
     * Records the time passed in, taken before the request is sent, not when its response arrives.
     */
    private fun autoRefresh(date: Calendar) {
        onRefresh()
        lastRefresh = date
    }

    fun refreshLayout() {
        // The spinner is switched on only if it is not already showing, and the change is posted
        // to the main thread 1 ms later instead of being made directly.
        if (!binding.refresh.isRefreshing) {
            Handler(Looper.getMainLooper()).postDelayed(
                { binding.refresh.isRefreshing = true }, 1
            )
        }
    }

    /**
     * The null row is a placeholder that stopLoadMore later removes as the last row.
     */
    fun loadMoreLayout() {
        // Load More Items
        mAdapter?.addItem(null)
    }


    /**
     * Empties the list and shows the no-trip layout in place of the RecyclerView.
     */
    fun clearData() {
        mAdapter?.clearData()
        binding.refresh.isRefreshing = false
        binding.noTripLayout.visibility = View.VISIBLE
        binding.comingTripRecyclerview.visibility = View.GONE
    }


    /**
     * New bookings go in at index 0, at the top of the list.
     */
    fun addItem(tripModel: TripList.Booking) {
        mAdapter?.addItem(0, tripModel)
        binding.noTripLayout.visibility = View.GONE
        binding.comingTripRecyclerview.visibility = View.VISIBLE
    }


    fun addAll(models: List<TripList.Booking?>, isStart: Boolean) {
        mAdapter?.addAll(models)
        if (models.isNotEmpty()) {
            binding.noTripLayout.visibility = View.GONE
            binding.comingTripRecyclerview.visibility = View.VISIBLE
        } else {
            // An empty first page shows the no-trip layout; an empty later page leaves the rows
            // already shown visible.
            if (isStart) {
                binding.noTripLayout.visibility = View.VISIBLE
                binding.comingTripRecyclerview.visibility = View.GONE
            }
        }
    }

    fun stopRefreshing() {
        // Stop refresh animation
        if (binding.refresh.isRefreshing) {
            binding.refresh.isRefreshing = false
        }
        mRefresh = false
    }

    /**
     * Removes the last row, expecting it to be the null placeholder added by loadMoreLayout, then
     * calls setLoaded on the adapter.
     */
    fun stopLoadMore() {
        val itemCount = mAdapter?.itemCount
        if (itemCount != null) {
            mAdapter?.removeItem(itemCount - 1)
        }
        mAdapter?.setLoaded()
    }

    fun removeRow(pos: Int) {
        mAdapter?.removeItem(pos)
        // Removing the final row switches to the no-trip layout.
        if (mAdapter != null && mAdapter!!.itemCount == 0) {
            binding.noTripLayout.visibility = View.VISIBLE
            binding.comingTripRecyclerview.visibility = View.GONE
        }
    }

    fun getItem(pos: Int): TripList.Booking? {
        return mAdapter?.getItem(pos)
    }

    fun cancelTrip(tripId: String, position: Int) {
        // The path is the booking endpoint, "/", the trip id and then the delete endpoint, sent as
        // a GET with Basic authorization.
        val endPoint = URL.BOOKING.endpoint + "/" + tripId + URL.BOOKING_DELETE.endpoint
        val builder = Network.Builder.get(endPoint)
            .setTag(UrlTag.BOOKING_DELETE)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr())
        Network.request(builder)
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // A null response does nothing: no row is removed and no message is shown.
                    if (response != null) {
                        try {
                            // The status code is read from the JSON body; codes other than 200,
                            // 400, 401 and 403 fall through silently.
                            when (response.getInt("statusCode")) {
                                200 -> {
                                    // Changement du statut commande
                                    val trip = getItem(position) ?: return
                                    // If the cancelled trip is the stored current trip, the
                                    // current trip is cleared, the ordering state is reset to 0
                                    // and saved as app_state, and pending alerts are cancelled;
                                    // the command screen is returned to its default phase only if
                                    // it is the one showing.
                                    if (trip.id.toString() == BaseActivity.mPreferences.getString("current_trip", "")) {
                                        Variables.BASE_ACTIVITY.commandSwitch()
                                        BaseActivity.mPreferences.edit().putString("current_trip", "").apply()
                                        CommandFragment.getInstance().mOrderingState = 0
                                        BaseActivity.mPreferences.edit().putInt("app_state", CommandFragment.getInstance().mOrderingState).apply()
                                        AlertHelper.get().cancelAll()
                                        if (Variables.BASE_ACTIVITY.mCurrentDrawerItem.fragment == Variables.BASE_ACTIVITY.mCommandFragment) {
                                            CommandFragment.getInstance().removeTaxiAndBackToDefaultPhase()
                                        }
                                    }
                                    // Suppression de la commande de la liste
                                    removeRow(position)
                                    val message = MainApplication.getInstance()?.applicationContext
                                        ?.getString(R.string.trip_successfuly_deleted)
                                    SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                        .show(message, 0)
                                }
                                400 -> {
                                    Utils.loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                                    SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                        .show("Erreur lors de l'annulation de la course. " +
                                                "Merci de réessayer dans quelques instants.", 0)
                                }
                                401 -> {
                                    Utils.loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                                    SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                        .show("Erreur lors de l'annulation de la course. " +
                                                "Vous devez être authentifié pour annuler une course.", 0)
                                    // After the message, the user is logged out.
                                    Variables.BASE_ACTIVITY.logout()
                                }
                                403 -> {
                                    Utils.loge(TAG, "ERREUR : " + response.getString("statusMessage"))
                                    SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                        .show("Erreur lors de l'annulation de la course. Vous n'avez pas les droits nécessaires.", 0)
                                }
                            }
                        } catch (e: JSONException) {
                            // Reached when statusCode, or statusMessage in an error branch, is
                            // missing or not of the expected type.
                            Utils.loge(TAG, "Erreur : ${e.message}")
                            SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                                .show(getString(R.string.error_connectivity), 0)
                        }
                    }
                }

                // Network failures show the generic connectivity message and change nothing in the
                // list.
                override fun onError(anError: ANError) {
                    SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content))
                        .show(getString(R.string.error_connectivity), 0)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is no longer referenced; binding must not be
        // used until onCreateView runs again.
        _binding = null
    }


    companion object {

        private const val TAG = "TripComingFragment"

        /**
         * The first getInstance call creates this instance and every later call returns the same
         * one.
         */
        private var mFragment: TripComingFragment? = null

        fun getInstance(): TripComingFragment {
            if (mFragment == null) {
                mFragment = TripComingFragment()
            }
            return mFragment!!
        }
    }
}
