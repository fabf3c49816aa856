package app.notes.list;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.analytics.AppUtils;

import com.garrobex.R;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import java.util.List;

/**
 * This class is responsible for managing the context menu (when one or more notes selection)
 * and for notifying selection listeners that the user has selected or deselected something.
 */
public class NoteSelectionController {
    /** The context action bar. */
    public ActionMode actionMode = null;

    /**
     * Set by the constructor and used to start the action mode and inflate its menu.
     */
    public NotesMainActivity activity = null;

    // Selected (checked) note identifiers.
    public java.util.ArrayList<Long> selectedIds = new java.util.ArrayList<>();

    /**
     * An object that listens for selection change. A widget that is visible
     * depending on whether or not something is selected can register to
     * listen for selection updates.
     */
    public interface SelectionListener {
        /**
         * Notify the listener that the selection has changed.
         *
         * @param selectionController The controller that owns the listener.
         * @param hasSelection true if there selected notes or false if there are none.
         */
        void onSelectionChanged(NoteSelectionController selectionController,
                                boolean hasSelection);
    }
    /**
     * Listeners are called in list order. Adding or removing a listener during a callback throws
     * ConcurrentModificationException.
     */
    public List<SelectionListener> listeners = new java.util.ArrayList<>();

    /** The listener for clicks on the context menu buttons. */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        /**
         * Respond to context menu button clicks (e.g. delete).
         *
         * @param mode The context action bar.
         * @param item The item clicked.
         *
         * @return true to indicate the click action has been handled, or false to indicate the menu item click action will be handled by the
         * activity, mode callback, or menu item as appropriate.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {

            boolean handled = false;

            // Only the delete item is handled. Any other item returns false and leaves the
            // selection and action mode as they are.
            if (item.getItemId() == R.id.menu_delete) {
                handled = true; // User selected some action, so handle it here

                // Delete the list of selected notes.
                if (!selectedIds.isEmpty()) {
                    // The ids are copied to an array before clearSelection below empties the list.
                    Long[] itemIds = selectedIds.toArray(new Long[selectedIds.size()]);
                    activity.deleteNotes(itemIds);
                }
            }

            /*
             * Only finish the action mode if we handled the clicked item above.
             */
            if (handled) {
                // clearSelection also finishes the action mode, which ends in onDestroyActionMode.
                clearSelection();
            }

            return handled;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // Inflates the menu.
            MenuInflater inflater = mode.getMenuInflater();
            // Uses an inflater from the activity when the mode has none.
            if (inflater == null) {
                inflater = new MenuInflater(activity);
            }

            inflater.inflate(com.garrobex.gd.notes.R.menu.tasksnotesui_context_menu, menu);
            // Tinting runs after inflation so every inflated item gets tinted.
            AppHelpers.tintMenuIcons(activity, menu);

            return true;
        }

        /**
         * Cleans up if the acton mode is being destroyed.
         *
         * @param mode The context action bar.
         */
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // keepSelection lets the mode end without losing the selected ids. actionMode is
            // cleared either way, so startSelection can open a new mode.
            if (!keepSelection) {
                clearSelection();
            }
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // False: the menu is left unchanged.
            return false;
        }


    }; // actionModeCallback

    public boolean keepSelection = false;

    public NoteSelectionController(NotesMainActivity activity) {
        this.activity = activity;
    }

    /**
     * The list is emptied and listeners are told false before the mode is finished.
     */
    public void clearSelection() {
        selectedIds.clear();
        notifyListeners(false);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public final void notifyListeners(final boolean hasSelection) {
        for (final SelectionListener listener : listeners) {
            listener.onSelectionChanged(this, hasSelection);
        }
    }

    /**
     * Listeners get true even when the mode is already showing. Returns true only when a new
     * action mode was started.
     */
    public boolean startSelection() {
        notifyListeners(true);

        // If the context action bar is already showing, there is nothing more to do.
        if (actionMode != null) {
            return false;
        }

        // Start the context action bar.
        actionMode = activity.startActionMode(actionModeCallback);
        AppUtils.hideKeyboard(activity);
        return true;
    }

    /**
     * The count is both the plural quantity and the format argument: 3 selected notes pick the
     * quantity form for 3 and show 3. Does nothing without an action mode.
     */
    public final void updateTitle() {
        if (actionMode != null) {
            actionMode.setTitle(
                    activity.getResources().getQuantityString(com.garrobex.gd.notes.R.plurals.context_menu_title,
                            selectedIds.size(), selectedIds.size()));
        }
    }
}
