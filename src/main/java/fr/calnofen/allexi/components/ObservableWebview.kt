/*
 * A WebView with JavaScript and zoom enabled and text shrunk to 70 percent, which tells an
 * optional listener when vertical scrolling is clamped at the bottom.
 */
package fr.calnofen.allexi.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import fr.calnofen.allexi.utils.Utils

class ObservableWebview : WebView {

    private var scrollListener: WebViewScrollInterface? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        settings?.javaScriptEnabled = true
        settings?.setSupportZoom(true)
        settings?.textZoom = 70
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        isScrollbarFadingEnabled = false
    }

    fun setScrollListener(scrollListener: WebViewScrollInterface) {
        this.scrollListener = scrollListener
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // clampedY means the scroll hit a vertical limit. A scrollY of 0 is the top, any other
        // clamped value counts as the bottom, and only the bottom notifies the listener.
        if (clampedY) {
            if (scrollY == 0) { // reach top
                Utils.logi(TAG, "TOP reached")
            } else { // reach bottom
                Utils.logi(TAG, "BOTTOM reached")
                scrollListener?.bottomReached()
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    companion object {

        private val TAG = "ObservableWebview"
    }
}
