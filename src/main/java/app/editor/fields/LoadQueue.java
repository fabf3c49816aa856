/*
 * Runs queued steps one at a time. Each step starts on reaching the head, and the head finishes
 * once every field it put in pending has reported a change through onFieldChanged. Fields are
 * listed in loaded, and the steps move the ones they wait on into pending.
 */
package app.editor.fields;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LoadQueue implements ViewField.ViewFieldListener {
    public final ContentEditor owner;
    public final List<ViewField<?>> loaded;
    public final List<ViewField<?>> pending;
    public final Queue<QueueStep> waiting;

    public interface QueueStep {
        void start();

        void finish();
    }

    public LoadQueue(ContentEditor owner) {
        super();
        this.owner = owner;
        this.loaded = new ArrayList<>();
        this.pending = new LinkedList<>();
        this.waiting = new LinkedList<>();
    }

    @Override
    public void onFieldChanged(ViewField<?> field) {
        // The head finishes only when this call removed the last pending field. For example, with
        // a and b pending, a's change leaves b and does nothing; b's change empties pending and
        // finishes the head.
        boolean finished = this.pending.remove(field);
        if (this.pending.isEmpty() && finished) {
            finishHead();
        }
    }

    /** Finishes and removes the head step, then starts the next. */
    public final void finishHead() {
        QueueStep last = this.waiting.poll();
        if (last != null) {
            last.finish();
        }

        QueueStep next = this.waiting.peek();
        if (next != null) {
            next.start();
        }
    }

    public final void enqueue(QueueStep step) {
        // With no loaded fields, the step is dropped without ever starting or finishing.
        if (this.loaded.isEmpty()) return;
        this.waiting.add(step);
        // The step starts only when it is alone in the queue; otherwise it waits until finishHead
        // reaches it.
        if (this.waiting.size() == 1) {
            step.start();
        }
    }

}
