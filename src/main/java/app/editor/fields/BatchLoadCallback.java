/*
 * A queue step that, when nothing is pending, marks every loaded field as pending and asks each
 * one to refresh. Finishing the step reports the queue's owner to the listener.
 */
package app.editor.fields;

import java.util.List;

public class BatchLoadCallback implements LoadQueue.QueueStep {
    public final ContentEditor.EditorReadyListener listener;
    public final LoadQueue queue;

    public BatchLoadCallback(LoadQueue queue, ContentEditor.EditorReadyListener listener) {
        super();
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    public void start() {
        // This runs only with an empty pending list, so a step does not stack fields on top of
        // ones still awaited.
        if (this.queue.pending.isEmpty()) {
            List<ViewField<?>> pendingFields = this.queue.pending;
            pendingFields.addAll(this.queue.loaded);
            for(Object item : this.queue.loaded) {
                ViewField field = (ViewField) item;
                field.refresh();
            }
        }

    }

    @Override
    public void finish() {
        this.listener.onReady(this.queue.owner);
    }
}
