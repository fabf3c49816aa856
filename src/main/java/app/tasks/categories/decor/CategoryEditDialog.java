/*
 * Builds the dialog used both to add and to edit one category: a name field, a color palette, and
 * cancel, delete, done and clear buttons, each wired to a listener holding a reference back to
 * this fragment. Arguments read in onCreate supply the mode, the model being edited and the full
 * category list. The listeners read and write the public fields directly, so onCreateDialog must
 * have run before any of them fires. colorIndex is written to the saved state and read back when
 * the dialog is recreated.
 */
package app.tasks.categories.decor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.color.picker.ColorPickerPalette;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import app.tags.util.ColorUtils;
import app.analytics.AppUtils;
import org.apache.commons.lang3.StringUtils;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

/**
 * Category Edit Dialog, that is used both for Add and Modify.
 */
public class CategoryEditDialog extends DialogFragment {
    /**
     * Set from outside and cleared in onDestroyView, so code running after the view is gone sees
     * null here.
     */
    public CategoryEditCallback callback;

    /**
     * Filled in the order of ColorUtils.SWATCH_ALL, so an index into this array is also an index
     * into the swatch list.
     */
    public int[] colors;
    /**
     * -1 means no color is selected; drawPalette then receives -1 as the selected color.
     */
    public int colorIndex = -1;
    public boolean isAddMode;

    public CategoryModel model;

    /**
     * Read by DoneButtonListener to reject a name another category already uses.
     */
    public List<CategoryModel> allCategories;

    public EditText nameEdit;
    public TextInputLayout nameLayout;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Arguments are needed in practice: onCreateDialog calls methods on model, which is only
        // set here.
        Bundle args = this.getArguments();
        if (args != null) {
            this.isAddMode = args.getBoolean("IS_ADD_KEY");

            this.allCategories = args.getParcelableArrayList("ALL_CATEGORIES_KEY");

            Parcelable parcelable = args.getParcelable("MODEL_KEY");

            CategoryModel editModel = (CategoryModel) parcelable;
            this.model = editModel;

            // Starts from the model's color. A saved state read in onCreateDialog overrides it when the dialog
            // is recreated.
            this.colorIndex = editModel.getPosition();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        Dialog dialog;

        Context context = this.getActivity();

        // Restores the color picked before recreation, replacing the model position set in
        // onCreate.
        if (savedInstanceState != null) {
            this.colorIndex = savedInstanceState.getInt("CURRENT_COLOR_INDEX_KEY");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        LayoutInflater inflater = this.requireActivity().getLayoutInflater();

        view = inflater.inflate(R.layout.tasksnotesui_category_editor, null);

        EditText nameEdit = view.findViewById(R.id.mcl_name);
        this.nameEdit = nameEdit;

        TextInputLayout textInputLayout = view.findViewById(R.id.mcl_name_container);
        this.nameLayout = textInputLayout;
        textInputLayout.setHintEnabled(false);

        ColorPickerPalette palette = view.findViewById(R.id.mcl_palette);
        TextView title = view.findViewById(R.id.title);

        if (this.isAddMode) {
            title.setText(R.string.tasksnotesui_add_category_title);
        } else {
            title.setText(R.string.tasksnotesui_edit_category_title);
        }

        view.findViewById(R.id.mcl_image_cancel).setOnClickListener(new CancelButtonListener(this));

        // Only existing MCL categories can be deleted.
        ImageView btnDelete = view.findViewById(R.id.mcl_image_delete);
        // The delete button gets a listener only for an existing ITEM_MCL category; in add mode or
        // for any other type it is hidden.
        String string = this.model.getType();
        if ("ITEM_MCL".equals(string)) {
            if (this.isAddMode) {
                btnDelete.setVisibility(8);
            } else {
                btnDelete.setOnClickListener(new DeleteButtonListener(this));
            }
        } else {
            btnDelete.setVisibility(8);
        }

        view.findViewById(R.id.mcl_image_done).setOnClickListener(new DoneButtonListener(this));

        String categoryName = this.model.getName();
        nameEdit.setText(categoryName);

        // Places the cursor after the existing text, e.g. "Work" puts it at index 4; a null or
        // empty name skips this.
        if (!StringUtils.isEmpty(categoryName)) {
            nameEdit.setSelection(categoryName.length());
        }
        view.findViewById(R.id.mcl_edit_clear).setOnClickListener(new ClearTextListener(this));

        // Resolves each swatch resource to a color int using the activity context.
        this.colors = new int[ColorUtils.SWATCH_ALL.length];

        for (int i = 0; i < ColorUtils.SWATCH_ALL.length; i++) {
            this.colors[i] = context.getColor(ColorUtils.SWATCH_ALL[i]);
        }

        // The listener is given the palette so it can redraw it with the new selection.
        palette.init(colors.length, 5, new ColorSelectedListener(this, palette));

        int[] colors = this.colors;
        int colorIndex = this.colorIndex;
        int color;
        // A saved or model index of 2 selects colors[2] as the highlighted color.
        if (colorIndex >= 0) {
            color = colors[colorIndex];
        } else {
            color = -1;
        }

        palette.drawPalette(colors, color);

        builder.setView(view);

        dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // Make sure keyboard is shown.
            window.setSoftInputMode(1);
        }

        View dialogNameEdit = view.findViewById(R.id.mcl_name);

        // The keyboard is shown only when adding, where the name field starts empty.
        if (this.isAddMode && dialogNameEdit != null) {
            AppUtils.showKeyboard(this.requireActivity(), dialogNameEdit);
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the callback together with the view.
        this.callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the name field each time the dialog resumes.
        this.nameEdit.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreateDialog reads, so the picked color survives recreation.
        outState.putInt("CURRENT_COLOR_INDEX_KEY", this.colorIndex);
    }

    /**
     * Exact, case-sensitive comparison with the model as opened. "Work" versus "work" counts as a
     * change, as does any color index other than model.getPosition().
     */
    public final boolean isChanged(String newName, int newColorIndex) {
        // The model's name must be non-null here, or the equals call throws.
        return !this.model.getName().equals(newName) || this.model.getPosition() != newColorIndex;
    }
}
