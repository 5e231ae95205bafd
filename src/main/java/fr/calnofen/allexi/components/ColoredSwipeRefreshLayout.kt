package fr.calnofen.allexi.components

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fr.alloangerstaxi.android.R

/**
 * SwipeRefreshLayout whose spinner turns through the app's primary and accent colours.
 */
class ColoredSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    init {
        setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent)
    }
}
