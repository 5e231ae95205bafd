/*
 * Shows the user's contacts in the shared search-tab layout, with an empty-state message and a
 * progress bar. onViewCreated sets the texts and icon and wires a vertical list to a
 * SearchContactAdapter built from CommandFragment.instance and this fragment. It also publishes
 * the progress bar and empty-state layout through mProgress and mLayout. The companion hands out
 * one lazily created fragment.
 */
package fr.calnofen.allexi.main.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welremex.tessa.demo.databinding.FragmentSearchTabBinding

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.adapter.SearchContactAdapter
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.Variables

class SearchContactFragment : Fragment() {
    private var _binding: FragmentSearchTabBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!
    private var mAdapter: SearchContactAdapter? = null
    var mLayout: View? = null
    /**
     * Public handles to the progress bar and empty-state layout, so code holding the fragment can
     * switch them; they are set again on each view creation.
     */
    var mProgress: View? = null

    val adapter: RecyclerView.Adapter<*>?
        get() = mAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgress = binding.progressRecycler
        mLayout = binding.nothingLayout
        binding.nothingTitle.text = getString(R.string.no_contact_found)
        binding.nothingIcon.setImageResource(R.drawable.ic_people_82dp)
        binding.nothingDesc.text = getString(R.string.my_contacts_desc)
        binding.title.text = getString(R.string.my_contacts)
        val llm = LinearLayoutManager(Variables.BASE_ACTIVITY)
        llm.orientation = RecyclerView.VERTICAL
        binding.recyclerViewSearch.layoutManager = llm
        mAdapter = SearchContactAdapter(CommandFragment.instance, this, R.layout.row_autocomplete)
        binding.recyclerViewSearch.adapter = mAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed views are not kept alive by the fragment.
        _binding = null
    }

    companion object {
        /**
         * Reading instance creates the fragment on first access and returns the same one
         * afterwards; the private setter leaves the getter as the only writer.
         */
        var instance: SearchContactFragment? = null
            get() {
                if (field == null) field = SearchContactFragment()
                return field!!
            }
            private set
    }
}
