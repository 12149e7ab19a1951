package com.rd

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Stand-in for the page indicator view library (not served on Maven Central). A plain view: the
 * help pager's own page numbers carry the position.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs)
