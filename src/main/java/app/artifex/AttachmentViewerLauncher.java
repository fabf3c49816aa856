/*
 * Opens a downloaded message attachment in the document viewer activity. The first open on each
 * instance configures the viewer library through its static setters: leak handlers, persistent
 * storage, the secure file system if none is set, and the clipboard handler. It also sets options
 * that turn off editing, printing, sharing, saving and importing while leaving link launching on.
 * Each call then builds a view intent carrying the attachment location and display name, and
 * starts it. It returns 0 on success and 2 when no activity handles the intent.
 */
package app.artifex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.policy.JpegFile;
import app.policy.Media;
import app.attachment.AttachmentHandler;
import app.gcs2.AppLog;

import com.artifex.solib.ArDkLib;
import com.artifex.solib.ConfigOptions;
import com.artifex.sonui.editor.Utilities;
import com.garrobex.ArtifexActivity;
import com.garrobex.attachment.AttachmentEntity;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Artifex Mobile SDK message attachment viewer. The Artifex viewer is configured on first use.
 */

public final class AttachmentViewerLauncher implements AttachmentHandler {

    /**
     * Tracked per instance, while the settings it guards are process-wide statics, so a second
     * instance repeats the setup.
     */
    public boolean initialized;

    @Override
    public int open(@NonNull Context context, @NonNull AttachmentEntity attachment) {
        if (!initialized) {
            Utilities.setDataLeakHandlers(new SecureDataLeakHandlers());
            Utilities.setPersistentStorage(new SharedPrefsStorage());

            // An existing secure file system is kept rather than replaced.
            if (ArDkLib.getSecureFS() == null) {
                ArDkLib.setSecureFS(new ArtifexSecureFS());
            }

            ConfigOptions configOptions = new ConfigOptions();

            configOptions.setEditingEnabled(false);
            configOptions.setPrintingEnabled(false);

            configOptions.setOpenInEnabled(false);
            configOptions.setOpenPdfInEnabled(false);

            configOptions.setExtClipboardInEnabled(false);
            configOptions.setImageInsertEnabled(false);
            configOptions.setPhotoInsertEnabled(false);
            configOptions.setLaunchUrlEnabled(true);

            configOptions.setDocAuthEntryEnabled(false);

            configOptions.setShareEnabled(false);

            // Disable all save-like behavior
            configOptions.setSaveAsEnabled(false);
            configOptions.setSaveAsPdfEnabled(false);
            configOptions.setSaveEnabled(false);

            configOptions.setUsePersistentFileState(false);
            ArDkLib.setAppConfigOptions(configOptions);

            // Hook in a very simple clipboard handler
            ArDkLib.setClipboardHandler(new ArtifexClipboardHandler());

            initialized = true;
        }

        Media attachmentToDisplay = attachment;

        // Some inline attachments are displayed through JpegFile
        if (attachment.inline &&
                (StringUtils.isEmpty(attachment.contentType) || "application/octet-stream".equals(attachment.contentType)) &&
                StringUtils.isEmpty(FilenameUtils.getExtension(attachment.name))) {
            // Applies only to inline parts with no content type or a generic binary one, and no
            // file extension. The displayed name then comes from the wrapper.
            attachmentToDisplay = new JpegFile(attachmentToDisplay);
        }

        String attachmentName = attachmentToDisplay.getName();
        // A null name becomes "" so the name extra is always set.
        if (attachmentName == null) {
            attachmentName = "";
        }

        // Taken from the original attachment even when a wrapper supplies the name.
        String attachmentLocation = attachment.downloadLocation;

        Intent intent = new Intent(context, ArtifexActivity.class);

        // Zero clears any flags rather than adding to them.
        int flags = 0;
        intent.setFlags(flags);

        intent.setAction(Intent.ACTION_VIEW);

        intent.putExtra("START_PAGE", 1);
        intent.putExtra("ENABLE_SAVE", false);
        intent.putExtra("ENABLE_SAVEAS", false);
        intent.putExtra("ENABLE_SAVEAS_PDF", false);
        intent.putExtra("ENABLE_CUSTOM_SAVE", false);
        intent.putExtra("ENABLE_SHARE", false);
        intent.putExtra("ALLOW_AUTO_OPEN", false);
        intent.putExtra("ATTACHMENT_NAME", attachmentName);
        intent.setData(Uri.parse(attachmentLocation));

        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            // Only a missing activity is caught; other exceptions from startActivity propagate.
            AppLog.logInfoWithThrowable(this, "artifex", "Couldn't find Activity for intent", e);
            return 2;
        }
    }
}
