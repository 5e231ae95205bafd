/*
 * Shows past ("old") bookings in a vertical list with pull-to-refresh, a retry button and paged
 * loading. Every reload or page request goes through TripFragment.getInstance().requestTrips. The
 * public methods below let the list, spinner and empty-state layout be updated from outside. They
 * all read binding, so they only work between onCreateView and onDestroyView.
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
import com.welremex.tessa.demo.databinding.FragmentComingTripBinding
import fr.calnofen.allexi.adapter.TripDoneAdapter
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.utils.Utils
import java.util.Calendar

class TripDoneFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {


    companion object {
        private var mFragment: TripDoneFragment? = null

        /**
         * Creates the fragment lazily on first call and afterwards returns that same instance, so
         * every caller shares one fragment and its fields.
         */
        fun getInstance(): TripDoneFragment {
            if (mFragment == null) {
                mFragment = TripDoneFragment()
            }

            return mFragment!!
        }
    }

    // View bindings
    private var _binding: FragmentComingTripBinding? = null
    /**
     * Throws NullPointerException while _binding is null, which is before onCreateView and after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    private var mAdapter: TripDoneAdapter? = null
    private var mRefresh: Boolean = false;
    /**
     * Time of the last automatic refresh; refreshWithDelay measures its two-minute window from
     * this value.
     */
    private var lastRefresh : Calendar = Calendar.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentComingTripBinding.inflate(inflater, container, false)
        Utils.logw("TripDoneFragment", "onCreateView")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.logw("TripDoneFragment", "onViewCreated")



        binding.comingTripRecyclerview.setHasFixedSize(true)

        // use a linear layout manager
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.comingTripRecyclerview.layoutManager = layoutManager

        // specify an mAdapter
        mAdapter = TripDoneAdapter(this, binding.comingTripRecyclerview)
        binding.comingTripRecyclerview.adapter = mAdapter

        // The next page starts at the current item count with a page size of 10, so with 20 rows
        // shown the request is requestTrips(20, 10, "old").
        mAdapter?.setOnLoadMoreListener(object : TripFragment.OnLoadMoreListener {
            override fun onLoadMore() {
                mAdapter?.let { adapter ->
                    val total = adapter.itemCount
                    TripFragment.getInstance().requestTrips(total, 10, "old")
                }
            }
        })

        binding.refresh.setOnRefreshListener(this)

        binding.retry.setOnClickListener {
            onRefresh()
        }

        // Loads the first page and stamps lastRefresh, so the onResume that follows view creation
        // finds less than two minutes elapsed and does not request again.
        autoRefresh(Calendar.getInstance())
    }

    override fun onRefresh() {
        // Always reloads from offset 0 with 10 items; swipe, retry and autoRefresh all end up
        // here.
        TripFragment.getInstance().requestTrips(0, 10, "old")
    }

    override fun onResume() {
        super.onResume()

        refreshWithDelay()
    }

    /**
     * Refreshes only when strictly more than two minutes have passed: last refresh at 10:00 and
     * resume at 10:01 does nothing, while resume at 10:03 refreshes and moves lastRefresh to
     * 10:03.
     */
    private fun refreshWithDelay()
    {
        //Refresh if user stay on this page
        var now = Calendar.getInstance();
        var delayedTime = Calendar.getInstance();
        delayedTime.setTime(lastRefresh.getTime());
        delayedTime.add(Calendar.MINUTE, 2);

        Utils.logw("TripDoneFragment", "lastRefresh = ${lastRefresh.time} - now = ${now.time} | delayedTime = ${delayedTime.time}")

        if(now.after(delayedTime)){
            Utils.logw("TripDoneFragment", "now after delayedTime : refresh !")
            autoRefresh(now)
        }
    }
    private fun autoRefresh(date : Calendar){
        onRefresh()
        lastRefresh = date;
    }



    fun refreshLayout() {
        if (!binding.refresh.isRefreshing) {
            // The spinner is switched on through a main-thread Handler after 1 ms instead of
            // directly, so it runs after the current message; the check avoids posting when it
            // already spins.
            Handler(Looper.getMainLooper()).postDelayed({ binding.refresh.isRefreshing = true }, 1)
        }
    }

    fun loadMoreLayout() {
        // stopLoadMore removes whatever row is last, so this append and that call must stay paired
        // with no other appends between them.
        mAdapter?.addItem(null)
    }

    /**
     * Empties the list, stops the spinner and shows the empty-state layout instead of the list.
     */
    fun clearData() {
        mAdapter?.clearData()
        binding.refresh.isRefreshing = false
        binding.noTripLayout.visibility = View.VISIBLE
        binding.comingTripRecyclerview.visibility = View.GONE
    }

    fun addItem(model: TripList.Booking) {
        // New bookings go to position 0, the top of the list.
        mAdapter?.addItem(0, model)
        binding.noTripLayout.visibility = View.GONE
        binding.comingTripRecyclerview.visibility = View.VISIBLE
    }

    /**
     * A non-empty page shows the list; an empty first page (isStart) shows the empty-state layout;
     * an empty later page leaves visibility as it is.
     */
    fun addAll(models: List<TripList.Booking>, isStart: Boolean) {
        mAdapter?.addAll(models)
        if (models.isNotEmpty()) {
            binding.noTripLayout.visibility = View.GONE
            binding.comingTripRecyclerview.visibility = View.VISIBLE
        } else if (isStart) {
            binding.noTripLayout.visibility = View.VISIBLE
            binding.comingTripRecyclerview.visibility = View.GONE
        }
    }

    fun stopRefreshing() {
        if (binding.refresh.isRefreshing) {
            binding.refresh.isRefreshing = false
        }
        mRefresh = false
    }

    fun stopLoadMore() {
        val size = mAdapter?.itemCount
        if (size != null) {
            mAdapter?.removeItem(size - 1)
        }
        mAdapter?.setLoaded()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; the shared instance from getInstance lives on without a view.
        _binding = null
    }
}
