/*
 * Validates and saves the edit dialog's name and color. The name is trimmed with newlines turned
 * into spaces, then rejected if blank or if it matches another category ignoring case; the error
 * is shown on the name field and the dialog stays open. A rename of an existing category notifies
 * the callback, updates the provider and the recently-used tag preferences. If name or color then
 * differ from the opened model, a row is inserted or its color updated, a sync is requested and
 * the callback told. The dialog is cancelled after saving but stays open for names over 256
 * characters.
 */
package app.tasks.categories.decor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;

import java.util.Iterator;
import java.util.List;

import app.analytics.AppUtils;
import app.artifex.AnalyticsTracker;
import app.notes.list.AppHelpers;
import app.provider.ProviderContract;
import common.util.MenuHelper;
import org.apache.commons.lang3.StringUtils;

/**
 * Listener that adds to the 'OnClick' event of the Edit Dialog's Done Button.
 */
public final class DoneButtonListener implements View.OnClickListener {
    public final CategoryEditDialog dialog;

    public DoneButtonListener(CategoryEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CategoryEditDialog dial = this.dialog;
        // validateName
        String text = dial.nameEdit.getText().toString();

        // For example "  Home\nWork " becomes "Home Work"; trimming happens before the newline
        // replacement.
        String sentence = text.trim().replace("\n", " ");

        if (StringUtils.isBlank(sentence)) {
            dial.nameLayout.setError(dial.getString(R.string.tasksnotesui_category_name_required));
            return;
        }

        // Check for duplicate tag name. If duplicate, show an error and keep the dialog open.
        if (!dial.model.getName().equals(sentence)) {
            boolean exist;
            // Both sides are lowercased, so "Home" matches an existing "HOME".
            String lowercSentence = sentence.toLowerCase();
            List<CategoryModel> categories = dial.allCategories;
            exist = false;
            for (Iterator<CategoryModel> iterator = categories.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getName().toLowerCase().equals(lowercSentence)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                dial.nameLayout.setError(dial.getString(R.string.tasksnotesui_category_already_added));
                return;
            }
        }

        // Length counts the cleaned name; 257 characters shows a toast and returns without saving
        // or closing.
        if (sentence.length() > 256) {
            AppUtils.showToast(dial.getContext(), com.garrobex.common.R.string.common_category_too_long, 1);
        } else {
            // Rename the tag.
            if (!sentence.equals(dial.model.getName()) && !dial.isAddMode) {
                String curr = dial.model.getName();

                dial.callback.onCategoryRenamed(curr, sentence);

                Uri contUri = ProviderContract.getContentUri();
                AppHelpers.getColumnName("ITEM_MCL");
                ContentValues contVal = new ContentValues();
                contVal.put("name", sentence);

                // Rows are matched by the old name, bound as a selection argument.
                dial.requireActivity().getContentResolver().update(contUri, contVal, "name == ?", new String[]{ curr});
                // Also need to rename this tag in MRU
                List<String> mru = MenuHelper.getMruTags();
                // Recently-used tags are stored under "MRU_TAG" plus their index; if the old name
                // sits at index 2, MRU_TAG2 is overwritten with the new name. indexOf finds only
                // the first occurrence.
                int indexOfMru = mru.indexOf(curr);

                if (indexOfMru != -1) {
                    SharedPreferences prefs = MenuHelper.getPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MRU_TAG" + indexOfMru, sentence);
                    editor.apply();
                }
                AnalyticsTracker.recordAdoption("Edit Category Name");
            }

            // After a rename the name differs from the model, so this is true even when the color
            // is unchanged.
            if (dial.isChanged(sentence, dial.colorIndex)) {
                ContentValues contVal = new ContentValues();

                ContentResolver contRes = dial.requireActivity().getContentResolver();

                String columnsUsed = dial.model.getType();
                // Local categories and new ones are inserted as MCL categories.
                if ("ITEM_LOCAL".equals(columnsUsed) || dial.isAddMode) {
                    AppHelpers.getColumnName("ITEM_MCL");
                    contVal.put("name", sentence);
                    contVal.put("color", dial.colorIndex);
                    Uri contValuri = AppHelpers.getCategoryItemUri("ITEM_MCL");
                    contRes.insert(contValuri, contVal);
                } else {
                    int pos = dial.colorIndex;
                    // Existing rows are written here only when the color changed, matched by the
                    // new name.
                    if (pos != dial.model.getPosition()) {
                        String TAGCOLUMNS = null;
                        if ("ITEM_MCL".equals(columnsUsed)) {
                            TAGCOLUMNS = "color";
                        }
                        contVal.put(TAGCOLUMNS, Integer.valueOf(dial.colorIndex));
                        boolean adding = dial.isAddMode;

                        if (!adding) {
                            AnalyticsTracker.recordAdoption("Edit Category Color");
                        }
                        Uri uriName = AppHelpers.getCategoryItemUri(columnsUsed);

                        AppHelpers.getColumnName(columnsUsed);
                        String args[] = new String[]{ sentence };

                        contRes.update(uriName, contVal, "name == ?", args);
                    }
                }

                CategoryEditCallback callback = dial.callback;

                // Sync and the change notification both happen only while a callback is attached.
                if (callback != null) {
                    SyncUtilities.requestSyncForCurrentAccount();
                    callback.onCategoryChanged();
                }
            }
            // Reached after a save and also when nothing changed, closing the dialog in both
            // cases.
            dial.getDialog().cancel();

        }
    }
}
