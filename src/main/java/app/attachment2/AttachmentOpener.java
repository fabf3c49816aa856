/*
 * Opens an attachment with the first handler whose filter accepts it, taken from a
 * filter-to-handler map that is built lazily. If no filter accepts the attachment it falls back to
 * a handler that always reports that nothing can open it. For result codes 2 and 1 it shows a long
 * toast, and it returns the handler's code either way. The map is built once, on first use, by
 * ViewerMapFactory, so its insertion order decides which handler wins when more than one filter
 * accepts an attachment.
 */
package app.attachment2;

import android.content.Context;
import android.widget.Toast;

import app.attachment.AccessAppAttachmentHandler;
import app.attachment.AttachmentHandler;
import app.analytics.AppUtils;
import app.artifex.AnalyticsTracker;
import app.attachment3.AttachmentFilter;
import kotlin.Lazy;
import kotlin.LazyKt;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.common.ui.R;

import java.util.Map;

public final class AttachmentOpener {
    public static final AttachmentOpener INSTANCE = new AttachmentOpener();

    /**
     * The factory runs only on the first getValue call, so the handlers and their schedulers are
     * created once and shared by every later open.
     */
    public static final Lazy viewers = LazyKt.lazy(ViewerMapFactory.INSTANCE);

    public final int open(Context context, AttachmentEntity attachment) {
        AnalyticsTracker.recordAdoption("Image attachment open");
        AttachmentHandler viewer = NoViewer.INSTANCE;
        // Iteration follows the map's insertion order and stops at the first accepting filter.
        for (Object viewerEntry : ((Map) viewers.getValue()).entrySet()) {
            Map.Entry entry = (Map.Entry) viewerEntry;
            if (((AttachmentFilter) entry.getKey()).accepts(attachment)) {
                viewer = (AttachmentHandler) entry.getValue();
                break;
            }
        }

        int openResult = viewer.open(context, attachment);
        // 2: nothing could open the attachment, 1: opening it failed
        if (openResult == 2) {
            // The no-secure-browser text is shown only when the chosen handler is an
            // AccessAppAttachmentHandler; otherwise the not-found text is shown, filled with the
            // attachment name, or with an empty string when the name is null.
            String cannotOpenText = (viewer instanceof AccessAppAttachmentHandler) ?
                    context.getResources().getString(R.string.common_error_no_secure_browser_for_attachment) :
                    context.getResources().getString(R.string.commonui_attachment_view_activity_not_found,
                            attachment.name != null ?
                                    attachment.name : "");
            AppUtils.showToastText(context, cannotOpenText, Toast.LENGTH_LONG);
        } else if (openResult == 1) {
            String openFailedText = context.getString(R.string.commonui_attachment_view_failure);
            AppUtils.showToastText(context, openFailedText, Toast.LENGTH_LONG);
        }

        // Codes other than 2 and 1 show no toast and are handed back unchanged.
        return openResult;
    }
}
