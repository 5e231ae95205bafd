/*
 * Geometry and drawing helpers for the order map. Distances use the haversine formula on a 6371 km
 * sphere, and bearings use the initial great-circle course. The route polyline is delegated to the
 * shared MapAnimator. The time bubbles are global state of this object: setInfoWindows stores the
 * map and both positions, updateTime redraws the markers from them, and clearSource or clearDest
 * drops one side so that later updates skip it.
 */
package fr.calnofen.allexi.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.welremex.tessa.demo.databinding.CustomMarkerBinding

import fr.alloangerstaxi.android.R

import java.util.Calendar
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Map helpers of CommandFragment: distances and bearings of the moving taxis, the map style, and
 * the route shown for a price estimate (the polyline drawn by MapAnimator, and the two bubbles
 * with the departure and arrival times above the start and end markers).
 */
object MapUtils {

    private const val EARTH_RADIUS_KM = 6371.0

    // The time bubbles currently on the map, and what they show.
    private var sourceMarker: Marker? = null
    private var destMarker: Marker? = null
    private var sourcePosition: LatLng? = null
    private var destPosition: LatLng? = null
    /**
     * Kept from setInfoWindows so updateTime can redraw without being given the map; before the
     * first setInfoWindows, updateTime does nothing.
     */
    private var map: GoogleMap? = null

    fun clearDirection() {
        MapAnimator.instance?.clearRoute()
    }

    /**
     * Removes the departure bubble; a later updateTime no longer brings it back.
     */
    fun clearSource() {
        sourceMarker?.remove()
        sourceMarker = null
        sourcePosition = null
    }

    fun clearDest() {
        destMarker?.remove()
        destMarker = null
        destPosition = null
    }

    /**
     * Great-circle distance (haversine). For example Angers to Nantes gives about 80 km.
     */
    fun getDistanceFromLatLonInKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        // 2 * atan2(sqrt(a), sqrt(1 - a)) is the central angle in radians, so multiplying by the
        // radius gives the arc in km; identical points give a = 0 and 0 km.
        return EARTH_RADIUS_KM * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    /**
     * Speed in km/h. A zero time gives Infinity (or NaN for no distance), which the callers let
     * through.
     */
    fun getSpeed(distanceKm: Double, timeHours: Double): Double = distanceKm / timeHours

    /**
     * Initial bearing from begin to end in degrees, 0 to 360 clockwise from north, as a marker
     * rotation.
     */
    fun getBearing(begin: LatLng, end: LatLng): Float {
        val lat1 = Math.toRadians(begin.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val dLon = Math.toRadians(end.longitude - begin.longitude)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        // atan2 returns -180 to 180 degrees; adding 360 and then taking the remainder by 360 maps
        // that to 0..360, so -90 (due west) becomes 270.
        return ((Math.toDegrees(atan2(y, x)) + 360.0) % 360.0).toFloat()
    }

    /**
     * Rotation given to a taxi marker before its first move is known.
     */
    fun getRandomBearing(): Float = (Math.random() * 360.0).toFloat()

    /**
     * The night style (raw resource map_style_night) when the app is in night mode, otherwise null,
     * the map's default style.
     */
    fun getMapStyle(resources: Resources, context: Context): MapStyleOptions? {
        // Masking uiMode keeps only the night bits, which must equal UI_MODE_NIGHT_YES, so an
        // undefined night mode counts as day.
        val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                Configuration.UI_MODE_NIGHT_YES
        if (!night) return null
        return try {
            // loadRawResourceStyle throws NotFoundException when the resource is missing, and that
            // case ends as null, the default style.
            MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_night)
        } catch (e: Resources.NotFoundException) {
            Utils.loge("MapUtils", "Style de carte introuvable : ${e.message}")
            null
        }
    }

    /**
     * Puts a bubble above each given point: the departure time at the start, and at the end the
     * arrival time, time plus duration (in seconds), when the settings show it. Replaces the
     * previous bubbles.
     */
    fun setInfoWindows(context: Context, map: GoogleMap, start: LatLng?, end: LatLng?, time: Long, duration: Long?) {
        // The old bubbles are removed first, so each call leaves at most one start bubble and one
        // end bubble.
        clearSource()
        clearDest()
        this.map = map
        sourcePosition = start
        destPosition = end
        updateTime(context, time, duration)
    }

    /**
     * Redraws the bubbles of the last setInfoWindows call with new times.
     */
    fun updateTime(context: Context, time: Long, duration: Long?) {
        val map = map ?: return
        val arrival = if (duration != null && Variables.SPE.settings.showArrivalTime)
            // duration is in seconds and narrowed to Int before it is added; for example 900 added
            // to time gives an arrival 15 minutes later.
            TimeUtils.addTimeToDatetime(time, Calendar.SECOND, duration.toInt())
        else
            null

        // Each side is removed and then rebuilt; a side with no position gets a null marker, and
        // the end bubble hides its time when arrival is null.
        sourceMarker?.remove()
        sourceMarker = sourcePosition?.let { addBubble(context, map, it, context.getString(R.string.start), time) }
        destMarker?.remove()
        destMarker = destPosition?.let { addBubble(context, map, it, context.getString(R.string.dest), arrival) }
    }

    /**
     * A marker whose icon is the custom_marker layout drawn into a bitmap, anchored so that it
     * stands above the place pin.
     */
    private fun addBubble(context: Context, map: GoogleMap, position: LatLng, label: String, time: Long?): Marker? {
        val binding = CustomMarkerBinding.inflate(LayoutInflater.from(context))
        binding.addressTxt.text = label
        if (time != null) {
            binding.etaTxt.text = TimeUtils.getFormattedHHMM(time)
        } else {
            binding.etaTxt.visibility = View.GONE
        }

        val view = binding.root
        // UNSPECIFIED lets the layout take its natural size, since the view is never attached to a
        // window.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        // coerceAtLeast(1) keeps createBitmap from rejecting a zero width or height when the
        // layout is empty.
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        // The pins (map_marker_green / map_marker_red) have the same size: the bubble is lifted by
        // the pin's height.
        val pin = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds reads only the pin's size, without allocating its bitmap.
        BitmapFactory.decodeResource(context.resources, R.mipmap.map_marker_green, pin)
        // The anchor is a fraction of the bubble's height, so the pin's pixel height is divided by
        // it; a 60 px pin under a 120 px bubble gives a lift of 0.5 and an anchor y of 1.5.
        val lift = if (pin.outHeight > 0) pin.outHeight.toFloat() / height else 0f

        return map.addMarker(
            MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 1f + lift)
        )
    }
}
