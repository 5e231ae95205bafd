/*
 * Hosts five search pages in a ViewPager2 with a tab strip and keeps the soft keyboard in step
 * with the selected tab. The constructor wires the adapter and mediator, then listens for tab
 * changes and sets one icon per tab. Choosing the search tab shows the keyboard on the command
 * fragment's address field, and any other tab hides it. searchText filters the search page's list
 * and switches back to that tab, which in turn raises the keyboard.
 */
package fr.calnofen.allexi.main.search

import android.annotation.SuppressLint
import android.content.Context.INPUT_METHOD_SERVICE
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.main.CommandFragment
import fr.calnofen.allexi.utils.Variables

@SuppressLint("NonConstantResourceId")
class SearchViewPager {

    /**
     * Both views are looked up once in the constructor and stay null if the layout lacks those
     * ids.
     */
    private var container: ViewPager2?
    private var tabs: TabLayout?

    val view: View
    val fragment: CommandFragment

    constructor(fragment: CommandFragment, view: View) {
        this.fragment = fragment
        this.view = view
        container = this.view.findViewById(R.id.container)
        tabs = this.view.findViewById(R.id.tabs)

        val adapter =  SearchPagerAdapter(Variables.BASE_ACTIVITY)
        container?.adapter = adapter
        // With five pages, a limit of 4 keeps every page alive beside the current one, so
        // switching tabs does not rebuild them.
        container?.offscreenPageLimit = 4
        // The empty callback leaves the tabs untitled, and icons are added below. attach() creates
        // one tab per adapter item, so getTabAt only finds tabs after this call.
        val tabLayoutMediator = TabLayoutMediator(tabs!!, container!!) { _, _ ->
        }
        tabLayoutMediator.attach()
        tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when(tab.position) {
                    // Showing the keyboard and moving focus to the address field lets the user
                    // type at once.
                    SEARCH -> {
                        val imm: InputMethodManager = fragment.requireActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(fragment.mAddressEditText, 0)
                        fragment.mAddressEditText?.requestFocus()
                    }
                    else -> {
                        val imm: InputMethodManager = fragment.requireActivity().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(fragment.mAddressEditText!!.windowToken, 0)
                        fragment.mAddressEditText?.clearFocus()
                    }
                }
                // Entering favourites reloads that list from the database each time the tab is
                // chosen.
                if (tab.position == FAVORITES) SearchFavoritesFragment.searchInDatabase()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // The indices must match the adapter's page order, or icons land on the wrong pages.
        tabs?.getTabAt(SEARCH)?.setIcon(R.drawable.ic_search_24dp)
        tabs?.getTabAt(AIRPORT)?.setIcon(R.drawable.ic_local_airport_24dp)
        tabs?.getTabAt(TRAIN)?.setIcon(R.drawable.ic_directions_train_24dp)
        tabs?.getTabAt(FAVORITES)?.setIcon(R.drawable.ic_favorite_white)
        tabs?.getTabAt(CONTACT)?.setIcon(R.drawable.ic_people_white_24dp)
    }

    inner class SearchPagerAdapter : FragmentStateAdapter {
        constructor(fm: FragmentActivity) : super(fm)

        /**
         * Positions follow the companion constants. Any unknown position falls back to the search
         * page.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                SEARCH -> SearchFragment.getInstance()
                AIRPORT -> SearchAirportFragment.getInstance()
                TRAIN -> SearchTrainFragment.getInstance()
                FAVORITES -> SearchFavoritesFragment.instance!!
                CONTACT -> SearchContactFragment.instance!!
                else -> SearchFragment.getInstance()
            }
        }

        /**
         * This count must match the five constants.
         */
        override fun getItemCount(): Int {
            return 5
        }
    }

    /**
     * Updates the search list through its adapter's filter. Nothing is filtered while that adapter
     * is null.
     */
    fun searchText(text: String) {
        if (SearchFragment.getInstance().adapter != null) {
            SearchFragment.getInstance().adapter?.filter?.filter(text)
        }
        // Switching to search only when another tab is selected means onTabSelected runs and shows
        // the keyboard. Reselecting the current tab would only call the empty onTabReselected.
        if (tabs?.selectedTabPosition != SEARCH) {
            tabs?.getTabAt(SEARCH)?.select()
        }
    }

    /**
     * Tab and page positions shared by the adapter, the icons and the listener.
     */
    companion object {
        private const val SEARCH: Int = 0
        private const val AIRPORT: Int = 1
        private const val TRAIN: Int = 2
        private const val FAVORITES: Int = 3
        private const val CONTACT: Int = 4
    }
}
