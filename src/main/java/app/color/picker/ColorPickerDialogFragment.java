/*
 * Builds a one-shot colour dialog. newInstance stores every setting in the arguments bundle, and
 * onCreateDialog reads them back to fill a GridLayout with square swatch views inside an
 * AlertDialog. Each swatch's click passes its colour to callback, if one is set, and then always
 * dismisses the dialog.
 */
package app.color.picker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the palette as a grid of swatches; a tap hands the colour to the callback and closes the
 * dialog. With allowNone, a first swatch offers no colour (Color.TRANSPARENT).
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public ColorPicker.Callback callback;

    public static ColorPickerDialogFragment newInstance(int titleId, int[] colors, int selectedColor,
            int columns, int size, boolean allowNone) {
        Bundle args = new Bundle();
        args.putInt("title_id", titleId);
        args.putIntArray("colors", colors);
        args.putInt("selected_color", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        args.putBoolean("allow_none", allowNone);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int[] colors = args.getIntArray("colors");
        float density = getResources().getDisplayMetrics().density;
        // Size code 2 means 48 dp sides and any other value means 32 dp; at density 2.0 that is 96
        // or 64 px.
        int side = (int) (density * (args.getInt("size") == 2 ? 48 : 32));
        GridLayout grid = new GridLayout(requireContext());
        grid.setColumnCount(args.getInt("columns"));
        // The no-colour swatch comes first and is never drawn as selected.
        if (args.getBoolean("allow_none")) {
            grid.addView(swatch(Color.TRANSPARENT, false, side));
        }
        for (int color : colors) {
            grid.addView(swatch(color, color == args.getInt("selected_color"), side));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt("title_id"))
                .setView(grid)
                .create();
    }

    private View swatch(final int color, boolean selected, int side) {
        View view = new View(requireContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Selection is shown only by a thicker grey border: side/8, for example 12 px on a 96 px
        // swatch, against 1 px otherwise. Every swatch equal to the selected colour gets the thick
        // border.
        drawable.setStroke(selected ? side / 8 : 1, Color.GRAY);
        view.setBackground(drawable);
        view.setLayoutParams(new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(side, side)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColorSelected(color);
                }
                dismiss();
            }
        });
        return view;
    }
}
