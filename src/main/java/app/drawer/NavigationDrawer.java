package app.drawer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.notes.list.DrawerSelectionListener;
import b.a.drawer.DrawerAdapter;
import b.a.drawer.DrawerEntry;
import b.a.drawer.DrawerMarker;
import b.a.drawer.DrawerSection;
import b.a.drawer.FolderItemDisplay;
import b.a.drawer.UserDetails;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.TasksNotesActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * The navigation drawer of a list screen: the user header and the entries (all items, folders,
 * categories) that its loader builds. The screen wires the views; content changes reload the
 * entries.
 */
public abstract class NavigationDrawer implements LoaderManager.LoaderCallbacks<List<DrawerEntry>> {
    // Loader id of the drawer entries; the list screens use other ids for their lists.
    public static final int LOADER_ID = 1500100901;

    public final TasksNotesActivity activity;
    public final Context context;
    public final DrawerSection section;
    public final UserDetails userDetails;
    public final DrawerMarker drawerMarker;
    public final ContentResolver contentResolver;
    public final Resources resources;
    public final LoaderManager loaderManager;
    public final ArrayList<DrawerEntry> items = new ArrayList<>();

    public DrawerLayout drawerLayout;
    public ListView listView;
    public View headerView;
    public TextView userNameView;
    public ImageView userImageView;
    public DrawerAdapter folderAdapter;
    public DrawerToggle drawerToggle;
    public FolderItemDisplay folderDisplay;
    public ChangeObserver tagObserver;
    public ChangeObserver notesObserver;
    public ChangeObserver providerObserver;
    public DrawerSelectionListener selectionListener;

    public int selectedType;
    public String selectedText;
    public String selectedValue;
    // The labels of the expanded sections and the server ids of the expanded folders
    public HashSet<String> expandedFolders = new HashSet<>();

    public NavigationDrawer(TasksNotesActivity activity, DrawerSection section, UserDetails userDetails, DrawerMarker drawerMarker) {
        this.activity = activity;
        this.context = activity;
        this.section = section;
        this.userDetails = userDetails;
        this.drawerMarker = drawerMarker;
        this.contentResolver = activity.getContentResolver();
        this.resources = activity.getResources();
        this.loaderManager = LoaderManager.getInstance(activity);
    }

    /** On tablets the drawer stays open beside the list. */
    public boolean isTabletLayout() {
        return resources.getBoolean(R.bool.isTablet);
    }

    public void closeDrawer() {
        if (drawerLayout != null && !isTabletLayout()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** Shows the user and reloads the entries. */
    public void refresh() {
        if (userNameView != null) {
            userNameView.setText(userDetails.userId);
        }
        if (userImageView != null && userDetails.avatar != null) {
            userImageView.setImageDrawable(userDetails.avatar);
        }
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    public boolean isSelected(DrawerEntry entry) {
        return entry.getType() == selectedType && Objects.equals(entry.getValue(), selectedValue);
    }

    /**
     * A label opens or closes its section; an entry that filters becomes the selection and is
     * handed to the screen.
     */
    public void select(DrawerEntry entry) {
        int type = entry.getType();
        if (type == 0) {
            if (!expandedFolders.remove(entry.getText())) {
                expandedFolders.add(entry.getText());
            }
            refresh();
            return;
        }
        if (type != 1 && entry.getFilter() == null) {
            return;
        }
        selectedType = type;
        selectedText = entry.getText();
        selectedValue = entry.getValue();
        for (DrawerEntry item : items) {
            item.setSelected(isSelected(item));
        }
        folderAdapter.notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onDrawerItemSelected(entry);
        }
        closeDrawer();
    }

    /** A pull sync changed the language of the server's names: reload. */
    public void pullSyncLanguage() {
        refresh();
    }

    @Override
    public void onLoadFinished(Loader<List<DrawerEntry>> loader, List<DrawerEntry> entries) {
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
        for (DrawerEntry entry : items) {
            entry.setSelected(isSelected(entry));
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DrawerEntry>> loader) {
        items.clear();
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /** Reloads the drawer, on the main thread, when the observed content changes. */
    public class ChangeObserver extends ContentObserver {
        public ChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            activity.runOnUiThread(NavigationDrawer.this::refresh);
        }
    }
}
