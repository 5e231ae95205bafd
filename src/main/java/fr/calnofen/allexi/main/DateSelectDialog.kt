/*
 * A two-page dialog lets the user pick a date and then a time, both pages starting from the
 * timestamp passed in its arguments. A ViewPager2 holds the date page and the time page, and a
 * TabLayout is linked to it; selecting a tab moves the pager and relabels the two buttons. The
 * left button cancels on the first page and goes back on the second. The right button moves to the
 * second page; on the second page it joins both pages' values, parses them in the Paris time zone,
 * passes the result to CommandFragment and dismisses.
 */
package fr.calnofen.allexi.main

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class DateSelectDialog : DialogFragment(), View.OnClickListener {
    private var tabLayout: TabLayout? = null

    /**
     * Starting value for both pages; onCreate replaces it whenever arguments are present.
     */
    private var time: Long = Utils.getCurrentTimestamp()

    /**
     * Set only when the adapter creates a page, so either field can still be null when the right
     * button reads it.
     */
    private var mDate: DateFragment? = null
    private var mTime: TimeFragment? = null

    var left: Button? = null
    var right: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // If the bundle lacks ARG_TIME, getLong returns 0 rather than keeping the current
            // time.
            time = args.getLong(ARG_TIME)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (dialog != null) {
            // Requested here because a window feature must be set before the dialog's content is
            // attached.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        val view = inflater.inflate(R.layout.dialog_date_select, container, false)

        left = view.findViewById<Button>(R.id.btn_left)
        right = view.findViewById<Button>(R.id.btn_right)

        left?.setOnClickListener(this)
        right?.setOnClickListener(this)

        val viewPager: ViewPager2 = view.findViewById(R.id.viewpager)

        // The pages are hosted through the activity's FragmentManager, not this fragment's child
        // manager.
        viewPager.adapter = DateTimePagerAdapter(requireActivity())

        // Give the TabLayout the ViewPager
        tabLayout = view.findViewById(R.id.sliding_tabs)
        val tabs = arrayOf(getString(R.string.date_title), getString(R.string.time_title))

        // Tab position 0 is labelled with the date title and position 1 with the time title,
        // matching the adapter's page order.
        TabLayoutMediator(tabLayout!!, viewPager) { tab, position ->
            tab.text = tabs[position]
        }.attach()

        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                // These labels match what onClick does on each page: Cancel or Next on page 0,
                // Back or OK on page 1.
                if (tab.position == 0) {
                    right?.text = getString(R.string.right_next)
                    left?.text = getString(R.string.cancel)
                } else {
                    right?.text = getString(R.string.right_ok)
                    left?.text = getString(R.string.back)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        return view
    }

    override fun onResume() {
        super.onResume()

        // Applied in onResume because the dialog's window exists and can be resized by then.
        val dialogWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getDimensionPixelSize(R.dimen.dialog_width)
        } else {
            resources.getDimensionPixelSize(R.dimen.dialog_width_l)
        }
        // API levels up to and including LOLLIPOP use the alternate height.
        val dialogHeight = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDimensionPixelSize(R.dimen.dialog_height1)
        } else {
            resources.getDimensionPixelSize(R.dimen.dialog_height)
        }

        dialog?.window?.setLayout(dialogWidth, dialogHeight)
    }

    inner class DateTimePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = PAGE_COUNT

        override fun createFragment(position: Int): Fragment {
            // Each call replaces the stored reference, so onClick always reads the most recently
            // created instance.
            return when (position) {
                0 -> {
                    mDate = DateFragment.newInstance(time)
                    mDate!!
                }
                1 -> {
                    mTime = TimeFragment.newInstance(time)
                    mTime!!
                }
                else -> {
                    mDate = DateFragment.newInstance(time)
                    mDate!!
                }
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_left -> {
                // Selecting tab 0 fires the tab listener, which moves the pager and restores the
                // first page's labels.
                if (tabLayout != null && tabLayout!!.selectedTabPosition == 0) {
                    dismiss()
                } else {
                    if (tabLayout != null && tabLayout!!.getTabAt(0) != null) {
                        tabLayout?.getTabAt(0)?.select()
                    }
                }
            }
            R.id.btn_right -> {
                if (tabLayout != null && tabLayout!!.selectedTabPosition == 0) {
                    if (tabLayout != null && tabLayout!!.getTabAt(1) != null) {
                        tabLayout?.getTabAt(1)?.select()
                    }
                } else {
                    try {
                        // The pattern below expects a "yyyy-MM-dd" part, a space, then an "HH:mm"
                        // part. If either page is null, the string contains "null", parse throws,
                        // and no date is sent.
                        val date = mDate?.timestamp.toString() + " " + mTime?.timestamp
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                        // Parsing in the Paris zone makes the chosen wall-clock time map to Paris
                        // epoch millis, whatever the device's zone.
                        simpleDateFormat.timeZone = Utils.getParisTimeZone()
                        val d = simpleDateFormat.parse(date)
                        val timestamp = if (d != null) {
                            d.time
                        } else {
                            null
                        }
                        if (timestamp != null)
                            CommandFragment.getInstance().changeResaDate(timestamp)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // The dialog closes even when parsing failed.
                    dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * The time is stored in the arguments so that it survives recreation; onCreate reads it
         * back.
         */
        fun newInstance(time: Long): DateSelectDialog {
            val dateSelectDialog = DateSelectDialog()
            val args = Bundle()
            args.putLong(ARG_TIME, time)
            dateSelectDialog.arguments = args
            return dateSelectDialog
        }

        private const val ARG_TIME = "arg_time"

        /**
         * Must stay equal to the number of tab titles and to the positions the adapter handles.
         */
        private const val PAGE_COUNT = 2
    }
}
