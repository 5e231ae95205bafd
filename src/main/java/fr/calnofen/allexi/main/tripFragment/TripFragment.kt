/*
 * Shows a two-tab pager of coming and done trips and loads pages of bookings from the server into
 * those child fragments. It also offers a rating dialog and a receipt download for one trip.
 * requestTrips starts the child fragment's refresh or load-more indicator and sends a paged GET;
 * it then clears the list on the first page, sorts the returned bookings and appends them. A
 * broadcast receiver, registered in onViewCreated and removed in onDestroy, re-requests the first
 * page of upcoming trips. The receipt flow runs verifyStoragePermissions, then getReceipt, which
 * needs setTripId first; it writes the decoded document to the app's external cache and opens it
 * in a PDF viewer.
 */
package fr.calnofen.allexi.main.tripFragment

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.FragmentTripBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.RatingAdapter
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.main.BaseActivity
import fr.calnofen.allexi.main.MainApplication
import fr.calnofen.allexi.model.RatingModel
import fr.calnofen.allexi.model.TripList
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.Network.Companion.getAuthStr
import fr.calnofen.allexi.network.Network.Companion.request
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.ExternalStorageUtil
import fr.calnofen.allexi.utils.Utils.decodeBase64ToByteArray
import fr.calnofen.allexi.utils.Utils.logd
import fr.calnofen.allexi.utils.Utils.loge
import fr.calnofen.allexi.utils.Utils.logi
import fr.calnofen.allexi.utils.Variables

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class TripFragment : Fragment() {

    private var _binding: FragmentTripBinding? = null
    /**
     * Non-null accessor, usable only between onCreateView and onDestroyView; reading it after
     * _binding is cleared throws.
     */
    private val binding get() = _binding!!
    /**
     * Hold views of the most recently built rating dialog; createRatingDialog overwrites them on
     * each call.
     */
    private var mProgressCriteria: ProgressBar? = null
    private var mRatingAdapter: RatingAdapter? = null

    /**
     * Trip whose receipt getReceipt fetches; it must be set through setTripId before getReceipt
     * runs, since it is placed in both the URL and the file name.
     */
    private var tripId: String? = null

    /**
     * Each child fragment is created on first access and then kept, so the pager adapter and
     * requestTrips refer to the same instances.
     */
    private val tripDoneFragment by lazy { TripDoneFragment.getInstance() }
    val tripCommingFragment by lazy { TripComingFragment.getInstance() }

    override fun onResume() {
        super.onResume()
        logd(TAG, "onResume")
    }

    /**
     * Re-fetches the first page (10 items) of "new" trips when the update action arrives, and
     * ignores other actions. isPullToRefresh keeps its default of true, so the coming tab shows
     * its refresh indicator. Exceptions are logged rather than escaping onReceive.
     */
    private val updateTripsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                when (intent.action) {
                    "fr.alloangerstaxi.android.updateCTrips" -> {
                        requestTrips(0, 10, "new")
                    }
                }
            } catch (e: Exception) {
                loge(TAG, "ERREUR BroadcastEventReceiver updateTripsReceiver ${e.message}")
            }
        }
    }

    private fun registerTripsReceiver() {
        try {
            val filterUpdateTrips = IntentFilter()
            filterUpdateTrips.addAction("fr.alloangerstaxi.android.updateCTrips")
            // Registered on the activity rather than the view, so it keeps receiving until
            // onDestroy removes it.
            requireActivity().registerReceiver(updateTripsReceiver, filterUpdateTrips)
        } catch (e: Exception) {
            loge(TAG, "Impossible d'enregistrer updateTripsReceiver : ${e.message}")
        }
    }

    private fun unregisterTripsReceiver() {
        try {
            requireActivity().unregisterReceiver(updateTripsReceiver)
        } catch (e: Exception) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so onDestroy does not crash if registration had failed.
            logi(TAG, "updateTripsReceiver is already unregistered")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        _binding = FragmentTripBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sectionsPagerAdapter = SectionsPagerAdapter(this)

        (activity as AppCompatActivity).let {
            val ab = it.supportActionBar
            if (null != ab) {
                ab.setDisplayShowTitleEnabled(false)
                ab.setDisplayHomeAsUpEnabled(true)
                ab.setHomeButtonEnabled(true)
            }
        }
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Set up the ViewPager with the sections adapter.
        binding.container.adapter = sectionsPagerAdapter

        // Labels must follow the adapter's order: position 0 is the coming-trips fragment and 1
        // the done-trips fragment. Any other position gets an empty label.
        TabLayoutMediator(binding.tabs, binding.container) { tab, position ->
            tab.text = when (position) {
                0 -> getString(R.string.courses_pager2)
                1 -> getString(R.string.courses_pager3)
                else -> ""
            }
        }.attach()

        registerTripsReceiver()
    }

    /**
     * "old" selects the done tab and any other type string selects the coming tab. start == 0 is a
     * first page: the refresh indicator shows only when isPullToRefresh is true, and the list is
     * cleared before adding. A larger start shows the load-more footer. Example: requestTrips(10,
     * 10, "old") calls tripDoneFragment.loadMoreLayout, asks for items 10 to 19 and appends them
     * in reverse-sorted order.
     */
    fun requestTrips(start: Int, length: Int, type: String, isPullToRefresh: Boolean = true) {
        if (start == 0) {
            if (isPullToRefresh) {
                if ("old" == type) {
                    tripDoneFragment.refreshLayout()
                }
                else {
                    tripCommingFragment.refreshLayout()
                }
            }
        }
        else {
            if ("old" == type) {
                tripDoneFragment.loadMoreLayout()
            }
            else {
                tripCommingFragment.loadMoreLayout()
            }
        }

        // Paging goes as the length and start query parameters, and the type string is sent
        // unchanged.
        val builder = Network.Builder
            .get(URL.BOOKING_READ)
            .setTag(UrlTag.BOOKING_READ)
            .addHeaders("Authorization", "Basic " + getAuthStr())
            .addQueryParameter("length", "$length")
            .addQueryParameter("start", "$start")
            .addQueryParameter("type", type)

        // Indicators are stopped before parsing, so they end even when the body cannot be used.
        request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                if (start == 0) {
                    if (isPullToRefresh) {
                        if ("old" == type) {
                            tripDoneFragment.stopRefreshing()
                        }
                        else {
                            tripCommingFragment.stopRefreshing()
                        }
                    }
                }
                else {
                    if ("old" == type) {
                        tripDoneFragment.stopLoadMore()
                    }
                    else {
                        tripCommingFragment.stopLoadMore()
                    }
                }

                try {
                    if (start == 0) {
                        if ("old" == type) {
                            // Clearing only on the first page makes a refresh replace the list,
                            // while later pages append to it.
                            tripDoneFragment.clearData()
                        }
                        else {
                            tripCommingFragment.clearData()
                        }
                    }

                    // The JSON is turned back into a string so Gson can map it onto TripList. A
                    // null bookings field adds nothing, which leaves a freshly cleared list empty.
                    val json = Gson().fromJson(response.toString(), TripList::class.java)
                    val mutableList = json.bookings?.toMutableList()

                    if ("old" == type) {
                        // Sorting uses the booking type's natural ordering: done trips come out
                        // descending and coming trips ascending. Each page is sorted on its own,
                        // not merged with rows already shown.
                        mutableList?.let { Collections.sort(it, Collections.reverseOrder()) }
                    } else {
                        mutableList?.sort()
                    }

                    mutableList?.let {
                        if ("old" == type) {
                            // The flag tells the child whether this batch is the first page.
                            tripDoneFragment.addAll(it, start == 0)
                        }
                        else {
                            tripCommingFragment.addAll(it, start == 0)
                        }
                    }
                } catch (e: JSONException) {
                    loge(TAG, "Erreur : ${e.message}")
                    // The message is anchored to the content view of the shared base activity, not
                    // to this fragment's view.
                    val mMainView = Variables.BASE_ACTIVITY.findViewById<View>(android.R.id.content)
                    SnackBar(mMainView).show("Une erreur est survenue", Snackbar.LENGTH_LONG)
                }
            }

            // Shows a generic connectivity message, then stops the indicator for the same tab and
            // page kind. Unlike onResponse, on the first page it stops refreshing whether or not
            // isPullToRefresh was set.
            override fun onError(anError: ANError) {
                val mMainView = Variables.BASE_ACTIVITY.findViewById<View>(android.R.id.content)
                SnackBar(mMainView).show(Variables.BASE_ACTIVITY.getString(R.string.error_connectivity), Snackbar.LENGTH_LONG)

                if (start == 0) {
                    if ("old" == type) {
                        tripDoneFragment.stopRefreshing()
                    }
                    else {
                        tripCommingFragment.stopRefreshing()
                    }
                }
                else {
                    if ("old" == type) {
                        tripDoneFragment.stopLoadMore()
                    }
                    else {
                        tripCommingFragment.stopLoadMore()
                    }
                }
            }
        })
    }

    inner class SectionsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * Position 1 gives the done-trips fragment; every other position, including 0, gives the
         * coming-trips fragment. The lazily held instances are returned, not new ones.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                1 -> tripDoneFragment
                else -> tripCommingFragment
            }
        }

        override fun getItemCount(): Int {
            // Must match the two labels set in TabLayoutMediator.
            return 2
        }
    }

    /**
     * Builds and shows a dialog with a single rating row, prefilled with rating and comment; an
     * empty tripId returns before anything is shown. Submitting with a rating of 0 only shows a
     * toast. Otherwise it posts rate and comment, and the dialog is dismissed only on HTTP 200.
     */
    fun createRatingDialog(tripId: String, rating: Float = 0.0f, comment: String? = null) {
        if (tripId == "") {
            return
        }

        // Themed wrapper so the Material dialog picks up the alert dialog style.
        val mContext = ContextThemeWrapper(Variables.BASE_ACTIVITY, R.style.AlertDialogMaterialTheme)
        val builder = MaterialAlertDialogBuilder(mContext)
        val mInflater = Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the dialog supplies the container through setView.
        val mView = mInflater.inflate(R.layout.dialog_rating, null)
        builder.setView(mView)

        val mDialog = builder.create()
        mDialog.show()

        mProgressCriteria = mView.findViewById(R.id.progress)

        val mRecyclerView = mView.findViewById<RecyclerView>(R.id.recycler_view)
        val mLayoutManager = LinearLayoutManager(Variables.BASE_ACTIVITY)
        mLayoutManager.orientation = RecyclerView.VERTICAL

        mRecyclerView.layoutManager = mLayoutManager

        val mBtnAction = mView.findViewById<Button>(R.id.button_action)
        mRatingAdapter = RatingAdapter(Variables.BASE_ACTIVITY, R.layout.row_rating, mBtnAction)
        mProgressCriteria?.visibility = View.GONE

        val mRatingModel = RatingModel()
        // This is the only row in the adapter; the click handler reads it back at index 0.
        mRatingModel.id = "1"
        mRatingModel.title = "Noter la course"
        mRatingModel.rating = rating
        mRatingAdapter!!.addItem(mRatingModel)

        mRecyclerView.adapter = mRatingAdapter

        val mComment = mView.findViewById<EditText>(R.id.comment)
        // A null comment leaves the field empty.
        mComment.setText(comment)

        mBtnAction.setOnClickListener { _ ->
            val mRating = mRatingAdapter!!.getItem(0)
            // 0f means no rating was chosen, and it is also the default when the caller passes no
            // rating.
            if (mRating.rating == 0f) {
                Toast.makeText(MainApplication.getInstance(), R.string.error_rating, Toast.LENGTH_SHORT).show()
            } else {
                // Path is the booking endpoint, "/", tripId, then the rating endpoint. The rating
                // goes as its Float string, so 4 stars is sent as "4.0".
                val builder = Network.Builder
                    .post(URL.BOOKING.endpoint + "/" + tripId + URL.RATING.endpoint)
                    .setTag(UrlTag.RATING)
                    .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                    .setContentType("application/json")
                    .addBodyParameter("rate", "${mRating.rating}")
                    .addBodyParameter("comment", mComment.text.toString())

                request(builder).getAsOkHttpResponse(object : OkHttpResponseListener {
                    override fun onResponse(response: Response?) {
                        // A null response or any status other than 200 keeps the dialog open so
                        // the user can submit again.
                        if (response != null && response.code() == 200) {
                            Toast.makeText(MainApplication.getInstance(), R.string.thanks_rate, Toast.LENGTH_SHORT).show()
                            mDialog.dismiss()
                        }
                        else {
                            Toast.makeText(MainApplication.getInstance(), R.string.error_try_later, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(anError: ANError) {
                        Toast.makeText(MainApplication.getInstance(), R.string.error_try_later, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }

        val mBtnCancel = mView.findViewById<Button>(R.id.button_cancel)
        mBtnCancel.setOnClickListener { mDialog.dismiss() }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    /**
     * The runtime write permission is checked only on API 23 through 32; outside that range
     * getReceipt runs directly. When the permission prompt is shown, getReceipt is not called
     * here, and the result goes to the activity under REQUEST_EXTERNAL_STORAGE.
     */
    fun verifyStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
        ) {
            val permission = ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    PERMISSIONS_STORAGE,
                    BaseActivity.REQUEST_EXTERNAL_STORAGE
                )
            } else {
                getReceipt()
            }
        } else {
            getReceipt()
        }
    }

    fun setTripId(id: String) {
        tripId = id
    }

    fun getReceipt() {
        // -1 is the default returned when no user id is stored; in that case the request is
        // skipped and only a log entry is written.
        val userId = BaseActivity.mPreferences.getInt("usr_id", -1)

        if (userId == -1) {
            loge(TAG, "Impossible de télécharger le reçu")
            return
        }

        // The path is built from fixed endpoint segments around the user id and the trip id.
        val builder = Network.Builder
            .get(URL.AKOSCB_USER.endpoint + "/" + userId + URL.AKOSCB_BOOKING.endpoint + "/" + tripId + URL.AKOSCB_RECEIPT_DOC.endpoint + "/2")
            .setTag(UrlTag.AKOSCB_GET_RECEIPT)
            .addHeaders("Authorization", "Basic " + getAuthStr())

        request(builder).getAsJSONObject(object : JSONObjectRequestListener {
            // A null body does nothing. Writing comes before opening, and both use the same
            // directory and file name, so the viewer opens the file just written. Any failure,
            // such as a missing "document" key, ends in a toast.
            override fun onResponse(data: JSONObject?) {
                if (data != null) {
                    val fileReceipt = "receipt_${tripId}.pdf"

                    try {
                        val document = data.getString("document")
                        writeFileExternalStorage(document, fileReceipt)
                        readFileInternalStorage(fileReceipt)
                    } catch (e: Exception) {
                        Toast.makeText(context, "Une erreur est survenue lors du téléchargement du reçu", Toast.LENGTH_LONG).show()
                        loge(TAG, "Impossible de télécharger le reçu : ${e.message}")
                    }
                }
            }

            override fun onError(anError: ANError) {
                loge(TAG, "Impossible de télécharger le reçu")
            }
        })
    }

    /**
     * Decodes the Base64 document and writes the bytes into the app's private external cache
     * directory. FileOutputStream truncates, so an existing file with the same name is replaced.
     * If storage is not mounted, nothing is written and no message is shown.
     */
    fun writeFileExternalStorage(document: String, fileName: String) {
        try {
            if (ExternalStorageUtil.isExternalStorageMounted()) {
                val dir = ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(requireContext())
                val file = File(dir, fileName)

                try {
                    // createNewFile returns false when the file already exists; that result is
                    // ignored, and the stream below opens the file either way.
                    file.createNewFile()
                } catch (e: IOException) {
                    loge(TAG, "Impossible de créer le fichier : ${e.message}")
                }

                val fos = FileOutputStream(file)
                fos.write(decodeBase64ToByteArray(document))
                fos.flush()
                fos.close()

                loge(TAG, "Sauvegarde du reçu à l'emplacement : ${file.absolutePath}\"")
            }
        }
        catch (e: java.lang.Exception) {
            loge(TAG, "Impossible de sauvegarder le fichier : ${e.message}")
            Toast.makeText(context, "Impossible de sauvegarder le reçu", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Looks in the same private external cache directory that writeFileExternalStorage uses; if no
     * file is there, it only logs.
     */
    fun readFileInternalStorage(fileName: String) {
        try {
            val dir = ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(requireContext())
            val file = File(dir, fileName)

            if (file.exists()) {
                loge(TAG, "Ouverture du reçu depuis l'emplacement : ${file.absolutePath}")

                // A FileProvider content URI lets the viewer app read a file in this app's
                // storage, and the read-grant flag below gives it temporary access. getUriForFile
                // throws if the authority or path is not configured, which lands in the outer
                // catch.
                val uri = FileProvider.getUriForFile(
                    requireActivity(),
                    "fr.alloangerstaxi.android.receipt",
                    file
                )

                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    loge(TAG, "Aucune application ne peut afficher le reçu : ${e.message}")
                    Toast.makeText(context, "Vous ne disposez d'aucune application permettant d'ouvrir les fichiers PDF", Toast.LENGTH_LONG).show()
                }
            } else {
                loge(TAG, "Le fichier n'existe pas !")
            }
        } catch (e: Exception) {
            loge(TAG, "Impossible d'ouvrir le reçu : ${e.message}")
            Toast.makeText(context, "Une erreur est survenue lors de l'ouverture du reçu", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration done in onViewCreated.
        unregisterTripsReceiver()
    }

    companion object {
        /**
         * Process-wide single instance: getInstance creates it on the first call and returns the
         * same object afterwards.
         */
        private var mFragment: TripFragment? = null
        fun getInstance(): TripFragment {
            if (mFragment == null) {
                mFragment = TripFragment()
            }
            return mFragment!!
        }
        private const val TAG = "TripFragment"
        /**
         * Read and write permissions are requested together in one prompt.
         */
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

}
