/*
 * Hosts a 24-hour TimePicker initialised from a timestamp and exposes the picked time as an
 * "HH:mm" string. newInstance stores the timestamp in the arguments, and onCreate copies it into
 * time. onCreateView splits it into hour and minute with the default Calendar and seeds the
 * picker. The picker listener then keeps mHourOfDay and mMinute current for timestamp to read.
 */
package fr.calnofen.allexi.main

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import fr.alloangerstaxi.android.R
import fr.calnofen.allexi.utils.Utils
import java.util.Calendar

class TimeFragment : Fragment() {
    companion object {
        /**
         * Use this factory so the timestamp survives fragment recreation through the arguments
         * bundle.
         */
        fun newInstance ( time : Long ): TimeFragment {
            val fragment = TimeFragment()
            val args = Bundle();
            args.putLong("arg_time", time);
            fragment.setArguments(args);
            return fragment
        }
    }

    private var mHourOfDay : Int = 0
    private var mMinute : Int = 0
    /**
     * Used only when no arguments were set, and it is later read as epoch milliseconds.
     */
    private var time = Utils.getCurrentTimestamp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            time = it.getLong("arg_time")
        }
    }

    /**
     * Both parts are zero-padded to two digits. For example, hour 9 and minute 5 give "09:05",
     * while 14 and 30 give "14:30".
     */
    val timestamp: String
        get() {
            val hour = mHourOfDay.toString()
            var minute = mMinute.toString()
            if ((mMinute < 10) && (minute.length < 2)) {
                minute = "0$minute"
            }
            return "${if (mHourOfDay < 10 && hour.length < 2) "0$hour" else hour}:$minute"
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.time_fragment, container, false)

        // Runs on every view creation, so hour and minute are reset from time each time, replacing
        // any value picked earlier.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        mMinute = calendar.get(Calendar.MINUTE)

        val timePicker : TimePicker = rootView.findViewById(R.id.timePicker)
        timePicker.setIs24HourView(true)

        // The hour and minute properties exist from API 23, and older versions need the deprecated
        // currentHour and currentMinute setters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = mHourOfDay
            timePicker.minute = mMinute
        }
        else {
            timePicker.currentHour = mHourOfDay
            timePicker.currentMinute = mMinute
        }

        timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            mHourOfDay = hourOfDay
            mMinute = minute
        }
        return rootView
    }
}
