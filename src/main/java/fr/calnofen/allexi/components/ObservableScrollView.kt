package fr.calnofen.allexi.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView that tells its listener when the end of its content is reached. It fires on every
 * scroll step that ends at the bottom, so it can fire more than once.
 */
class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val child = getChildAt(childCount - 1) ?: return
        // 0 or less: the bottom of the content is inside the visible area.
        if (child.bottom - (height + scrollY) <= 0) {
            scrollViewListener?.bottomReached()
        }
    }
}
