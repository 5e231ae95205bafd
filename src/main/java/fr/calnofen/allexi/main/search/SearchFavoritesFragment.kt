/*
 * Shows the user's favorites in the shared search-tab layout, with the empty-state layout and
 * progress bar exposed through mLayout and mProgress. The adapter lives in the companion rather
 * than on the fragment, so searchInDatabase can ask it to reload favorites from the database
 * without holding a fragment. onViewCreated replaces that shared adapter each time a view is
 * created, and the adapter property reads the same field.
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
import fr.calnofen.allexi.adapter.SearchFavoritesAdapter
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.Variables

class SearchFavoritesFragment : Fragment() {
    private var _binding: FragmentSearchTabBinding? = null
    private val binding get() = _binding!!
    var mLayout: View? = null
    var mProgress: View? = null

    /**
     * Reads the companion's field, so every fragment object returns the adapter built by the last
     * onViewCreated.
     */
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
        binding.nothingTitle.text = getString(R.string.no_favorite_found)
        binding.nothingIcon.setImageResource(R.drawable.ic_favorite_outline_82dp)
        binding.nothingDesc.text = getString(R.string.favorite_desc)
        binding.title.text = getString(R.string.favorite_title)

        val llm = LinearLayoutManager(Variables.BASE_ACTIVITY)
        llm.orientation = RecyclerView.VERTICAL
        binding.recyclerViewSearch.layoutManager = llm
        // Overwrites the shared adapter, so searchInDatabase now acts on this view's list.
        mAdapter = SearchFavoritesAdapter(CommandFragment.instance, this, R.layout.row_autocomplete)
        binding.recyclerViewSearch.adapter = mAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Shared by all fragment objects; null until a view has been created.
         */
        private var mAdapter: SearchFavoritesAdapter? = null
        /**
         * Created on first read and reused afterwards; only the getter assigns it.
         */
        var instance: SearchFavoritesFragment? = null
            get() {
                if (field == null) field = SearchFavoritesFragment()
                return field!!
            }
            private set

        /**
         * Before any view is created mAdapter is null, and this call does nothing.
         */
        fun searchInDatabase() {
            mAdapter?.getFavFromDatabase()
        }
    }
}
