package app.task.viewmodel;

import app.attachments.repository.AttachmentRepository;
import app.tasks.repository.TaskRepository;

import java.util.Objects;

public class TaskViewModel {

    /**
     * Both arguments must be non-null; a null throws NullPointerException naming it. Neither is
     * stored.
     */
    public TaskViewModel(TaskRepository tasksRepository, AttachmentRepository attachmentsRepository) {
        Objects.requireNonNull(tasksRepository, "tasksRepository");
        Objects.requireNonNull(attachmentsRepository, "attachmentsRepository");
    }
}
