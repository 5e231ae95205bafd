/*
 * Shows a date picker that opens on a given timestamp, does not allow earlier days, and keeps the
 * chosen day, month and year in fields. The timestamp property formats those fields as text.
 * newInstance passes the start time in the arguments; without arguments the picker opens on the
 * current time.
 */
package fr.calnofen.allexi.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils
import java.util.Calendar

class DateFragment : Fragment() {
    private var mDayOfMonth = 0
    private var mMonthOfYear = 0
    private var mYear = 0
    private var time: Long = Utils.getCurrentTimestamp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Read in onCreate, before onCreateView uses it to position the picker.
            time = it.getLong("arg_time")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.date_fragment, container, false)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        mYear = calendar.get(Calendar.YEAR)
        mMonthOfYear = calendar.get(Calendar.MONTH)
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
        // The lower bound sits 1000 ms below the start time, so days before the start day cannot
        // be picked.
        datePicker.minDate = calendar.timeInMillis - 1000
        datePicker.init(mYear, mMonthOfYear, mDayOfMonth) { _, year, monthOfYear, dayOfMonth ->
            mYear = year
            mMonthOfYear = monthOfYear
            mDayOfMonth = dayOfMonth
        }
        return view
    }

    /**
     * The picker reports a zero-based month, which is raised by one here before both parts are
     * zero-padded. For example, day 5 with month index 2 gives month "03" and day "05", joined as
     * year-month-day.
     */
    val timestamp: String
        get() {
            mMonthOfYear++
            var day: String? = mDayOfMonth.toString()
            var month: String? = mMonthOfYear.toString()
            if (mDayOfMonth < 10) {
                day = "0$mDayOfMonth"
            }
            if (mMonthOfYear < 10) {
                month = "0$mMonthOfYear"
            }
            return "$mYear-$month-$day"
        }

    companion object {
        fun newInstance(time: Long): DateFragment {
            val fragment = DateFragment()
            val args = Bundle()
            args.putLong("arg_time", time)
            fragment.arguments = args
            return fragment
        }
    }
}
