/*
 * Bridges the document SDK's clipboard callbacks to a clipboard manager bound to an activity.
 * initClipboardHandler must run first. Until it does, and after releaseClipboardHandler clears
 * both fields, reads report no text and writes are silently dropped. Reads take only the first
 * clip item and coerce it to text, using the stored activity as context.
 */
package app.artifex;

import android.app.Activity;
import android.content.ClipData;

import com.artifex.solib.SOClipboardHandler;
import com.solmetro.gd.content.ClipboardManager;

import org.jetbrains.annotations.NotNull;

public final class ArtifexClipboardHandler implements SOClipboardHandler {

    public Activity activity;
    public ClipboardManager clipboardManager;

    public ArtifexClipboardHandler() {
        super();
    }

    @Override
    public boolean clipboardHasPlaintext() {
        // Any primary clip counts, whatever its content type; the clip is only coerced to text
        // when it is read.
        return (clipboardManager == null)
                ? false
                : this.clipboardManager.hasPrimaryClip();
    }

    @NotNull
    @Override
    public String getPlainTextFromClipoard() {
        if ((clipboardManager == null) || !this.clipboardManager.hasPrimaryClip()) {
            return "";
        }

        CharSequence charSequence;
        ClipData primaryClip = this.clipboardManager.getPrimaryClip();
        // An absent or empty clip yields "", so callers never receive null.
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            ClipData.Item clipItem = primaryClip.getItemAt(0);
            charSequence = clipItem.coerceToText(this.activity);
        } else {
            charSequence = "";
        }

        return charSequence.toString();
    }

    @Override
    public void initClipboardHandler(@NotNull Activity activity) {
        this.activity = activity;
        this.clipboardManager = ClipboardManager.getInstance(activity);
    }

    @Override
    public void putPlainTextToClipboard(@NotNull String value) {
        // The clip is labelled "docText". It is built even when no manager is bound and is then
        // discarded.
        ClipData plainValue = ClipData.newPlainText("docText", value);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(plainValue);
        }
    }

    @Override
    public void releaseClipboardHandler() {
        activity = null;
        clipboardManager = null;
    }
}
