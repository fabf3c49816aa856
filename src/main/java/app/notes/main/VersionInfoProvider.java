/*
 * Shared ServiceLocator factory whose create builds a new FolderSyncSource on every call, from the
 * secure application context and FolderManager.INSTANCE.
 */
package app.notes.main;

import app.gcs2.ServiceLocator;
import app.sync.items.FolderSyncSource;
import email.folders.FolderManager;

import com.garrobex.gd.notes.ui.Application;

public final class VersionInfoProvider implements ServiceLocator.Factory {

    public static final VersionInfoProvider instance = new VersionInfoProvider();

    @Override
    public final Object create() {
        String tag = Application.TAG;
        return new FolderSyncSource(com.solmetro.utils.Application.secureContext, FolderManager.INSTANCE);
    }

}
