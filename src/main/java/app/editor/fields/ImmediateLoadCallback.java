package app.editor.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue step that refreshes only the loaded fields whose value changed and notifies the listener
 * once they have all reported.
 */
public class ImmediateLoadCallback implements LoadQueue.QueueStep {
    public final ContentEditor.EditorReadyListener listener;
    public final LoadQueue queue;

    public ImmediateLoadCallback(LoadQueue queue, ContentEditor.EditorReadyListener listener) {
        super();
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    public void start() {
        if (this.queue.pending.isEmpty()) {
            List<ViewField> changed = new ArrayList<>();
            for(Object item : this.queue.loaded) {
                ViewField field = (ViewField) item;
                if (field.isChanged()) {
                    // All changed fields are added to pending before any refresh, so a change
                    // callback fired during refresh can remove one without emptying pending early.
                    this.queue.pending.add((ViewField) field);
                    changed.add(field);
                }
            }
            for (ViewField field : changed) {
                field.refresh();
            }
            // With no changed field nothing is pending and no change will come: finish at once.
            if (this.queue.pending.isEmpty() && this.queue.waiting.peek() == this) {
                this.queue.finishHead();
            }
        }

    }

    @Override
    public void finish() {
        this.listener.onReady(this.queue.owner);
    }
}
