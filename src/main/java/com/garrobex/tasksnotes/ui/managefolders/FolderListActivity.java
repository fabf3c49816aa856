/*
 * Shows the folder tree in a vertical list. onPreCreate builds the toolbar, the adapter and a
 * folder listener, then starts a loader whose SyncedFolderLoader result reaches bindFolders
 * through onLoadFinished. The listener sits in the shared FolderManager.INSTANCE listener list
 * only between onStart and onStop, and each change to that list holds a lock on the manager. When
 * needsSync is set, destroying the activity starts a settings sync and, if an Android account
 * exists, a sync request for the app's sync authority.
 */
package com.garrobex.tasksnotes.ui.managefolders;

import android.accounts.Account;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artifex.AnalyticsTracker;
import app.followme.FollowMeManager;
import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;
import app.notes.list.AppHelpers;
import app.tasks.folders.FolderListAdapter;
import app.tasks.folders.FolderListSyncCallback;
import app.tasks.folders.FolderSyncListener;
import app.tasks.folders.SyncedFolderLoader;
import app.tree.adapter.NodeFlattener;
import email.folders.FolderManager;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.R;
import com.solmetro.utils.unlock.LockableActivity;

public class FolderListActivity extends LockableActivity implements LoaderManager.LoaderCallbacks<NodeFlattener> {
    public RecyclerView recyclerView;
    public FolderListAdapter adapter;

    public FolderManager.FolderListener folderListener;
    // When set, a sync is requested as the activity is destroyed
    public boolean needsSync = false;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // lockController may be null, and night mode is applied only when it is present.
        if(lockController != null) {
            lockController.applyNightMode(savedInstanceState);
        }

        setContentView(R.layout.tasksnotesui_folder_list);

        Toolbar toolbar = findViewById(R.id.folder_toolbar);
        toolbar.setTitle(R.string.tasksnotesui_folders_list);
        AppHelpers.setupThemedToolbarWithBackButton(this, toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.folderManager_nodeTree);

        FolderListSyncCallback callback = new FolderListSyncCallback(this);
        adapter = new FolderListAdapter(this, callback);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        folderListener = new FolderSyncListener(this);
        // The fixed id names this loader within the activity's LoaderManager. initLoader reuses an
        // existing loader with that id, for example after a configuration change, and otherwise
        // calls onCreateLoader.
        LoaderManager.getInstance(this).initLoader(435349876, null, this);
    }

    @Override
    public Loader<NodeFlattener> onCreateLoader(int id, Bundle args) {
        return new SyncedFolderLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<NodeFlattener> loader, NodeFlattener data) {
        bindFolders(data);
    }

    /**
     * Nothing is released on reset, so the adapter keeps the last tree it was given.
     */
    @Override
    public void onLoaderReset(Loader<NodeFlattener> loader) {
    }

    /**
     * Runs on each load result: the loaded tree replaces the adapter's expander before the adapter
     * rebuilds its nodes.
     */
    public void bindFolders(NodeFlattener nodes) {
        adapter.expander = nodes;
        adapter.refreshNodes();
    }

    @Override
    public void onDestroy() {
        if (needsSync) {
            // The settings sync is always started, while the account sync is skipped when no
            // Android account is configured.
            ServiceLocator.get(FollowMeManager.class).syncSettingsAsync(null);
            final Account account = AccountManager.getAndroidAccount();
            if (account != null) {
                SyncUtilities.requestSync(account, AppConstants.getSyncAuthority(), false, true);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and is handled like the system
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AnalyticsTracker.recordFeatureActive("Folder Manager");
        FolderManager manager = FolderManager.INSTANCE;
        // Registration is limited to the visible span of the activity. It locks the manager, as
        // onStop does, so adds and removes never interleave on the shared list.
        synchronized (manager) {
            manager.listeners.add(folderListener);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AnalyticsTracker.recordFeatureInactive("Folder Manager");
        FolderManager manager = FolderManager.INSTANCE;
        synchronized (manager) {
            manager.listeners.remove(folderListener);
        }
    }

}
