package com.garrobex.task.repository;

import android.content.ContentValues;
import android.database.Cursor;

import app.dao.RowMapper;

import com.garrobex.repository.ExchangeEntity;

import java.util.Objects;

/**
 * Entity that represents Task object.
 * It is extension of {@link ExchangeEntity}
 */
@SuppressWarnings({"PMD.TooManyFields", "PMD.CommentSize", "PMD.BooleanGetMethodName"})
public class TaskEntity extends ExchangeEntity {

    /**
     * Creates instance of {@link TaskEntity}.
     */
    public static final TaskEntityCreator CREATOR = new TaskEntityCreator();

    /**
     * Indicates task's sync/dirty state
     */
    public long dirty;

    /**
     * Indicates if this task is marked as deleted or not.
     */
    public boolean deleted;

    /**
     * Represents mailbox identification.
     */
    public long mailboxKey;

    /**
     * The descriptive name of the task
     */
    public String subject;

    /**
     * Precedence of the task. 1 by default
     */
    public int importance;

    /**
     * The time at which this task starts as a UTC value
     */
    public long utcStartDate;

    /**
     * The time at which this task starts
     */
    public long startDate;

    /**
     * Due date of the task as a UTC value
     */
    public long utcDueDate;

    /**
     * Date/time by which the task must be completed
     */
    public long dueDate;

    /**
     * Indicate if the task is complete
     * true - if completed
     * false - otherwise
     */
    public boolean completed;

    /**
     * The time that the task has been completed
     */
    public long completedDate;

    /**
     * Indicates task privacy setting
     */
    public int sensitivity;

    /**
     * Indicates if reminder is set
     */
    public boolean reminderSet;

    /**
     * Time when reminder should be fired
     */
    public long reminderDate;

    /**
     * Time an entity was created
     */
    public long creationDate;

    /**
     * Task body.
     */
    public String body;

    /**
     * Task body type
     */
    public int bodyType;

    /**
     * Recurrence rule of the task
     */
    public String rrule;

    /**
     * Occur start date that will be used as the base time occurrence
     */
    public long rruleStartDate;

    /**
     * Indicate that occurrence needs to be regenerated.
     */
    public boolean regenerate;

    /**
     * True when this occurrence is dead.
     */
    public boolean deadOccur;

    /**
     * Exchange tags for this task.
     */
    public String tags;

    /**
     * Exchange folder id for this task.
     */
    public String folderId;

    /**
     * Exchange attachments id for this task.
     */
    @Deprecated
    public String attachments;

    /**
     * The time a task was last changed.
     */
    public long lastModifiedDate;

    /**
     * Indicate the task position the given view
     */
    public String sortBucketLabel;

    /**
     * Represents if this task is flagged or not.
     */
    public boolean isFlagged;

    /**
     * Creates new instance of task
     */
    public TaskEntity() {
        // Defaults are importance 1, body type 1, due date Long.MAX_VALUE and an empty rather than
        // null folder id. Fields not listed keep the Java defaults of 0, false or null.
        dirty = 0;
        deleted = false;
        subject = null;
        importance = 1;
        utcDueDate = Long.MAX_VALUE;
        completed = false;
        reminderSet = false;
        body = null;
        bodyType = 1;
        rrule = null;
        tags = null;
        folderId = "";
    }

    /**
     * Creates new instance of task
     *
     * @param cursor Cursor that references task in db
     */
    private TaskEntity(final Cursor cursor) {
        super(cursor);

        // These are the same defaults as the public constructor. Each column absent from the
        // cursor's projection keeps its default, so a partial projection yields a partly filled
        // entity with no error.
        dirty = 0;
        deleted = false;
        subject = null;
        importance = 1;
        utcDueDate = Long.MAX_VALUE;
        completed = false;
        reminderSet = false;
        body = null;
        bodyType = 1;
        rrule = null;
        tags = null;
        folderId = "";

        if (cursor.getColumnIndex("dirty") != -1) {
            // The value is read as an int and widened to long.
            this.dirty = (cursor.getInt(cursor.getColumnIndex("dirty")));
        }

        if (cursor.getColumnIndex("deleted") != -1) {
            this.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        }

        if (cursor.getColumnIndex("mailboxKey") != -1) {
            this.mailboxKey = cursor.getLong(cursor.getColumnIndex("mailboxKey"));
        }

        if (cursor.getColumnIndex("subject") != -1) {
            this.subject = cursor.getString(cursor.getColumnIndex("subject"));
        }

        if (cursor.getColumnIndex("importance") != -1) {
            this.importance = cursor.getInt(cursor.getColumnIndex("importance"));
        }

        if (cursor.getColumnIndex("utc_start_date") != -1) {
            this.utcStartDate = cursor.getLong(cursor.getColumnIndex("utc_start_date"));
        }

        if (cursor.getColumnIndex("start_date") != -1) {
            this.startDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        }

        if (cursor.getColumnIndex("utc_due_date") != -1) {
            final long due = cursor.getLong(cursor.getColumnIndex("utc_due_date"));
            // A stored Long.MAX_VALUE due date is read back as 0, so the default does not survive
            // a round trip. A new entity writes Long.MAX_VALUE through toContentValues and is read
            // back with utcDueDate 0. If the column is absent, Long.MAX_VALUE is kept.
            this.utcDueDate = due == Long.MAX_VALUE ? 0 : due;
        }

        if (cursor.getColumnIndex("due_date") != -1) {
            this.dueDate = cursor.getLong(cursor.getColumnIndex("due_date"));
        }

        if (cursor.getColumnIndex("complete") != -1) {
            // Only exactly 1 counts as complete, while the other flags treat any non-zero value as
            // true. A stored 2 gives completed false here but true for deleted.
            this.completed = (cursor.getInt(cursor.getColumnIndex("complete")) == 1);
        }

        if (cursor.getColumnIndex("completed_date") != -1) {
            this.completedDate = cursor.getLong(cursor.getColumnIndex("completed_date"));
        }

        if (cursor.getColumnIndex("sensitivity") != -1) {
            this.sensitivity = cursor.getInt(cursor.getColumnIndex("sensitivity"));
        }

        if (cursor.getColumnIndex("reminder_set") != -1) {
            this.reminderSet = cursor.getInt(cursor.getColumnIndex("reminder_set")) != 0;
        }

        if (cursor.getColumnIndex("reminder_date") != -1) {
            this.reminderDate = cursor.getLong(cursor.getColumnIndex("reminder_date"));
        }

        if (cursor.getColumnIndex("creation_date") != -1) {
            this.creationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));
        }

        if (cursor.getColumnIndex("body") != -1) {
            this.body = cursor.getString(cursor.getColumnIndex("body"));
        }

        if (cursor.getColumnIndex("body_type") != -1) {
            this.bodyType = cursor.getInt(cursor.getColumnIndex("body_type"));
        }

        if (cursor.getColumnIndex("rrule") != -1) {
            this.rrule = cursor.getString(cursor.getColumnIndex("rrule"));
        }

        if (cursor.getColumnIndex("rrule_start_date") != -1) {
            this.rruleStartDate = cursor.getLong(cursor.getColumnIndex("rrule_start_date"));
        }

        if (cursor.getColumnIndex("dead_occur") != -1) {
            this.deadOccur = (cursor.getInt(cursor.getColumnIndex("dead_occur")) != 0);
        }

        if (cursor.getColumnIndex("regenerate") != -1) {
            this.regenerate = (cursor.getInt(cursor.getColumnIndex("regenerate")) != 0);
        }

        if (cursor.getColumnIndex("tags") != -1) {
            this.tags = cursor.getString(cursor.getColumnIndex("tags"));
        }

        if (cursor.getColumnIndex("folderId") != -1) {
            this.folderId = cursor.getString(cursor.getColumnIndex("folderId"));
        }

        if (cursor.getColumnIndex("attachments") != -1) {
            this.attachments = cursor.getString(cursor.getColumnIndex("attachments"));
        }

        if (cursor.getColumnIndex("last_modified_date") != -1) {
            this.lastModifiedDate = cursor.getLong(cursor.getColumnIndex("last_modified_date"));
        }

        if (cursor.getColumnIndex("sort_bucket_label") != -1) {
            this.sortBucketLabel = cursor.getString(cursor.getColumnIndex("sort_bucket_label"));
        }

        if (cursor.getColumnIndex("is_flagged") != -1) {
            this.isFlagged = cursor.getInt(cursor.getColumnIndex("is_flagged")) != 0;
        }
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass means a subclass instance never equals a TaskEntity, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TaskEntity entity = (TaskEntity) o;
        // rowId and serverId come from ExchangeEntity. Any field added to this comparison must
        // also be added to hashCode, so that equal objects keep equal hashes.
        return rowId == entity.rowId
                && dirty == entity.dirty
                && deleted == entity.deleted
                && mailboxKey == entity.mailboxKey
                && importance == entity.importance
                && utcStartDate == entity.utcStartDate
                && startDate == entity.startDate
                && utcDueDate == entity.utcDueDate
                && dueDate == entity.dueDate
                && completed == entity.completed
                && completedDate == entity.completedDate
                && sensitivity == entity.sensitivity
                && reminderSet == entity.reminderSet
                && reminderDate == entity.reminderDate
                && creationDate == entity.creationDate
                && bodyType == entity.bodyType
                && rruleStartDate == entity.rruleStartDate
                && regenerate == entity.regenerate
                && deadOccur == entity.deadOccur
                && lastModifiedDate == entity.lastModifiedDate
                && Objects.equals(serverId, entity.serverId)
                && Objects.equals(subject, entity.subject)
                && Objects.equals(body, entity.body)
                && Objects.equals(rrule, entity.rrule)
                && Objects.equals(tags, entity.tags)
                && Objects.equals(folderId, entity.folderId)
                && Objects.equals(attachments, entity.attachments)
                && Objects.equals(sortBucketLabel, entity.sortBucketLabel)
                && isFlagged == entity.isFlagged;
    }

    @Override
    public int hashCode() {
        // This must list exactly the fields compared in equals.
        return Objects.hash(rowId, serverId, dirty, deleted, mailboxKey, subject, importance, utcStartDate, startDate,
                utcDueDate, dueDate, completed, completedDate, sensitivity, reminderSet, reminderDate, creationDate, body, bodyType,
                rrule, rruleStartDate, regenerate, deadOccur, tags, folderId, attachments, lastModifiedDate,
                sortBucketLabel, isFlagged);
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues cv = super.toContentValues();
        // creation_date is written only when rowId is not -1. For rowId -1 the column is left out
        // of the values entirely.
        if (rowId != -1L) {
            cv.put("creation_date", creationDate);
        }
        // Booleans are put as Boolean values. utcDueDate is written as held, so the Long.MAX_VALUE
        // default is stored unchanged and reads back as 0.
        cv.put("dirty", dirty);
        cv.put("deleted", deleted);
        cv.put("mailboxKey", mailboxKey);
        cv.put("subject", subject);
        cv.put("importance", importance);
        cv.put("utc_start_date", utcStartDate);
        cv.put("start_date", startDate);
        cv.put("utc_due_date", utcDueDate);
        cv.put("due_date", dueDate);
        cv.put("complete", completed);
        cv.put("completed_date", completedDate);
        cv.put("sensitivity", sensitivity);
        cv.put("reminder_set", reminderSet);
        cv.put("reminder_date", reminderDate);
        cv.put("body", body);
        cv.put("body_type", bodyType);
        cv.put("rrule", rrule);
        cv.put("rrule_start_date", rruleStartDate);
        cv.put("regenerate", regenerate);
        cv.put("dead_occur", deadOccur);
        cv.put("tags", tags);
        cv.put("folderId", folderId);
        cv.put("attachments", attachments);
        cv.put("last_modified_date", lastModifiedDate);
        cv.put("sort_bucket_label", sortBucketLabel);
        cv.put("is_flagged", isFlagged);
        return cv;
    }

    /**
     * Implementation of the {@link RowMapper.CursorMapper} interface that maps a row from cursor
     * to an instance of the {@link TaskEntity} class.
     */
    public static final class TaskEntityCreator implements RowMapper.CursorMapper {

        @Override
        public Object map(final Object cursor) {
            // An argument that is not a Cursor throws ClassCastException.
            return new TaskEntity((Cursor) cursor);
        }
    }
}
