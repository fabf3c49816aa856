/*
 * Draws the theme's list divider below each visible category row except rows whose type is TITLE.
 * The drawable is read once at construction, and nothing is drawn when the theme provides none.
 */
package app.tasks.categories.decor

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel

/**
 * A class representing a divider decoration for the tasks category list screen.
 *
 * @param context The context to use.
 * @param categories The provider for category contents.
 */
internal class CategoryDividerDecoration(context: Context, @JvmField var categories: List<CategoryModel>) : RecyclerView.ItemDecoration() {
    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

    private val divider: Drawable?

    init {
        // The typed array is recycled right after its single attribute is read.
        context.obtainStyledAttributes(ATTRS).apply {
            divider = getDrawable(0)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (null == divider) {
            return
        }
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            val childAdapterPosition = parent.getChildAdapterPosition(child)
            // NO_POSITION is -1, so skipping it keeps categories from being indexed with it.
            if (RecyclerView.NO_POSITION == childAdapterPosition) {
                continue
            }

            // categories must stay in step with the adapter, since adapter positions index it
            // directly.
            if ("TITLE" == categories[childAdapterPosition].type) {
                continue
            }

            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider sits just below the child's bottom margin and spans the padded width, so
            // a bottom of 100 and a margin of 4 give a top of 104.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }
}
