/*
 * Handles the confirm button of the delete prompt. It deletes rows carrying the category's name
 * from the ITEM_MCL and the ITEM_LOCAL category URIs, dismisses the enclosing edit dialog, then
 * shows a toast, records analytics, requests a sync and finally notifies the hosting activity. The
 * name comes from DeleteCategoryDialog.categoryName, which that dialog reads from its arguments.
 */
package app.tasks.categories.decor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.R;

import app.analytics.AppUtils;
import app.artifex.AnalyticsTracker;
import app.notes.list.AppHelpers;
import androidx.fragment.app.DialogFragment;

/**
 * A listener that adds to the 'OnClick' event of the Delete button.
 */
public final class CategoryDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteCategoryDialog fragment;

    public CategoryDeleteListener(DeleteCategoryDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeleteCategoryDialog dialogFragment = this.fragment;

        // The object returned by requireActivity must implement CategoryEditCallback. Otherwise this cast
        // throws before anything is deleted.
        CategoryEditCallback categoryEditCallback = (CategoryEditCallback) dialogFragment.requireActivity();

        Context context = dialogFragment.requireActivity();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppHelpers.getCategoryItemUri("ITEM_MCL");
        AppHelpers.getColumnName("ITEM_MCL");
        // The name is bound as a selection argument rather than written into the selection string.
        contentResolver.delete(uri, "name == ?", new String[]{ dialogFragment.categoryName });

        // The same name is deleted again under the local-category URI, so a category stored under
        // either type is removed.
        context = dialogFragment.requireActivity();
        ContentResolver resolver = context.getContentResolver();
        Uri catUri = AppHelpers.getCategoryItemUri("ITEM_LOCAL");
        AppHelpers.getColumnName("ITEM_LOCAL");
        resolver.delete(catUri, "name == ?", new String[]{ dialogFragment.categoryName });

        // When the prompt was opened by DeleteButtonListener through the edit dialog's child
        // fragment manager, this parent is that edit dialog.
        Fragment parent = dialogFragment.getParentFragment();
        // The parent is dismissed only when it is a DialogFragment.
        if (parent instanceof DialogFragment) { ((DialogFragment) dialogFragment.getParentFragment()).dismiss(); }

        AppUtils.showToast(dialogFragment.getActivity(), R.string.tasksnotesui_category_deleted, 0);
        AnalyticsTracker.recordAdoption("Delete Category");
        SyncUtilities.requestSyncForCurrentAccount();

        // Runs last, after both deletes, so any refresh the activity does sees the category gone.
        categoryEditCallback.onCategoryChanged();
    }
}
