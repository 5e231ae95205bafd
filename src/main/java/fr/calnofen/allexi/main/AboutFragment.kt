/*
 * Shows an about screen built from Variables.SPE.informations: a title block, an HTML description,
 * and phone, mail, website and legal-notice rows. onCreateView inflates the binding, sets the
 * action bar to an up arrow without a title, fills the texts, then calls initClickListener to wire
 * the rows. A row is hidden when its value is null or blank. Mail and website use string resources
 * only when their value is null.
 */
package fr.calnofen.allexi.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welremex.tessa.demo.databinding.FragmentAboutBinding
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.network.LegalNoticeRequest
import fr.calnofen.allexi.utils.Variables

class AboutFragment : Fragment() {

    /**
     * Reading binding while this is null throws from the !! in binding.
     */
    private var _binding: FragmentAboutBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        val root: View = binding.root

        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // The let lambda ends in Unit, so run only handles a null informations and hides both
        // blocks.
        Variables.SPE.informations?.let {

            // Name and address are shown or hidden together, as hasTitle decides.
            if (it.hasTitle()) {
                binding.titleLayout.visibility = View.VISIBLE

                binding.title.text = it.name
                binding.subtitle.text = it.address
            } else {
                binding.titleLayout.visibility = View.GONE
            }

            val desc = it.description
            if (desc.isNullOrBlank()) {
                binding.desc.visibility = View.GONE
            } else {
                binding.desc.visibility = View.VISIBLE
                // Legacy mode separates block-level HTML elements with blank lines.
                binding.desc.text = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        } ?: run {
            binding.titleLayout.visibility = View.GONE
            binding.desc.visibility = View.GONE
        }

        initClickListener(root)
        return root
    }

    private fun initClickListener(view: View?) {
        // The view itself is not used afterwards; all lookups go through binding.
        if (view == null) return

        val phone = Variables.SPE.informations?.phone
        // Phone has no resource fallback, so a null informations also hides this row.
        if (phone.isNullOrBlank()) {
            binding.phone.visibility = View.GONE
        } else {
            binding.phone.visibility = View.VISIBLE
            binding.phone.setOnClickListener {
                // Permission is checked on each tap. If it is granted, a confirmation dialog
                // places the call. Otherwise, on API 23+, the activity requests CALL_PHONE with
                // BaseActivity.REQUEST_CALL_PERMISSION, so the result goes to the activity and the
                // user must tap again. Below API 23 this branch does nothing.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    MaterialAlertDialogBuilder(ContextThemeWrapper(requireContext(), R.style.AlertDialogMaterialTheme))
                        .setMessage(getString(R.string.company_call))
                        .setPositiveButton(android.R.string.ok
                        ) { _: DialogInterface?, _: Int ->
                            val phoneIntent = Intent(Intent.ACTION_CALL)
                            phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // phone was read when the listener was set, so the number dialled is
                            // the one present at view creation.
                            phoneIntent.data = Uri.parse("tel:$phone")
                            startActivity(phoneIntent)
                        }
                        .setNegativeButton(android.R.string.cancel
                        ) { _: DialogInterface?, _: Int ->
                            // NOP
                        }
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requireActivity().requestPermissions(
                    arrayOf(Manifest.permission.CALL_PHONE),
                    BaseActivity.REQUEST_CALL_PERMISSION
                )
            }
        }

        // A blank mail from informations hides the row instead of falling back to the resource.
        val mail = Variables.SPE.informations?.mail ?: getString(R.string.gie_email)
        if (mail.isBlank()) {
            binding.mail.visibility = View.GONE
        } else {
            binding.mail.visibility = View.VISIBLE
            binding.mail.setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "plain/text"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                startActivity(Intent.createChooser(intent, getString(R.string.com_mail)))
            }
        }

        // Same null-only fallback rule as mail.
        val site = Variables.SPE.informations?.site ?: getString(R.string.gie_website)
        if (site.isBlank()) {
            binding.website.visibility = View.GONE
        } else {
            binding.website.visibility = View.VISIBLE
            binding.website.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(site)))
            }
        }

        binding.legal.setOnClickListener {
            LegalNoticeRequest.getLegalNotices(activity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so a destroyed view hierarchy isn't kept while the fragment
        // instance lives on.
        _binding = null
    }

    companion object {
        private const val TAG = "AboutFragment"

        /**
         * Takes no arguments; every value shown is read from Variables.SPE at view creation.
         */
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
