package app.theme.picker

import android.content.DialogInterface

/**
 * A row of the theme list: hands the picked theme to the dialog's listener and closes the dialog.
 */
class ThemeDialogListener(private val dialog: ThemePickerDialog) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        dialog.selectedTheme = ThemeManager.ThemeMode.values()[which]
        dialog.listener.onThemeSelected(dialog.selectedTheme, dialog.requireContext())
        dialogInterface.dismiss()
    }
}
