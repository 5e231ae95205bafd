/*
 * Shows one card per runtime permission group and lets the user grant each group from its button.
 * Every button launches a system request for its group. When the result comes back, refreshButtons
 * reads the granted state again and repaints all the buttons. A location result is also broadcast
 * as an intent whose extra says whether every requested permission was granted. The accept button
 * hands control back to the host StartActivity. The notifications card only appears on Android 13
 * and later.
 */
package fr.calnofen.allexi.main.start

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import fr.alloangerstaxi.android.R

@SuppressLint("NonConstantResourceId")
class PermissionsFragment : Fragment(), View.OnClickListener {

    /**
     * References kept after onViewCreated so refreshButtons can repaint them whenever a request
     * returns.
     */
    private var locBtn: Button? = null
    private var notificationsBtn: Button? = null
    private var contactsBtn: Button? = null
    private var telBtn: Button? = null
    private var stockageBtn: Button? = null
    private var cardNotifications: CardView? = null

    /**
     * Launchers are registered as field initialisers because registration must happen before the
     * fragment is created. "granted" is true only if every entry in the result is true. For
     * example, coarse granted and fine denied gives false.
     */
    private val permLocLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val intent = Intent()
        intent.action = "fr.alloangerstaxi.android.reqLoc"
        intent.putExtra("granted", permissions.all { it.value })
        activity?.sendBroadcast(intent)
        refreshButtons()
    }

    /**
     * The result map is ignored. refreshButtons asks the system for the current state instead.
     */
    private val permLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { _ ->
        refreshButtons()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        return inflater.inflate(R.layout.fragment_permissions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.accept_btn).apply {
            isActivated = true
            setOnClickListener(this@PermissionsFragment)
        }
        // The notifications card is kept so its visibility can follow the OS version.
        locBtn = view.findViewById(R.id.permission_loc_accept)
        notificationsBtn = view.findViewById(R.id.permission_notifications_accept)
        cardNotifications = view.findViewById(R.id.permission_notifications_cv)
        contactsBtn = view.findViewById(R.id.permission_contacts_accept)
        telBtn = view.findViewById(R.id.permission_tel_accept)
        stockageBtn = view.findViewById(R.id.permission_stockage_accept)
        locBtn?.setOnClickListener(this)
        notificationsBtn?.setOnClickListener(this)
        contactsBtn?.setOnClickListener(this)
        telBtn?.setOnClickListener(this)
        stockageBtn?.setOnClickListener(this)

        // The first paint reflects permissions granted before this screen opened.
        refreshButtons()
    }

    /**
     * True only when every listed permission is currently granted. An empty array gives true.
     */
    private fun hasPermissions(context: Context, permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * For each group, a full grant shows "activated" in green with no background. Otherwise the
     * button shows "activate" in white on the accent ripple. The arrays checked here match those
     * launched in onClick, so a complete grant flips that button on the next refresh.
     */
    private fun refreshButtons() {
        // Location needs both fine and coarse. A coarse-only grant still shows "activate".
        if (hasPermissions(requireContext(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            locBtn?.setText(R.string.activated)
            locBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
            locBtn?.background = null
        } else {
            locBtn?.setText(R.string.activate)
            locBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            locBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_ripple_accent)
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions the
        // card is hidden rather than repainted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cardNotifications?.visibility = View.VISIBLE
            if (hasPermissions(requireContext(), arrayOf(Manifest.permission.POST_NOTIFICATIONS))) {
                notificationsBtn?.setText(R.string.activated)
                notificationsBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
                notificationsBtn?.background = null
            } else {
                notificationsBtn?.setText(R.string.activate)
                notificationsBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                notificationsBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_ripple_accent)
            }
        } else {
            cardNotifications?.visibility = View.GONE
        }
        // Both accounts and contacts must be granted for this button to show "activated".
        if (hasPermissions(requireContext(), arrayOf(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS))) {
            contactsBtn?.setText(R.string.activated)
            contactsBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
            contactsBtn?.background = null
        } else {
            contactsBtn?.setText(R.string.activate)
            contactsBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            contactsBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_ripple_accent)
        }
        if (hasPermissions(requireContext(), arrayOf(Manifest.permission.CALL_PHONE))) {
            telBtn?.setText(R.string.activated)
            telBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
            telBtn?.background = null
        } else {
            telBtn?.setText(R.string.activate)
            telBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            telBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_ripple_accent)
        }
        if (hasPermissions(requireContext(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            stockageBtn?.setText(R.string.activated)
            stockageBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
            stockageBtn?.background = null
        } else {
            stockageBtn?.setText(R.string.activate)
            stockageBtn?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            stockageBtn?.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_ripple_accent)
        }
    }

    /**
     * Dispatches on the clicked view's id. A null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            // Location alone goes through permLocLauncher, so only its result is broadcast as well
            // as repainted.
            R.id.permission_loc_accept -> {
                permLocLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
            R.id.permission_notifications_accept -> {
                // The version check matches refreshButtons, which hides this card below API 33.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // This goes through permLauncher, so the notifications result only repaints
                    // the buttons.
                    permLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                }
            }
            R.id.permission_contacts_accept -> {
                permLauncher.launch(arrayOf(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS))
            }
            R.id.permission_tel_accept -> {
                permLauncher.launch(arrayOf(Manifest.permission.CALL_PHONE))
            }
            R.id.permission_stockage_accept -> {
                permLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
            }
            // The cast requires the host activity to be StartActivity, or it throws.
            R.id.accept_btn -> {
                (activity as StartActivity).nextIndex(true)
            }
        }
    }

    companion object {
        private const val TAG: String = "PermissionsFragment"
    }
}
