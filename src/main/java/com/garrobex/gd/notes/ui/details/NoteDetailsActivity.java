/*
 * Hosts a note editor on top of a generic details activity, adding attachments, sending the note
 * as email and routing links tapped in the body. The base class calls createContentEditor to build
 * the NoteDetailsFragment, and later methods read it through editorView. onPreCreate reconnects a
 * confirmation dialog and a wait-for-sync dialog that the fragment manager restored after
 * recreation. onResume builds a fresh link router and registers the toolbar for image insertion,
 * and onPause clears the router's handlers and unregisters the toolbar, so changes to one method
 * must be matched in the other.
 */
package com.garrobex.gd.notes.ui.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.artifex.AnalyticsTracker;
import app.common.attachments.core.ui.presenter.AttachmentsPresenter;
import app.common.attachments.core.ui.presenter.WaitForSyncDialog;
import app.attachments.subscription.AttachmentViewCallbacks;
import editor.richtext.ImageInsertRegistry;
import app.notes.details.ActivityHolderListener;
import app.notes.details.DetailsActivityHolder;
import app.core.tasksnotes.ui.details.holder.EntityHolder;
import app.notes.details.NoteDetailsFragment;
import app.notes.details.NoteEntityListLoader;
import app.notes.details.NoteEntityLoader;
import app.dialog.items.ItemPickerDialog;
import app.links.HttpLinkHandler;
import app.links.HttpsLinkHandler;
import app.links.IntentAppLauncher;
import app.links.LinkRouter;
import app.links.MailToHandler;
import app.links.MailToLinkErrorFunction;
import app.links.TelLinkErrorFunction;
import app.links.TelLinkHandler;
import app.links.UemAppStoreErrorFunction;
import app.links.UemAppStoreHandler;
import app.links.UriLogFunction;
import app.links.UriLogFunctionB;
import app.links.UriLogFunctionC;
import app.links.UriLogFunctionD;
import app.links.UriLogFunctionE;
import app.links.WebLinkErrorFunction;
import app.links.WebLinkErrorFunctionB;
import app.policy.PolicyAccess;
import app.analytics.AppUtils;
import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyManager;
import app.gcs.transfer.EmailSender;
import app.gcs.transfer.UrlOpener;

import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.gd.notes.R;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;
import com.garrobex.note.NoteEntity;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.gd.icc.GDServiceHelper;

import java.util.UUID;

public class NoteDetailsActivity extends MainDetailsActivity<NoteEntity> {

    /**
     * Set by createContentEditor; getStorageKey, getNoteId, onResume and onPause read it without a
     * null check, so they rely on the editor having been created first.
     */
    public NoteDetailsFragment editorView = null;
    /**
     * Holds the dialog that is showing or was restored, so that onDestroy can detach its listener.
     */
    public SendEmailConfirmationDialog confirmationDialog;
    /**
     * One listener per activity instance, given to every confirmation dialog this activity shows
     * or restores.
     */
    public SendEmailConfirmationDialog.ConfirmationListener confirmationListener = new DetailsActivityHolder(this);
    public EntityHolder<NoteEntity> entityHolder = new EntityHolder<>(this);

    /**
     * Class-wide configuration handed to the superclass constructor below.
     */
    public static final MainDetailsActivity.DetailsConfig DETAILS_CONFIG = new MainDetailsActivity.DetailsConfig(
            "subject", "body", "bodyType", 2, 1);

    public NoteDetailsActivity() {
        super(R.layout.activity_note_details, R.id.note_details_container,
                R.string.note_saved, R.string.note_deleted, R.string.confirm_delete, DETAILS_CONFIG);
    }

    @Override
    public String getValuesExtraName() {
        return "com.garrobex.note.extra.VALUES";
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        attachmentsList = findViewById(R.id.attachment_bar_list);
        // The fragment manager restores the dialog after recreation but not its plain listener
        // field, so the dialog is found by tag and reconnected; the result is null when no dialog
        // was showing.
        confirmationDialog = (SendEmailConfirmationDialog) getSupportFragmentManager().findFragmentByTag(
                SendEmailConfirmationDialog.TAG);
        if (confirmationDialog != null) {
            confirmationDialog.listener = confirmationListener;
        }
        attachmentsList.setAttachmentErrorListener(new ActivityHolderListener(this));
        // The presenter is built with a list loader and an entity loader, and is stored in the
        // base class field before its restored dialog is looked up.
        AttachmentsPresenter presenter =
                new AttachmentsPresenter<>(this, new NoteEntityListLoader(), new NoteEntityLoader());
        attachmentsPresenter = presenter;
        // Reattach a wait-for-sync dialog that survived a recreation
        presenter.waitForSyncDialog =
                (WaitForSyncDialog) presenter.fragmentManager.findFragmentByTag("WAIT_FOR_SYNC_DIALOG");
    }

    @Override
    public ContentEditorView createContentEditor() {
        editorView = new NoteDetailsFragment(this);
        return editorView;
    }

    @Override
    public String getStorageKey() {
        // Uses the sync server id of the content loaded in the editor as the storage key.
        return editorView.getContentEditor().syncServerId;
    }

    /**
     * Returns the editor item's id when it has one; when itemId is null, it falls back to the base
     * class's newId.
     */
    public long getNoteId() {
        Long id = editorView.getContentEditor().itemId;
        if (id != null) {
            return id;
        }
        return newId;
    }


    /**
     * Static so the framework can recreate it on its own; the owning activity must set listener
     * both after showing and after restoration.
     */
    public static class SendEmailConfirmationDialog extends DialogFragment {
        public static final String TAG = "NOTE_TO_EMAIL_CONFIRMATION_DIALOG_TAG";
        public NoteDetailsActivity.SendEmailConfirmationDialog.ConfirmationListener listener;
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
            final FragmentActivity activity = requireActivity();
            AppUtils.hideKeyboard(activity);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.send_as_email_confirmation);
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Called only on the positive button; the negative button has no listener and
                    // only dismisses the dialog.
                    listener.onSendEmailConfirmed();
                }
            };
            builder.setPositiveButton(R.string.commonui_ok, okListener);
            builder.setNegativeButton(R.string.commonui_cancel, null);
            return builder.create();
        }

        public interface ConfirmationListener {
            void onSendEmailConfirmed();
        }
    }

    // Handle single click in the action bar
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_email) {
            if (editorView != null) {
                // With one or more attachments, the user confirms first and the send runs from the
                // listener; with none, the keyboard is hidden and the email is sent at once. The
                // item is consumed even when editorView is null.
                if (attachmentsList.getAttachmentsCount() > 0) {
                    confirmationDialog = new SendEmailConfirmationDialog();
                    confirmationDialog.listener = confirmationListener;
                    confirmationDialog.show(getSupportFragmentManager(), SendEmailConfirmationDialog.TAG);
                } else {
                    AppUtils.hideKeyboard(this);
                    editorView.sendAsEmail();
                }
            }
            return true;
        } else if (item.getItemId() == R.id.add_attachment) {
            // Is there already an attachment operation in progress?
            if (ServiceLocator.attachmentAddInProgress) {
                // A process-wide flag blocks a second add while one is running; the user gets a
                // toast instead of the source picker.
                AppUtils.showToast(this, R.string.tasksnotesui_processing_attachments, Toast.LENGTH_SHORT);
            } else {
                ItemPickerDialog pickerDialog =
                        ItemPickerDialog.newInstance(R.string.tasksnotesui_attach_file_title, buildSourceOptions(), true);
                pickerDialog.show(getSupportFragmentManager(), "ATTACHMENT_SOURCE_DIALOG_TAG");
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.details_activity_menu, menu);
        // Inflation happens before the super call so that the add-attachment item exists and can
        // be hidden when the attachments policy is off.
        if (!attachmentsPolicy.isEnabled()) {
            MenuItem item = menu.findItem(R.id.add_attachment);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same condition as onStop, so the active and inactive events for this feature
        // stay paired.
        if (editorView != null && !editorView.isLoaded()) {
            AnalyticsTracker.recordFeatureActive("Edit/Open Note");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NoteDetailsFragment editor = editorView;
        // The editor's activity backs the IntentAppLauncher instances created below.
        AppCompatActivity activity = editor.activity;

        // Links tapped in the note body are routed through these handlers
        LinkRouter linkRouter = new LinkRouter();
        // Each handler gets its own log and error function, and the HTTP and HTTPS handlers each
        // get separate launcher, policy and opener instances.
        linkRouter.register(new UemAppStoreHandler(UriLogFunction.INSTANCE, UemAppStoreErrorFunction.INSTANCE,
                GDServiceHelper.getInstance()));
        linkRouter.register(new HttpLinkHandler(UriLogFunctionB.INSTANCE, WebLinkErrorFunction.INSTANCE,
                new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance()), new UrlOpener()));
        linkRouter.register(new HttpsLinkHandler(UriLogFunctionC.INSTANCE, WebLinkErrorFunctionB.INSTANCE,
                new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance()), new UrlOpener()));
        linkRouter.register(new TelLinkHandler(UriLogFunctionD.INSTANCE, TelLinkErrorFunction.INSTANCE,
                new IntentAppLauncher(activity), new PolicyAccess(PolicyManager.getInstance())));
        linkRouter.register(new MailToHandler(UriLogFunctionE.INSTANCE, MailToLinkErrorFunction.INSTANCE,
                new EmailSender()));
        // Stored on the editor so that onPause can clear the same router's handlers.
        editor.linkRouter = linkRouter;
        RichTextView richTextView = editor.richTextView;
        richTextView.setLinkHandler(linkRouter);

        RichToolbar richToolbar = editor.toolbar;
        UUID uuid = richToolbar.toolbarId;
        // Only a toolbar that has an id is registered; onPause unregisters under that same id.
        if (uuid != null) {
            ImageInsertRegistry.INSTANCE.register(uuid, richToolbar.richTextView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (editorView != null && !editorView.isLoaded()) {
            AnalyticsTracker.recordFeatureInactive("Edit/Open Note");
            AnalyticsTracker.recordFeatureInactive("Attachments list extended");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NoteDetailsFragment editor = editorView;
        LinkRouter linkRouter = editor.linkRouter;
        if (linkRouter != null) {
            // Emptying the handler list stops routing while paused; the next onResume builds a new
            // router anyway.
            linkRouter.handlers.clear();
        }
        RichToolbar richToolbar = editor.toolbar;
        UUID uuid = richToolbar.toolbarId;
        if (uuid != null) {
            ImageInsertRegistry.INSTANCE.unregister(uuid);
        }
        // Closes any attachment popup menus that are still open so none stays up across the pause.
        for (AttachmentViewCallbacks attachmentView : attachmentsList.attachmentViews.values()) {
            attachmentView.dismissMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmationDialog != null) {
            // A dialog kept across recreation no longer calls this destroyed instance; the new
            // instance reattaches its own listener in onPreCreate.
            confirmationDialog.listener = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first launched the activity
        // rather than the newest one.
        setIntent(intent);
    }

}
