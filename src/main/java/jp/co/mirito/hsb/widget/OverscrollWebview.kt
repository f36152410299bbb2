package jp.co.mirito.hsb.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that remembers whether its last scroll ran past the top, so pull-to-refresh only
 * starts from the top of the page.
 */
class OverscrollWebview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {
    private var overscrolled = false

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        overscrolled = clampedY && scrollY > 0
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    fun isOverscrolled(): Boolean = overscrolled
}
