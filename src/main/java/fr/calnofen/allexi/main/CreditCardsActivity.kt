/*
 * Shows the user's saved payment cards in a pull-to-refresh list and lets the user add or remove
 * them. Refreshing only sends a request through CommandFragment. The list is rebuilt when the
 * cards broadcast arrives: reloadCards reads AKOSCB.USER and settles any card still awaiting
 * confirmation. The receiver is registered in onCreate and dropped in onDestroy, so broadcasts are
 * handled even while the screen is hidden. A user's first card goes through FirstCardActivity,
 * whose result is saved before the add-card screen opens.
 */
package fr.calnofen.allexi.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.ActivitySettingsCreditCardsBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.CardAdapter
import fr.calnofen.allexi.components.SnackBar
import fr.calnofen.allexi.main.creditCard.AddCreditCardActivity
import fr.calnofen.allexi.main.dialog.ToastErrorDialog
import fr.calnofen.allexi.model.AkoscbUser
import fr.calnofen.allexi.model.Card
import fr.calnofen.allexi.network.AkosCbRequest
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables.AKOSCB
import java.util.Calendar
import okhttp3.Response
import org.json.JSONObject

class CreditCardsActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    
    private lateinit var binding: ActivitySettingsCreditCardsBinding
    
    private var mCardAdapter: CardAdapter? = null
    
    private val mPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(this)
    }
    
    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. On RESULT_OK with data, the returned details are saved and the
     * add-card screen opens. A missing birth date extra falls back to the current time. A
     * cancelled result or missing data does nothing.
     */
    private val firstCardResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    val birthDate = data.getLongExtra(
                        "birthDate",
                        Calendar.getInstance().timeInMillis
                    )
                    val nationality = data.getStringExtra("nationality")
                    val country = data.getStringExtra("country")
                    saveUserInfos(birthDate, nationality, country)
                    startActivity(Intent(baseContext, AddCreditCardActivity::class.java))
                }
            }
        }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivitySettingsCreditCardsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        binding.cardsRefresh.setOnRefreshListener(this)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.retry.setOnClickListener { onRefresh() }
        binding.fab.setOnClickListener {
            // Users without the "isAkosCbUser" flag must first give their details in
            // FirstCardActivity; the launcher then opens the add-card screen.
            if (!mPreferences.getBoolean("isAkosCbUser", false)) {
                val intent = Intent(baseContext, FirstCardActivity::class.java)
                firstCardResultLauncher.launch(intent)
            } else {
                startActivity(Intent(baseContext, AddCreditCardActivity::class.java))
            }
        }
        mCardAdapter = CardAdapter(this, R.layout.row_card)
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.adapter = mCardAdapter
        registerCardsReceiver()
    }
    
    override fun onResume() {
        super.onResume()
        // Each return to the screen shows the spinner and requests the user again, so changes made
        // in AddCreditCardActivity are fetched.
        setRefreshing(true)
        onRefresh()
    }
    
    override fun onRefresh() {
        // This only starts the request. The spinner is turned off solely in reloadCards, so it
        // keeps spinning until the cards broadcast is received.
        CommandFragment.getInstance().getAkoscbUser()
    }
    
    /**
     * Register to the Broadcast events
     * - cardsReceiver : Reload card list after any change
     */
    private fun registerCardsReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction("fr.alloangerstaxi.android.cards")
            registerReceiver(cardsReceiver, filter)
        } catch (e: Exception) {
            Utils.loge(TAG, "Impossible d'enregistrer cardsReceiver : ${e.message}")
        }
    }
    
    private val cardsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Only the cards action is handled. Exceptions thrown while reloading are logged
                // so they do not escape onReceive.
                when (intent.action) {
                    "fr.alloangerstaxi.android.cards" -> {
                        reloadCards()
                    }
                }
            } catch (e: Exception) {
                Utils.loge(TAG, "ERREUR BroadcastEventReceiver cardsReceiver ${e.message}")
            }
        }
    }
    
    /**
     * Unregister Receiver
     */
    private fun unregisterCardsReceiver() {
        try {
            unregisterReceiver(cardsReceiver)
        } catch (e: Exception) {
            // unregisterReceiver throws when the receiver is not registered, for example when
            // registration failed in onCreate.
            Utils.logi(TAG, "cardsReceiver is already unregistered")
        }
    }
    
    /**
     * Display card list
     */
    private fun reloadCards() {
        // Every broadcast adds all visible cards again, so the adapter is cleared first; without
        // this the list would hold duplicates.
        mCardAdapter?.clearData()
        binding.progress.visibility = View.GONE
        checkCurrentCard()
        val cards = AKOSCB.USER.getVisiblesCards()
        // With no visible cards the placeholder is shown. Otherwise the placeholder is hidden and
        // each card is added in list order; the one-card and many-card branches end in the same
        // state.
        if (cards.isEmpty()) {
            binding.noCreditCard.visibility = View.VISIBLE
        } else if (cards.size == 1) {
            binding.noCreditCard.visibility = View.GONE
            val card = cards[0]
            mCardAdapter?.addItem(card)
        } else if (cards.size > 1) {
            for (card in cards) {
                binding.noCreditCard.visibility = View.GONE
                mCardAdapter?.addItem(card)
            }
        }
        setRefreshing(false)
    }
    
    /**
     * Check if current card is confirmed or declined
     */
    private fun checkCurrentCard() {
        // CURRENT_CARD holds the id of a card whose registration is still being checked. When it
        // is null, nothing is pending and the method returns at once.
        val currentCard = AKOSCB.CURRENT_CARD ?: return
        val card = AKOSCB.USER.cards.findLast { it.id == currentCard }
        if (card != null) {
            // Only a final state ends the check. ACTIVE broadcasts confirmed true and
            // REGISTRATION_FAILED broadcasts confirmed false, both after clearing CURRENT_CARD and
            // stopping the check thread. Any other state leaves the card pending for the next
            // reload.
            when (card.state) {
                "ACTIVE" -> {
                    AKOSCB.CURRENT_CARD = null
                    MainApplication.stopCheckCardThread()
                    val intent = Intent()
                    intent.action = "fr.alloangerstaxi.android.resultCheckCard"
                    intent.putExtra("confirmed", true)
                    sendBroadcast(intent)
                }
                "REGISTRATION_FAILED" -> {
                    AKOSCB.CURRENT_CARD = null
                    MainApplication.stopCheckCardThread()
                    val intent = Intent()
                    intent.action = "fr.alloangerstaxi.android.resultCheckCard"
                    intent.putExtra("confirmed", false)
                    sendBroadcast(intent)
                }
            }
        }
    }
    
    /**
     * Save more informations about user before adding his first card
     */
    private fun saveUserInfos(birthDate: Long?, nationality: String?, country: String?) {
        val user = AkoscbUser()
        user.birthDate = birthDate
        user.nationality = nationality
        user.country = country
        // With no user yet, the new object becomes the user. Otherwise only these three fields are
        // copied onto it, keeping its cards and other data.
        if (AKOSCB.USER == null) {
            AKOSCB.USER = user
        } else {
            AKOSCB.USER?.birthDate = user.birthDate
            AKOSCB.USER?.nationality = user.nationality
            AKOSCB.USER?.country = user.country
        }
        // The whole user is stored as JSON under "akoscb_user"; apply writes it in the background
        // without blocking the UI thread.
        val editor = mPreferences.edit()
        editor.putString("akoscb_user", Gson().toJson(AKOSCB.USER))
        editor.apply()
    }
    
    /**
     * Remove a Akos'CB card
     */
    fun removeCard(card: Card) {
        // The outcome follows the HTTP status. 200 succeeds and 403 shows the server's message.
        // Any other status, or a null response, shows the generic removal error. A reported error
        // shows a connectivity snackbar.
        AkosCbRequest.removeCard(card.id, object : OkHttpResponseListener {
            override fun onResponse(response: Response?) {
                val status = response?.code()
                if (status == null || status != 200) {
                    if (status == null || status != 403) {
                        showErrorToast(getString(R.string.error_remove_card))
                    } else {
                        val responseBody = response?.body()?.string()
                        val jsonObject = responseBody?.let { JSONObject(it) }
                        // The "label" field goes through translateError; when that returns null,
                        // the generic removal message is used.
                        var message = jsonObject?.optString("label")
                        message =
                            AkosCbRequest.translateError(message) ?: getString(R.string.error_remove_card)
                        showErrorToast(message)
                    }
                } else {
                    // On success the user is requested again, the same call as onRefresh, so the
                    // list can be rebuilt without the removed card.
                    CommandFragment.getInstance().getAkoscbUser()
                    val view = findViewById<View>(android.R.id.content)
                    SnackBar(view).show(
                        getString(R.string.success_remove_card, card.alias),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }
            
            override fun onError(anError: ANError) {
                val view = findViewById<View>(android.R.id.content)
                SnackBar(view).show(
                    getString(R.string.error_connectivity),
                    Snackbar.LENGTH_SHORT
                )
            }
        })
    }
    
    private fun setRefreshing(isRefresh: Boolean) {
        if (isRefresh) {
            // Nothing is done if the spinner is already on. Otherwise setting it is posted with a
            // 1 ms delay on the main looper, so it runs after the main-thread work already queued.
            if (!binding.cardsRefresh.isRefreshing) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { binding.cardsRefresh.isRefreshing = true }, 1L
                )
            }
        } else if (binding.cardsRefresh.isRefreshing) {
            binding.cardsRefresh.isRefreshing = false
        }
    }
    
    private fun showErrorToast(desc: String?) {
        ToastErrorDialog(desc, this).show()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        unregisterCardsReceiver()
    }
    
    companion object {
        private const val TAG = "CreditCardsActivity"
    }
}
