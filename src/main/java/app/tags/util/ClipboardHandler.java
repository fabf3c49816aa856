/*
 * Connects a rich-text view's clipboard calls to a clipboard access object. Copy and cut both
 * store the given text and HTML as one HTML clip, with a null part stored as an empty string, and
 * a failure is logged and shown as a toast. getText reads the first clip item and returns it as
 * HTML. Clip HTML is sanitized, while plain text is escaped and its newlines turned into div
 * lines. A missing or empty clip gives an empty string.
 */
package app.tags.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.gcs2.HtmlSanitizer;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.tasksnotes.ui.R;

import editor.richtext.ClipboardAccess;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Clipboard handler
 *
 */
public final class ClipboardHandler implements RichTextView.ClipboardInterceptHandler {

    /**
     * The order here sets priority in getText, because the matching list keeps this order.
     */
    public static final String[] MIME_TYPES = {"text/html", "text/plain"};

    public final ClipboardAccess clipboardManager;
    public final Context context;

    public ClipboardHandler(final Context context, final ClipboardAccess clipboardManager) {
        this.context = context;
        this.clipboardManager = clipboardManager;
    }

    @Override
    public void onCopy(@Nullable String text, @Nullable String html) {
        copyToClipboard(text, html);
    }

    @Override
    public void onCut(@Nullable String text, @Nullable String html) {
        copyToClipboard(text, html);
    }

    /** clipboard content */
    @Override
    public String getText() {
        String html = "";
        ClipData data = clipboardManager.getClipData();
        // A missing clip or one with no items falls through and returns the empty html string.
        if (data != null && data.getItemCount() > 0) {
            ClipDescription description = data.getDescription();
            ClipData.Item item = data.getItemAt(0);
            ArrayList<String> mimeTypes = new ArrayList<>();
            for (String mimeType : MIME_TYPES) {
                if (description.hasMimeType(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }
            // The first supported type on the clipboard wins, text/html before text/plain
            for (String mimeType : mimeTypes) {
                switch (mimeType) {
                    case "text/html":
                        String clipItemHtml = item.coerceToHtmlText(context);
                        // If the item can't be coerced to HTML, null is returned rather than an
                        // empty string.
                        return clipItemHtml != null ? HtmlSanitizer.sanitize(clipItemHtml) : null;
                    case "text/plain":
                        // For example, "a<b\nc" becomes "a&lt;b<div><br/></div>c".
                        String contentText = item.coerceToText(context).toString();
                        String plainText = StringEscapeUtils.escapeHtml4(contentText);
                        // Each newline left after escaping becomes an empty div line in the returned
                        // HTML.
                        return plainText.replace("\n", "<div><br/></div>");
                    default:
                        break;
                }
            }
        }
        return html;
    }

    public void copyToClipboard(@Nullable String text, @Nullable String html) {
        try {
            String newText = text == null ? "" : text;
            String newHtml = html == null ? "" : html;
            // The clip is stored with an empty label.
            ClipData clipData = ClipData.newHtmlText("", newText, newHtml);
            clipboardManager.setClipData(clipData);
        } catch (Exception e) {
            AppUtils.showToast(context, R.string.tasksnotesui_rte_clipboard_error, Toast.LENGTH_LONG);
            AppLog.logInfoFormatWithThrowable(this, "ClipboardHandler", e, "onClipboardAction: failed");
        }
    }

}
