package app.color.picker;

/**
 * A picker of one colour from a palette.
 */
public interface ColorPicker {

    interface Callback {
        void onColorSelected(int color);
    }
}
