/*
 * Binds the note's "body" column to a rich text view and, on each body update, hands the inline
 * attachments to the download presenter. It records how many there are, keeps those with no local
 * content and asks the presenter to start downloading. It then shows the text as plain text or
 * HTML, depending on the body type.
 */
package app.notes.details;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import org.apache.commons.lang3.StringUtils;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;

import app.attachment.details.KeyValueStore;
import app.attachments.inline.AttachmentDownloadPresenter;
import app.attachments.subscription.AttachmentLoadUseCase;
import app.gcs2.AppLog;
import app.tasks.editor.RichTextBodyPresenter;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.librichtexteditor.RichTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InlineAttachmentBodyHandler extends RichTextBodyPresenter {

    public final AttachmentDownloadPresenter inlineImages;

    public InlineAttachmentBodyHandler(RichTextView richTextView, AttachmentLoadUseCase loadUseCase, LoaderManager loaderManager, KeyValueStore store, AttachmentDownloadPresenter inlineImages) {
        super("body", richTextView, loadUseCase, loaderManager, store);
        this.inlineImages = inlineImages;
    }

    @Override
    public void applyBody(String text, List<AttachmentEntity> inlineAttachments) {
        final AttachmentDownloadPresenter inlineImages = this.inlineImages;
        // Count the inline attachments and collect those without local content.
        if ((inlineImages.totalAttachments = inlineAttachments.size()) > 0) {
            ArrayList<AttachmentEntity> notDownloaded = new ArrayList<>();
            Iterator<AttachmentEntity> iterator = inlineAttachments.iterator();
            while (iterator.hasNext()) {
                AttachmentEntity attachment = iterator.next();
                // StringUtils.isEmpty treats both null and "" as not downloaded; for example,
                // three inlines where one has a download location give totalAttachments 3 and two
                // pending.
                if (StringUtils.isEmpty(attachment.downloadLocation)) {
                    notDownloaded.add(attachment);
                }
            }
            // The pending attachments are copied into a new mutable list that replaces the
            // presenter's list.
            inlineImages.attachments = (ArrayList) CollectionsKt.toMutableList((Collection) notDownloaded);
            AppLog.log(inlineImages, "attachments", inlineImages.totalAttachments + " inline attachments to display, "
                    + inlineImages.attachments.size() + " not downloaded.");
            inlineImages.startDownloadIfNeeded();
        } else {
            AppLog.log(inlineImages, "attachments", "Lack of inlines to display.");
        }

        // An empty or null text leaves both the view and savedBody unchanged.
        if (!TextUtils.isEmpty(text)) {
            this.savedBody = text;
            // Body type 1 is set as plain text and 2 as HTML; any other type stores savedBody but
            // puts nothing on screen.
            if (this.bodyType == 1) {
                this.view.setPlainText(text);
            } else if (this.bodyType == 2) {
                // Inline attachments reach the presenter before the HTML is set; plain text bodies
                // skip this step.
                this.showAttachments(inlineAttachments);
                this.view.setHtml(text);
            }
        }
    }
}
