/*
 * The constructor only checks that both repositories are non-null, throwing with the parameter
 * name. Neither one is stored.
 */
package app.task.viewmodel;

import app.attachment.db.AttachmentTable;
import app.task.cache.TaskCache;

import java.util.Objects;

public class TaskViewModel {

    public TaskViewModel(TaskCache tasksRepository, AttachmentTable attachmentsRepository) {
        Objects.requireNonNull(tasksRepository, "tasksRepository");
        Objects.requireNonNull(attachmentsRepository, "attachmentsRepository");
    }
}
