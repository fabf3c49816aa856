/*
 * Builds an AttachmentCollector from an activity result intent, as a Callable whose result is the
 * collector. Request type 1 gathers up to 20 URIs from the intent's clip data, or else its single
 * data URI, and checks each display name against the activity's attachments policy. Request type 2
 * reads one image URI from the IMAGE_DATA extra and checks a generated default file name instead.
 * Any other request type returns an empty collector.
 */
package app.attachment.details;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.attachment4.AttachmentFiles;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.sync.attachment.AttachmentCollector;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class AttachmentCollectTask implements Callable {

    public final MainDetailsActivity activity;

    public final int requestType;

    public final Intent intent;

    public AttachmentCollectTask(MainDetailsActivity activity, int i, Intent intent) {
        this.activity = activity;
        this.requestType = i;
        this.intent = intent;
    }

    @Override
    public final Object call() {
        MainDetailsActivity mainDetailsActivity = this.activity;
        int i = this.requestType;
        Intent intent = this.intent;
        AttachmentCollector attachmentCollector = new AttachmentCollector();
        // Type 2 and unknown types return here, so only type 1 reaches the multi-URI path below.
        if (i != 1) {
            if (i == 2) {
                Uri uri = (Uri) intent.getParcelableExtra("IMAGE_DATA");
                String defaultFileName = AttachmentFiles.defaultFileName();
                // The policy check depends only on the generated name, never on the URI's own
                // name.
                boolean matchesPolicy = mainDetailsActivity.attachmentsPolicy.isNameAllowed(defaultFileName);
                // A missing extra adds nothing and leaves the collector empty.
                if (uri != null) {
                    attachmentCollector.addAttachment(uri, matchesPolicy, defaultFileName);
                }
            }
            return attachmentCollector;
        }
        ArrayList<Uri> arrayList2 = new ArrayList<>();
        // A null intent for type 1 gives an empty URI list and so an empty collector.
        if (intent != null) {
            // Clip data wins over getData, so an intent carrying both yields only the clip items.
            if (intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                int itemCount = clipData != null ? clipData.getItemCount() : 0;
                int i3 = 0;
                // At most 20 items are taken from a multi-selection
                while (i3 < itemCount && i3 < 20) {
                    ClipData clipData2 = intent.getClipData();
                    ClipData.Item itemAt = clipData2.getItemAt(i3);
                    arrayList2.add(itemAt.getUri());
                    i3++;
                }
            } else if (intent.getData() != null) {
                arrayList2.add(intent.getData());
            }
        }
        // Each URI is passed to the collector with its display name and the policy result for that
        // name, so what happens to disallowed names is decided by addAttachment.
        for (Uri uri3 : arrayList2) {
            String displayName = AttachmentFiles.getDisplayName(mainDetailsActivity.getContentResolver(), uri3);
            attachmentCollector.addAttachment(uri3, mainDetailsActivity.attachmentsPolicy.isNameAllowed(displayName), displayName);
        }
        return attachmentCollector;
    }
}
