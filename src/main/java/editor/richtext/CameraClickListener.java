package editor.richtext;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrobex.librichtexteditor.CameraActivity;
import com.garrobex.librichtexteditor.RichToolbar;

import java.util.UUID;

/**
 * Opens the camera for an image to insert in the body. The editor is registered under the
 * toolbar's id, which the camera's image comes back with.
 */
public final class CameraClickListener
implements View.OnClickListener {
    public final RichToolbar toolbar;

    @Override
    public final void onClick(View view) {
        if (this.toolbar.toolbarId == null) {
            this.toolbar.toolbarId = UUID.randomUUID();
            ImageInsertRegistry.INSTANCE.register(this.toolbar.toolbarId, this.toolbar.richTextView);
        }
        Context context = view.getContext();
        context.startActivity(new Intent(context, CameraActivity.class)
                .putExtra("com.garrobex.librichtexteditor.IMAGE_UUID", this.toolbar.toolbarId));
    }

    public CameraClickListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
