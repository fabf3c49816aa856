package app.dialog.items

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.garrobex.common.ui.R
import e.k.a.b_2

/**
 * A dialog which displays a list of items with titles.
 * When an item is selected, its action is executed.
 */
class ItemPickerDialog : b_2() {
    /**
     * newInstance is the only place that sets items; building the dialog before items is assigned
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        fun newInstance(
            @StringRes titleResId: Int, items: List<ListDialogItem>, isCancelable: Boolean
        ) = ItemPickerDialog().apply {
            this.titleResId = titleResId
            this.items = items
            // The flag goes into d0, which the builder later reads, and is also applied to h0 when
            // h0 already exists.
            d0 = isCancelable
            h0?.apply {
                setCancelable(isCancelable)
            }
        }
    }

    @StringRes
    var titleResId: Int = 0

    lateinit var items: List<ListDialogItem>

    init {
        N0(true)
    }

    /**
     * Resolved once, on first access, so items must be set before then; later changes to items do
     * not change the titles.
     */
    private val itemTitles: Array<String> by lazy(ItemTitlesProvider())

    private inner class ItemTitlesProvider : (() -> Array<String>) {
        override fun invoke(): Array<String> =
            items.map { H(it.nameResId) }.toTypedArray()
    }

    override fun R0(savedInstanceState: Bundle?): Dialog {
        val activity: Activity = D0()

        @SuppressLint("InflateParams")
        val titleView: View? = activity.layoutInflater.inflate(R.layout.commonui_custom_dialog_title, null).apply {
            findViewById<TextView>(R.id.title_text_view).setText(titleResId)
        }

        // The click index matches the position in items because the titles are built from items in
        // the same order.
        return AlertDialog.Builder(E0())
                .setCustomTitle(titleView)
                .setItems(itemTitles) { _, ix ->
                    items[ix].action()
                }
                .setCancelable(d0)
                .create()
    }
}
