/*
 * Works out for each row whether a divider belongs below it (hasDivider) and uses that one answer
 * twice: getItemOffsets reserves size pixels of bottom space, and onDraw paints a rectangle into
 * that space for each attached child. Because both steps ask hasDivider, the gap and the line
 * agree, and a row with no adapter position gets neither. Settings are copied from the Builder
 * once, when the decoration is built.
 */
package com.sina.mail.lib.common.widget.recyclerview.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of [size] px under each row of a vertical list, inset by the list's padding and the right
 * margin. The last row has none unless [Builder.showLastDivider]; the visibility provider hides it
 * under the rows it answers true for.
 */
class HorizontalDividerItemDecoration private constructor(builder: Builder) : RecyclerView.ItemDecoration() {

    private val size = builder.size
    private val marginRight = builder.marginRight
    private val showLastDivider = builder.showLastDivider
    private val hideProvider = builder.hideProvider
    private val paint = Paint().apply { color = builder.color }

    private fun hasDivider(position: Int, parent: RecyclerView): Boolean {
        // A child that is not bound to an adapter position gets no gap and no line.
        if (position == RecyclerView.NO_POSITION) return false
        val count = parent.adapter?.itemCount ?: 0
        // With 5 items, positions run 0..4 and 4 >= 4 drops the last divider; with no adapter the
        // count is 0, so no row gets a divider unless showLastDivider is set.
        if (!showLastDivider && position >= count - 1) return false
        return !hideProvider(position, parent)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom edge is offset, so rows move apart by exactly size pixels when a divider
        // is shown.
        outRect.set(0, 0, 0, if (hasDivider(parent.getChildAdapterPosition(view), parent)) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        // The line stops short of the right padding and then a further marginRight pixels; the
        // left side uses only the padding.
        val right = parent.width - parent.paddingRight - marginRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent.getChildAdapterPosition(child), parent)) continue
            // The line starts below the row's bottom margin and adds translationY so it moves with
            // the row. For example, bottom 200, margin 8 and translation -10 give top 198, and the
            // line fills 198 to 198 + size.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                    child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    open class Builder(private val context: Context) {
        internal var size = 1
        internal var marginRight = 0
        internal var color = Color.LTGRAY
        internal var showLastDivider = false
        internal var hideProvider: (Int, RecyclerView) -> Boolean = { _, _ -> false }

        /**
         * Takes a color resource id and resolves it against the builder's context at once.
         */
        fun colorResId(@ColorRes colorRes: Int) = apply { color = ContextCompat.getColor(context, colorRes) }

        /**
         * Also a resource id, not a color value; pass an ARGB int to setColor instead.
         */
        fun color(@ColorRes colorRes: Int) = colorResId(colorRes)

        fun setColor(@ColorInt color: Int) = apply { this.color = color }

        fun size(size: Int) = apply { this.size = size }

        /**
         * height and setSize set the same field as size.
         */
        fun height(height: Int) = size(height)

        fun setSize(size: Int) = size(size)

        fun setMarginRight(margin: Int) = apply { marginRight = margin }

        fun showLastDivider() = apply { showLastDivider = true }

        /**
         * The provider answers, for a row position, whether its divider is hidden.
         */
        fun visibilityProvider(provider: (position: Int, parent: RecyclerView) -> Boolean) =
            apply { hideProvider = provider }

        /**
         * Every row keeps its divider.
         */
        fun visibilityProvider() = visibilityProvider { _, _ -> false }

        fun build() = HorizontalDividerItemDecoration(this)
    }

    /**
     * Adds nothing to Builder; it builds the same decoration.
     */
    class HorizontalDividerBuilder(context: Context) : Builder(context)
}
