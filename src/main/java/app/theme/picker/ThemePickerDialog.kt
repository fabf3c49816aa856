/*
 * Shows a single-choice list of the three theme modes with the current one checked, and hands
 * clicks to a ThemeDialogListener built around the dialog. The caller must set listener and
 * selectedTheme before the dialog is created. Both are written to the saved state and read back on
 * recreation, which is why Listener extends Serializable.
 */
package app.theme.picker

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import com.solmetro.utils.R
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.io.Serializable

/**
 * Dialog is responsible for showing theme options.
 */
class ThemePickerDialog: DialogFragment() {

    lateinit var listener: Listener

    lateinit var selectedTheme: ThemeManager.ThemeMode

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context1 = context ?: throw IllegalStateException("Activity cannot be null")
        savedInstanceState?.let {
            // The stored ordinal indexes ThemeMode.values(), falling back to the default theme's
            // ordinal when the key is missing.
            selectedTheme = ThemeManager.ThemeMode.values()[
                    it.getInt("selected_theme", ThemeManager.getDefaultTheme().ordinal)
            ]
            listener = it.getSerializable("listener") as Listener
        }
        val alertDialogBuilder = AlertDialog.Builder(context1)
        alertDialogBuilder.setTitle(R.string.theme_picker_title)
        // The order LIGHT, DARK, SYSTEM_DEFAULT must match the enum's declaration order, since the
        // checked index is selectedTheme.ordinal.
        val items = arrayOf<CharSequence>(
                ThemeManager.ThemeMode.LIGHT.getLabel(context1),
                ThemeManager.ThemeMode.DARK.getLabel(context1),
                ThemeManager.ThemeMode.SYSTEM_DEFAULT.getLabel(context1)
        )
        val selectedItem = selectedTheme.ordinal
        // single choice list with the current theme checked
        alertDialogBuilder.setSingleChoiceItems(items, selectedItem,
                DialogInterface.OnClickListener(ThemeDialogListener(this@ThemePickerDialog)))
        return alertDialogBuilder.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selected_theme", selectedTheme.ordinal)
        outState.putSerializable("listener", listener)
        super.onSaveInstanceState(outState)
    }

    /**
     * Interface for reporting the theme picked in [ThemePickerDialog].
     */
    interface Listener : Serializable {

        /**
         * Called when theme option is selected.
         */
        fun onThemeSelected(themeMode: ThemeManager.ThemeMode, context: Context)
    }
}
