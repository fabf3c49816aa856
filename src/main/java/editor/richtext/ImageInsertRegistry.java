/*
 * Process-wide registry that routes image-insert broadcasts to rich text views by editor UUID.
 * When INSTANCE is created, the constructor registers ImageInsertReceiver with
 * LocalBroadcastManager. Each broadcast that carries an editor id inserts its image at once if a
 * view is registered for that id; otherwise the image is parked in mPendingImageMap. A later
 * register call for that id inserts the parked image and removes it.
 */
package editor.richtext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garrobex.librichtexteditor.RichTextView;
import com.solmetro.utils.Application;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/*
    A process wide singleton to handle the insertion of images in rich text editors.
*/
public enum ImageInsertRegistry {
    INSTANCE;

    /**
     * Every insertion passes this type, whatever bytes the broadcast carried.
     */
    private static final String CONTENT_TYPE = "image/jpeg";
    private final HashMap<UUID, RichTextView> mRichTextEditorMap = new HashMap<>();
    /**
     * Holds at most one image per id; a second broadcast before register overwrites the first.
     */
    private final HashMap<UUID, PendingImage> mPendingImageMap = new HashMap<>();

    ImageInsertRegistry() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrobex.librichtexteditor.INSERT_IMAGE");
        // Runs once, when INSTANCE is first used, so Application.secureContext must be set by
        // then.
        LocalBroadcastManager.getInstance(Application.secureContext).registerReceiver(new ImageInsertReceiver(), intentFilter);
    }

    public void register(UUID editorId, RichTextView editor) {
        this.mRichTextEditorMap.put(editorId, editor);
        // Removing the pending image means it is inserted once; registering the same id again does
        // not replay it.
        PendingImage pendingImage = this.mPendingImageMap.remove(editorId);
        if (pendingImage != null) {
            Objects.requireNonNull(editor);
            // The parked width and height are used, so missing extras still give 200 by 200.
            editor.insertImage(CONTENT_TYPE, pendingImage.imageData, pendingImage.width, pendingImage.height);
        }
    }

    public void unregister(UUID editorId) {
        // Only the view mapping is dropped; broadcasts for this id are parked as pending again
        // afterwards.
        this.mRichTextEditorMap.remove(editorId);
    }

    /**
     * Holds a broadcast's image data and size until a view registers for its id.
     */
    public static class PendingImage {
        public byte[] imageData;
        public int width;
        public int height;

        public PendingImage(byte[] bArr, int width, int height) {
            this.imageData = bArr;
            this.width = width;
            this.height = height;
        }
    }

    public static class ImageInsertReceiver extends BroadcastReceiver {
        public ImageInsertReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UUID editorId = (UUID) intent.getSerializableExtra("com.garrobex.librichtexteditor.IMAGE_UUID");
            // Broadcasts without an editor id are ignored.
            if (editorId != null) {
                RichTextView richTextEditor = INSTANCE.mRichTextEditorMap.get(editorId);
                PendingImage pendingImage;
                // This is null when the extra is absent, and it is passed on unchanged.
                byte[] byteArrayExtra = intent.getByteArrayExtra("com.garrobex.librichtexteditor.IMAGE_DATA");
                // Width and height default to 200 when their extras are missing.
                int intExtra = intent.getIntExtra("com.garrobex.librichtexteditor.IMAGE_WIDTH", 200);
                int heightExtra = intent.getIntExtra("com.garrobex.librichtexteditor.IMAGE_HEIGHT", 200);
                if (richTextEditor != null) {
                    richTextEditor.insertImage(CONTENT_TYPE, byteArrayExtra, intExtra, heightExtra);
                } else {
                    pendingImage = new PendingImage(byteArrayExtra, intExtra, heightExtra);
                    INSTANCE.mPendingImageMap.put(editorId, pendingImage);
                }
            }
        }
    }
}
