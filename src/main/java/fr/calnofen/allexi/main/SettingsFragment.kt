/*
 * The settings screen: preference switches, a theme picker, links to the account and card screens,
 * the billing-address dialogs and account deletion. The companion object holds one cached instance
 * and the address dialog and network code, so it can run with only a Context. Address create,
 * update and delete all end in refreshAddresses, which reloads the list into the adapter of the
 * instance that getInstance returns. onAttach must run before any click handler, since they
 * dereference mContext. binding is usable only between onCreateView and onDestroyView.
 */
package fr.calnofen.allexi.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.welremex.tessa.demo.databinding.FragmentSettingsBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.AddressAdapter
import fr.calnofen.allexi.model.AddressModel
import fr.calnofen.allexi.network.AccountRequest
import fr.calnofen.allexi.network.Network
import fr.calnofen.allexi.network.URL
import fr.calnofen.allexi.network.UrlTag
import fr.calnofen.allexi.utils.ThemeUtils
import fr.calnofen.allexi.utils.Utils
import fr.calnofen.allexi.utils.Variables
import kotlin.concurrent.thread
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class SettingsFragment : Fragment() {
    companion object {
        /**
         * Nothing in this class resets this to null, so after the first getInstance call the same
         * object is returned for the rest of the process.
         */
        private var mFragment : SettingsFragment? = null

        /**
         * The first call creates the fragment and later calls reuse it. refreshAddresses depends
         * on this to reach the mAddressAdapter that was set on that same object.
         */
        fun getInstance(): SettingsFragment {
            if(mFragment == null)
                mFragment = SettingsFragment()
            return mFragment!!
        }

        /**
         * A null addressModel opens the dialog in create mode and a non-null one opens it in edit
         * mode. Both modes save with the same POST to URL.ADDRESSES. Only edit mode can send a
         * DELETE.
         */
        fun editAddress(context: Context, addressModel: AddressModel?){
            val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(context, R.style.AlertDialogMaterialTheme))
            val view = View.inflate(context, R.layout.dialog_address, null)
            builder.setView(view)
            val alertDialogEditAddress = builder.create()
            alertDialogEditAddress.show()
            val dialogTitle = view.findViewById<TextView>(R.id.dialog_title)
            val addressNumberEditText = view.findViewById<EditText>(R.id.address_number)
            val addressEditText = view.findViewById<EditText>(R.id.address_address)
            val addressCPEditText = view.findViewById<EditText>(R.id.address_postal_code)
            val addressCityEditText = view.findViewById<EditText>(R.id.address_city)
            val addressCompanyEditText = view.findViewById<EditText>(R.id.address_company)
            // Forces the soft keyboard to show for this dialog's window when the company field
            // gains focus. Losing focus changes nothing.
            addressCompanyEditText.setOnFocusChangeListener{ v, hasFocus ->
                if(hasFocus){
                    alertDialogEditAddress.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
            val delete = view.findViewById<Button>(R.id.button_delete)
            val cancel = view.findViewById<Button>(R.id.button_cancel)
            val dialogAction = view.findViewById<Button>(R.id.button_action)
            delete.setOnClickListener{
                // The URL is the addresses endpoint, a slash and the address id. The delete button
                // is visible only in edit mode (see the mode setup below), so the id comes from an
                // existing address.
                Network.requestDelete(Network.Builder.delete(URL.ADDRESSES.endpoint + "/" + addressModel?.id)
                    .setTag(UrlTag.ADDRESSES)
                    .addHeaders("Authorization", "Basic " + Network.getAuthStr()) as ANRequest.DeleteRequestBuilder)
                    .getAsOkHttpResponse(refreshAddresses)
                // The dialog closes at once without waiting for the server. refreshAddresses
                // reloads the list once the answer arrives.
                alertDialogEditAddress.dismiss()
            }
            cancel.setOnClickListener{
                alertDialogEditAddress.dismiss()
            }
            dialogAction.setOnClickListener{
                // All three required fields are checked on every click, and the dialog stays open
                // while any of them is empty.
                if(!isAddressValid(context, addressEditText, addressCPEditText, addressCityEditText)){
                    return@setOnClickListener
                }
                val parameters: MutableMap<String, Any?> = LinkedHashMap()
                if(addressModel != null){
                    // The address id is sent only in edit mode, under the key id_client. In create
                    // mode the key is absent, and that is the only difference between the two
                    // request bodies.
                    parameters["id_client"] = addressModel.id
                }
                parameters["name_or_company"] = addressCompanyEditText.text.toString()
                parameters["street_number"] = addressNumberEditText.text.toString()
                parameters["address"] = addressEditText.text.toString()
                parameters["postal_code"] = addressCPEditText.text.toString()
                parameters["city"] = addressCityEditText.text.toString()
                // Contact data comes from stored preferences, not from the dialog. The elvis
                // operator turns a null result into an empty string, so the body never holds null
                // for these keys.
                parameters["email"] = BaseActivity.mPreferences.getString("email", "") ?: ""
                parameters["phone"] = BaseActivity.mPreferences.getString("mobile", "") ?: ""

                // The body nests the fields one level down, as {"parameters": {"name_or_company":
                // ..., "street_number": ..., ...}}.
                val objects = HashMap<String, Any?>()
                objects["parameters"] = JSONObject(parameters)
                Network.request(Network.Builder.post(URL.ADDRESSES)
                    .setTag(UrlTag.ADDRESSES)
                    .setContentType("application/json")
                    .addHeaders("Authorization", "Basic " + Network.getAuthStr())
                    .addJSONObjectBody(JSONObject(objects)))
                    .getAsOkHttpResponse(refreshAddresses)
                alertDialogEditAddress.dismiss()
            }
            // In add mode the action button is relabelled and delete is hidden. In edit mode the
            // fields are filled from the model, and the action button keeps the label from the
            // layout.
            if(addressModel == null){
                dialogAction.setText(context.getString(R.string.add))
                dialogTitle.setText(R.string.add_address)
                delete.visibility = View.GONE}
            else{
                dialogTitle.setText(R.string.update_address)
                delete.visibility = View.VISIBLE
                addressCompanyEditText.setText(addressModel.company)
                addressNumberEditText.setText(addressModel.street_number)
                addressEditText.setText(addressModel.address)
                addressCPEditText.setText(addressModel.postal_code)
                addressCityEditText.setText(addressModel.city)
            }
        }

        /** On the server's answer to a change, the addresses are loaded again. */
        private val refreshAddresses = object : OkHttpResponseListener {
            // mAddressAdapter is null until the address-list dialog has been opened once.
            // getAddresses then updates only Variables.ADDRESSES. On error the failure is logged
            // by its code and the list is not reloaded.
            override fun onResponse(response: Response) = getAddresses(getInstance().mAddressAdapter)
            override fun onError(anError: ANError) = Utils.loge("SettingsFragment", "ERREUR ADRESSE : ${anError.errorCode}")
        }

        /**
         * Loads the user's billing addresses into Variables.ADDRESSES, and into [adapter] when one
         * is given.
         */
        fun getAddresses(adapter: AddressAdapter?) {
            Network.request(Network.Builder.get(URL.ADDRESSES)
                .setTag(UrlTag.ADDRESSES)
                .addHeaders("Authorization", "Basic " + Network.getAuthStr()))
                .getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray) {
                        // Gson maps the JSON array onto AddressModel objects. Variables.ADDRESSES
                        // is replaced with a new ArrayList, and the adapter is cleared and
                        // refilled item by item. An empty array leaves both empty.
                        val addresses = Gson().fromJson(response.toString(), Array<AddressModel>::class.java).toList()
                        Variables.ADDRESSES = ArrayList(addresses)
                        adapter?.clearData()
                        addresses.forEach { adapter?.addItem(it) }
                    }

                    // A failed request only logs its code, so the previous Variables.ADDRESSES and
                    // the adapter contents stay as they were.
                    override fun onError(anError: ANError) {
                        Utils.loge("SettingsFragment", "ERREUR GET ADRESSES : ${anError.errorCode}")
                    }
                })
        }

        /**
         * Each field is tested on its own, so every empty field shows its error at once. For
         * example, a filled address with an empty postal code and city marks two fields and
         * returns false. Only length zero counts as empty, so a single space passes.
         */
        private fun isAddressValid(context: Context, address:EditText, cp:EditText, city: EditText): Boolean {
            var isValid = true

            if (address.text.length == 0) {
                address.error = context.getString(R.string.isEmpty)
                isValid = false
            }
            if (cp.text.length == 0) {
                cp.error = context.getString(R.string.isEmpty)
                isValid = false
            }
            if (city.text.length == 0) {
                city.error = context.getString(R.string.isEmpty)
                isValid = false
            }
            return isValid
        }
    }

    private var _binding : FragmentSettingsBinding? = null
    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    /**
     * Set in onAttach. The cast throws ClassCastException if the host is not a FragmentActivity,
     * and the click handlers dereference it with !!.
     */
    private var mContext : FragmentActivity? = null

    /**
     * The dialogs are kept in properties so that listeners created inside them can dismiss them
     * later.
     */
    private var mAddressesDialog : AlertDialog? = null
    private var mDeleteDialog : AlertDialog? = null
    /**
     * A new adapter is created each time the address list opens. refreshAddresses reaches it
     * through getInstance().
     */
    private var mAddressAdapter : AddressAdapter? = null
    private var mAddressesView : View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context as FragmentActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Assumes the host is an AppCompatActivity. When it has an action bar, the title is hidden
        // and the up arrow is shown.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        val switchNotifications = binding.switchNotifications
        // The calendar preference is stored as an Int. The switch is on only for 1 and writes 1 or
        // 0 back.
        switchNotifications.isChecked = prefs.notifications
        switchNotifications.setOnCheckedChangeListener { _, value ->
            prefs.notifications = value
        }

        val switchCalendar = binding.switchCalendar
        switchCalendar.isChecked = prefs.calendar == 1
        switchCalendar.setOnCheckedChangeListener { _, value ->
            prefs.calendar = if (value) 1 else 0
        }

        // When the flag is false the credit-card entry is hidden. Otherwise it keeps the
        // visibility set in the layout.
        if(!prefs.akosCbEnabled) binding.creditCard.visibility = View.GONE

        setViews()

        initClickListeners()
    }

    private fun setViews() {
        setThemeButtons(prefs.theme)
    }

    private fun initClickListeners() {
        binding.infos.setOnClickListener {
            val intent = Intent(context, AccountActivity::class.java)
            startActivity(intent)
        }

        // Each click builds a new dialog and a new adapter, replacing the earlier references. The
        // list then fills asynchronously through getAddresses.
        binding.factAddresses.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(mContext, R.style.AlertDialogMaterialTheme))
            val view = View.inflate(mContext!!, R.layout.dialog_addresses, null)
            builder.setView(view)
            // Kept in the property so the fab listener below can dismiss this dialog.
            mAddressesDialog = builder.create()
            mAddressesDialog?.show()

            mAddressesView = view
            // The list dialog is closed before the edit dialog opens in create mode, so only one
            // dialog shows at a time.
            view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
                this.mAddressesDialog?.dismiss()
                editAddress(requireContext(), null)
            }
            mAddressAdapter = AddressAdapter(mContext!!, R.layout.row_address)
            val addressesList = view.findViewById<RecyclerView>(R.id.recycler_view)
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = RecyclerView.VERTICAL

            addressesList.layoutManager = layoutManager
            addressesList.adapter = mAddressAdapter
            getAddresses(mAddressAdapter)
        }

        binding.creditCard.setOnClickListener {
            val intent = Intent(context, CreditCardsActivity::class.java)
            startActivity(intent)
        }

        binding.themeLightLayout.setOnClickListener {
            onThemeClick(AppCompatDelegate.MODE_NIGHT_NO)
        }

        binding.themeDarkLayout.setOnClickListener {
            onThemeClick(AppCompatDelegate.MODE_NIGHT_YES)
        }

        binding.themeFollowSystemLayout.setOnClickListener {
            onThemeClick(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }

        binding.logout.setOnClickListener {
            Variables.BASE_ACTIVITY.logout()
        }

        // The delete dialog cannot be cancelled with back or an outside tap, so only its two
        // buttons close it.
        binding.delete.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(mContext, R.style.AlertDialogMaterialTheme))
            val view = View.inflate(mContext!!, R.layout.dialog_delete_account, null)
            builder.setView(view)
            mDeleteDialog = builder.create()
            mDeleteDialog?.show()
            this.mDeleteDialog?.setCancelable(false)
            val dialogAction = view.findViewById<MaterialButton>(R.id.button_action)
            val cancelAction = view.findViewById<MaterialButton>(com.facebook.R.id.cancel_action)
            val passwordLayout = view.findViewById<TextInputLayout>(R.id.delete_account_password_Layout)
            val passwordInput = view.findViewById<TextInputEditText>(R.id.delete_account_password)

            // Both buttons are disabled to block repeat submissions while the request runs.
            // deleteAccount returns a status code directly, so it runs on a worker thread and its
            // result is handled back on the UI thread.
            dialogAction.setOnClickListener {
                dialogAction.setEnabled(false)
                cancelAction.setEnabled(false)
                val password = passwordInput.text.toString()

                thread {
                    val deleteStatus = AccountRequest.deleteAccount(password)
                    activity?.runOnUiThread {
                        // On 200 the dialog closes and the success dialog appears, whose OK logs
                        // out. On 401 an error shows under the password field and the dialog stays
                        // open for another try. On 409 the trips error is shown. Any other code
                        // shows the try-later message.
                        when(deleteStatus) {
                            200 -> {
                                this.mDeleteDialog?.dismiss()
                                displayDeleteSuccess(getString(R.string.delete_account_success))
                            }
                            401 -> passwordLayout.error = getString(R.string.error_login_mdp)
                            409 -> {
                                this.mDeleteDialog?.dismiss()
                                displayDeleteError(getString(R.string.delete_account_error_trips))
                            }
                            else -> {
                                this.mDeleteDialog?.dismiss()
                                displayDeleteError(getString(R.string.error_try_later))
                            }
                        }
                        // Re-enabling the buttons matters in the 401 case, where the dialog stays
                        // open and the user needs both buttons again.
                        dialogAction.setEnabled(true)
                        cancelAction.setEnabled(true)
                    }
                }
            }

            cancelAction.setOnClickListener {
                this.mDeleteDialog?.dismiss()
            }
        }
    }

    /**
     * The dialog cannot be dismissed except by OK, and OK only closes it.
     */
    internal fun displayDeleteError(errorTxt : String){
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(requireContext(), R.style.AlertDialogMaterialTheme))
        builder.setMessage(errorTxt)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .show()
    }

    /**
     * Because the dialog is not cancellable, the user must press OK, and that press logs them out.
     */
    internal fun displayDeleteSuccess(successTxt : String){
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(requireContext(), R.style.AlertDialogMaterialTheme))
        builder.setMessage(successTxt)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                Variables.BASE_ACTIVITY.logout()
            }
            .show()
    }

    /**
     * Only stores the choice. Applying the night mode happens in onThemeClick, and only when
     * recreate is true.
     */
    private fun saveNewTheme(theme: Int) {
        prefs.theme = theme
    }

    /**
     * The chosen option gets the accent colour and the other two get
     * ThemeUtils.getColorControlNormal. For example, MODE_NIGHT_YES colours the dark text and icon
     * with the accent and resets light and follow-system. A value outside these three constants
     * leaves all colours unchanged.
     */
    private fun setThemeButtons(theme: Int) {
        // Toggle button colors
        when (theme) {
            AppCompatDelegate.MODE_NIGHT_NO -> {
                binding.themeLightTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeLightIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeDarkTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeDarkIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeFollowSystemTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeFollowSystemIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                binding.themeDarkTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeDarkIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeLightTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeLightIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeFollowSystemTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeFollowSystemIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
            }
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                binding.themeFollowSystemTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeFollowSystemIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                binding.themeDarkTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeDarkIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeLightTxt.setTextColor(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
                binding.themeLightIcon.setColorFilter(ContextCompat.getColor(requireContext(), ThemeUtils.getColorControlNormal(requireContext())))
            }
        }
    }

    /**
     * Saves the choice and recolours the buttons. The night mode is applied and the activity
     * recreated only when recreate is true. The three click handlers in this class pass no second
     * argument, so a click only stores the choice and recolours.
     */
    private fun onThemeClick(theme: Int, recreate: Boolean = false) {
        saveNewTheme(theme)
        setThemeButtons(theme)
        if (recreate) {
            AppCompatDelegate.setDefaultNightMode(theme)
            activity?.recreate()
        }
    }

    /**
     * Dropping the binding releases the view hierarchy. Reading binding after this throws
     * NullPointerException through the !! in its getter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
