/*
 * Receives the queued editor messages from the web view as a quoted JSON string, decodes them, and
 * replays them to the editor in order. Repeats of any action listed in RichTextView.KNOWN_MESSAGES
 * are cut down to their last occurrence. During dispatch, selection and state messages are dropped
 * from a blur until the next focus.
 */
package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import android.webkit.ValueCallback;

import app.gcs2.AppLog;
import com.garrobex.librichtexteditor.RichTextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class PendingActionsCallback implements ValueCallback<String> {
    public final RichTextView editor;

    public PendingActionsCallback(RichTextView richTextView) {
        this.editor = richTextView;
    }

    @Override
    public void onReceiveValue(String json) {
        // A null result dispatches nothing.
        if (null != json) {
            try {
                // Stripping the outer quotes and unescaping yields the raw array text; a result
                // shorter than two characters throws here, is logged, and nothing is dispatched.
                String jsonString = json.substring(1, json.length() - 1);
                json = StringEscapeUtils.unescapeJson(jsonString);
            } catch (IndexOutOfBoundsException e) {
                AppLog.logInfoFormatWithThrowable(this, "RichTextEditor", e, "performPendingActions: failed to parse %s", json);
                return;
            }
            List<JSONObject> list;
            try {
                list = this.editor.parseActionArray(json);
            } catch (Exception e) {
                // If parsing fails, the list is empty and nothing is dispatched.
                list = Collections.emptyList();
                AppLog.logInfoFormat(this.editor, "RichTextEditor", "performPendingActions: failed to fetch parameters %s");
            }
            // Of the actions that must not repeat, keep only the last occurrence.
            HashSet<String> seenActions = new HashSet<>();
            // Walking backwards means the first copy met is the last in order, and removals never
            // shift the indexes still to visit; for example, with actions [x, y, x] where x is
            // known, index 0 is removed, leaving [y, x].
            int index = list.size();
            while (--index >= 0) {
                String action = list.get(index).optString("action");
                if (RichTextView.KNOWN_MESSAGES.contains(action)) {
                    if (seenActions.contains(action)) {
                        list.remove(index);
                        continue;
                    }
                    seenActions.add(action);
                }
            }
            // After a blur, selection and state updates are skipped until the next focus.
            boolean blurred = false;
            for (JSONObject object : list) {
                String action = object.optString("action");
                // A blur is dispatched in this branch and excluded by the check below, so it goes
                // out exactly once.
                if ("blur".equals(action)) {
                    this.editor.handleJsMessage(object, action);
                    blurred = true;
                } else if ("focus".equals(action)) {
                    blurred = false;
                }
                // A focus is dispatched after the flag is cleared; any other action passes through
                // whatever the flag holds.
                if (!"blur".equals(action) && !(blurred && ("selectionchanged".equals(action) || "states".equals(action)))) {
                    this.editor.handleJsMessage(object, action);
                }
            }
        }
    }
}
