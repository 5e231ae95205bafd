/*
 * Wraps Calendar and SimpleDateFormat for device-local time: building Dates from epoch
 * milliseconds, shifting now or a given instant by a Calendar field, formatting hours and minutes,
 * and reporting the default zone's offset.
 */
package fr.calnofen.allexi.utils

import fr.calnofen.allexi.utils.Utils.logw

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
	
	fun getDate(milliSeconds: Long? = null): Date {
		// Create a calendar object that will convert the date and time value in milliseconds to date.
		val calendar = Calendar.getInstance()
		// A null argument keeps the current time.
		if(milliSeconds != null)
			calendar.timeInMillis = milliSeconds
		return calendar.time
	}
	
	fun addTimeToNow(timeUnit: Int, timeToAdd: Int?): Long? {
		// A null amount gives null; timeUnit is a Calendar field, so Calendar.MINUTE with 30 at
		// 10:45 gives 11:15 in milliseconds, and any exception also gives null.
		if(timeToAdd == null) return null
		return try {
			val calendar = Calendar.getInstance()
			logw("TimeUtils", "now : " + calendar.timeInMillis)
			calendar.add(timeUnit, timeToAdd)
			calendar.timeInMillis
		} catch(e: Exception) {
			null
		}
	}
	
	fun addTimeToDatetime(dateTime: Long, timeUnit: Int, timeToAdd: Int?): Long? {
		if(timeToAdd == null) return null
		return try {
			val calendar = Calendar.getInstance()
			calendar.timeInMillis = dateTime
			calendar.add(timeUnit, timeToAdd)
			calendar.timeInMillis
		} catch(e: Exception) {
			null
		}
	}
	
	fun getFormattedHHMM(dateTime: Long): String{
		val date = Date(dateTime)
		return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
	}
	
	fun getTimezoneOffset(): String{
		// The GMT calendar only supplies the current instant; the formatter uses the default zone,
		// so the result is the device offset such as "+0100".
		val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
		val date = calendar.time
		return SimpleDateFormat("Z", Locale.getDefault()).format(date)
	}
	
	fun getTimezoneOffsetMinutes(): String{
		val mTimeZone: TimeZone = TimeZone.getDefault()
		// The offset includes daylight saving at the current instant and is divided down from
		// milliseconds, so 3600000 becomes "60".
		return (mTimeZone.getOffset(Date().time)/ (1000 * 60)).toString()
	}
}
