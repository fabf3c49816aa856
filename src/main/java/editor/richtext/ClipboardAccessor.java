/*
 * Adapts a ClipboardManager to the ClipboardAccess interface by passing reads and writes of the
 * primary clip straight through.
 */
package editor.richtext;

import android.content.ClipData;

import com.solmetro.gd.content.ClipboardManager;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardAccessor implements ClipboardAccess {
    public final ClipboardManager clipboard;

    public ClipboardAccessor(ClipboardManager clipboardManager) {
        // A null manager is rejected here, so the get and set calls never meet a null field.
        Intrinsics.checkNotNullParameter(clipboardManager, "clipboardManager");
        this.clipboard = clipboardManager;
    }

    @Override
    public ClipData getClipData() {
        return this.clipboard.getPrimaryClip();
    }

    @Override
    public void setClipData(ClipData clipData) {
        this.clipboard.setPrimaryClip(clipData);
    }
}
