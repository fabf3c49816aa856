/*
 * Handles a palette tap by storing the picked color's swatch index in the edit dialog and
 * redrawing the palette with that color marked.
 */
package app.tasks.categories.decor;

import app.color.picker.ColorPicker;
import app.color.picker.ColorPickerPalette;

import app.tags.util.ColorUtils;

/**
 * Updates the selected color index and redraws the palette when a color is picked.
 */
public final class ColorSelectedListener implements ColorPicker.Callback {
    public final CategoryEditDialog dialog;
    public final ColorPickerPalette palette;

    public ColorSelectedListener(CategoryEditDialog dialog, ColorPickerPalette palette) {
        this.dialog = dialog;
        this.palette = palette;
    }

    @Override
    public final void onColorSelected(int color) {
        CategoryEditDialog dialog = this.dialog;
        ColorPickerPalette palette = this.palette;
        // This index is what DoneButtonListener saves and what isChanged compares with the model's
        // position.
        dialog.colorIndex = ColorUtils.indexOfColor(dialog.getActivity(), color);
        // The palette is redrawn with the raw color int, not the index.
        palette.drawPalette(dialog.colors, color);
    }
}
