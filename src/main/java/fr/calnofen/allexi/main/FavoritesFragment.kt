/*
 * Shows the user's favorite places in a swipe-to-refresh list, loading them from the favorites
 * endpoint with a Basic Authorization header and deleting them one at a time. onCreateView wires
 * the toolbar, refresh layout, adapter and retry button, and canShowLayout caches the empty-state
 * view. The first load in onViewCreated, a pull-to-refresh and the retry button all run
 * getFavorites, which shows the spinner, rebuilds the adapter from the JSON array and shows or
 * hides the empty state. removeFavorite sends a DELETE and, on 204, drops the place from the local
 * database and the adapter, then shows a snackbar that onHiddenChanged dismisses.
 */
package fr.calnofen.allexi.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.snackbar.Snackbar

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.FavoritesAdapter
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.database.SqlDatabase
import fr.calnofen.allexi.model.PlaceModel
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables

import okhttp3.Response

import org.json.JSONArray

class FavoritesFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private var mContext: Context? = null
    private var mSpSwipeRefreshLayout: SwipeRefreshLayout? = null

    private var adapter: FavoritesAdapter? = null
    /**
     * Empty or error state view, looked up once by canShowLayout; it stays null until a view
     * holding no_fav_layout has been passed in.
     */
    var noFavs: View? = null
    /**
     * Kept so onHiddenChanged can dismiss the delete confirmation when the fragment is hidden.
     */
    private var mDeleteSnackbar: Snackbar? = null

    private var lastPlaceModel: PlaceModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mRoot = inflater.inflate(R.layout.fragment_favorites, container, false)

        mContext = context
        val toolbar = mRoot.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        mSpSwipeRefreshLayout = mRoot.findViewById(R.id.fav_refresh)
        mSpSwipeRefreshLayout?.setOnRefreshListener(this)
        // The adapter must exist before canShowLayout runs so that its reset call takes effect.
        adapter = FavoritesAdapter(this, R.layout.row_favorites)
        // Resets the new adapter and caches the empty-state view from this root before any request
        // can touch noFavs.
        canShowLayout(mRoot)
        val mFavsRecyclerView = mRoot.findViewById<RecyclerView>(R.id.recycler_view_favorites)
        val mFavsLinearLayoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
        mFavsLinearLayoutManager.orientation = RecyclerView.VERTICAL
        //Set adapter to recyclerView
        mFavsRecyclerView?.layoutManager = mFavsLinearLayoutManager
        mFavsRecyclerView?.adapter = adapter
        // The safe call means a layout without a retry button still inflates; a tap simply reruns
        // the full favorites request.
        mRoot.findViewById<Button>(R.id.retry)?.setOnClickListener {
            getFavorites()
        }

        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load runs here, after onCreateView has set the refresh layout, adapter and
        // noFavs that the callbacks rely on.
        getFavorites()
    }

    override fun onRefresh() {
        getFavorites()
    }

    /**
     * Always resets the adapter, but the findViewById lookup happens only while noFavs is null, so
     * later calls with another view keep the first result.
     */
    fun canShowLayout(v: View?) {
        if (adapter != null) {
            adapter!!.reset()
        }

        if (noFavs == null) {
            noFavs = v?.findViewById(R.id.no_fav_layout)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (mDeleteSnackbar?.isShown == true) {
            mDeleteSnackbar?.dismiss()
        }
    }

    /**
     * position is the adapter index removed on success, so it must still point at this place when
     * the asynchronous response arrives.
     */
    fun removeFavorite(place: PlaceModel, position: Int) {
        Network.requestDelete(Network.Builder
                .delete(URL.FAVORITES.endpoint + "/" + place.id)
                .setTag(UrlTag.FAVORITES)
                .addHeaders("Authorization", "Basic " + Network.getAuthStr()) as ANRequest.DeleteRequestBuilder)
                .getAsOkHttpResponse(object : OkHttpResponseListener {
                    override fun onResponse(response: Response) {
                        // Only 204 No Content counts as a deletion; any other status code leaves
                        // the list and database unchanged and shows a generic error.
                        if (response.code() == 204) {
                            lastPlaceModel = place
                            // Deletes the place from the local database by its server id, keeping
                            // the local copy in line with the server.
                            SqlDatabase.getInstance(Variables.BASE_ACTIVITY).deletePlace(place.id)
                            adapter?.removeItem(position)

                            // Show Snackbar only if layout has been created
                            if (view != null) {
                                // Runs the adapter's reset after the removal; noFavs is normally
                                // already cached, so the lookup is skipped.
                                canShowLayout(view)
                                // A non-null view means the fragment is still attached, which is
                                // what lets activity!! succeed here.
                                mDeleteSnackbar = Snackbar.make(activity!!.findViewById(android.R.id.content),
                                        getString(R.string.fav_deleted),
                                        Snackbar.LENGTH_LONG)
                                mDeleteSnackbar?.show()
                            }
                        } else {
                            // The callback can arrive after the fragment has left its activity, so
                            // the snackbar is shown only while one is attached.
                            if (activity != null) {
                                SnackBar(activity!!.findViewById(android.R.id.content))
                                        .show("Une erreur est survenue", Snackbar.LENGTH_SHORT)
                            }
                        }
                    }

                    override fun onError(anError: ANError) {
                        if (activity != null) {
                            SnackBar(activity!!.findViewById(android.R.id.content))
                                    .show(getString(R.string.error_connectivity), Snackbar.LENGTH_SHORT)
                        }
                    }
                })
    }

    /**
     * Get favorites request
     */
    fun getFavorites() {
        // The spinner is requested before the request goes out, so it also appears on the first
        // load and on retry, not only on a swipe.
        refreshLayout()
        Network.request(Network.Builder
            .get(URL.FAVORITES)
            .setTag(UrlTag.FAVORITES)
            .addHeaders("Authorization", "Basic " + Network.getAuthStr()))
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    // Every response stops the spinner, whether it is parsed or fails.
                    stopRefreshing()
                    try {
                        // Clearing first keeps repeated refreshes from stacking duplicate rows.
                        adapter?.clearData()
                        // An empty array is a valid result: no rows are added and the empty state
                        // is shown instead.
                        if (response.length() > 0) {
                            noFavs?.visibility = View.GONE
                            for (i in 0 until response.length()) {
                                val jsonModel = response.getJSONObject(i)

                                val model = PlaceModel()
                                // The opt getters never throw for missing keys: id falls back to
                                // 0, the strings to an empty string and the coordinates to NaN;
                                // note that "name" fills givenName and "zipcode" fills zipCode.
                                model.id = jsonModel.optInt("id")
                                model.placeId = jsonModel.optString("placeId")
                                model.givenName = jsonModel.optString("name")
                                model.number = jsonModel.optString("number")
                                model.street = jsonModel.optString("street")
                                model.city = jsonModel.optString("city")
                                model.zipCode = jsonModel.optString("zipcode")
                                model.latitude = jsonModel.optDouble("latitude")
                                model.longitude = jsonModel.optDouble("longitude")

                                adapter?.addItem(model, true)
                            }
                        } else {
                            noFavs?.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        // This is reached when an element is not a JSON object; rows added before
                        // the bad element stay in the adapter, yet the empty state is shown as
                        // well.
                        stopRefreshing()
                        noFavs?.visibility = View.VISIBLE
                        Utils.loge(TAG, "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris : " + e.message)
                        activity?.let {
                            SnackBar(it.findViewById(android.R.id.content))
                                    .show("Erreur : impossible de récupérer la liste des favoris", Snackbar.LENGTH_LONG)
                        }
                    }

                }

                // Network or HTTP failures get the same treatment as a parse failure: the spinner
                // stops, the empty state appears and a snackbar is shown if an activity is
                // attached.
                override fun onError(anError: ANError) {
                    stopRefreshing()
                    noFavs?.visibility = View.VISIBLE
                    Utils.loge(TAG, "ERREUR GET FAVORIS : Impossible de récupérer la liste des favoris")
                    activity?.let {
                        SnackBar(it.findViewById(android.R.id.content))
                                .show("Erreur : impossible de récupérer la liste des favoris", Snackbar.LENGTH_LONG)
                    }
                }
            })
    }

    /**
     * Force SwipeRefreshLayout to show
     */
    private fun refreshLayout() {
        // The call is skipped when a user swipe has already started the spinner; otherwise setting
        // it is posted to the main looper, so it is applied after the current main-thread work,
        // such as view creation, has finished.
        if (mSpSwipeRefreshLayout?.isRefreshing != true) {
            Handler(Looper.getMainLooper())
                    .postDelayed({
                        mSpSwipeRefreshLayout?.isRefreshing = true
                    }, 1L)
        }
    }

    /**
     * Only clears the flag when it is set and the layout exists, so calling it with no spinner
     * shown or before onCreateView does nothing.
     */
    fun stopRefreshing() {
        if (mSpSwipeRefreshLayout != null) {
            if (mSpSwipeRefreshLayout!!.isRefreshing) {
                mSpSwipeRefreshLayout?.isRefreshing = false
            }
        }
    }


    companion object {

        private const val TAG = "FavoritesFragment"

        /**
         * Takes no arguments and returns a fresh fragment; its data all come from getFavorites
         * once the view exists.
         */
        fun newInstance(): FavoritesFragment {
            return FavoritesFragment()
        }
    }
}
