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
import androidx.fragment.app.DialogFragment

/**
 * A dialog which displays a list of items with titles.
 * When an item is selected, its action is executed.
 */
class ItemPickerDialog : DialogFragment() {
    /**
     * newInstance is the only place that sets items; building the dialog before items is assigned
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            @StringRes titleResId: Int, items: List<ListDialogItem>, isCancelable: Boolean
        ) = ItemPickerDialog().apply {
            this.titleResId = titleResId
            this.items = items
            // The flag is kept for the builder to read, and is also applied to the dialog when it
            // already exists.
            setCancelable(isCancelable)
        }
    }

    @StringRes
    var titleResId: Int = 0

    lateinit var items: List<ListDialogItem>

    init {
        retainInstance = true
    }

    /**
     * Resolved once, on first access, so items must be set before then; later changes to items do
     * not change the titles.
     */
    private val itemTitles: Array<String> by lazy(ItemTitlesProvider())

    private inner class ItemTitlesProvider : (() -> Array<String>) {
        override fun invoke(): Array<String> =
            items.map { getString(it.nameResId) }.toTypedArray()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: Activity = requireActivity()

        @SuppressLint("InflateParams")
        val titleView: View? = activity.layoutInflater.inflate(R.layout.commonui_custom_dialog_title, null).apply {
            findViewById<TextView>(R.id.title_text_view)?.setText(titleResId)
        }

        // The click index matches the position in items because the titles are built from items in
        // the same order.
        return AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setItems(itemTitles) { _, ix ->
                    items[ix].action.perform()
                }
                .setCancelable(isCancelable)
                .create()
    }
}
