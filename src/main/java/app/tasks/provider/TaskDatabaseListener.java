/*
 * Turns row changes on the Tasks table into TaskCache notifications and ignores every other table.
 * Inserts are collected in batchNotifier and delivered as one list after a delay, while upserts,
 * updates and deletes notify the cache at once. Deletes of any kind clear the cache and updates
 * invalidate it, without looking at which rows changed.
 */
package app.tasks.provider;

import android.content.ContentValues;

import app.batch.BatchBuffer;
import app.database2.DatabaseOperations;
import app.gcs2.AppLog;
import app.task.cache.TaskCache;

import com.garrobex.repository.ExchangeEntity;
import com.garrobex.task.repository.TaskEntity;

import java.util.List;

/**
 * Implements an interface which will allow the Cache ({@link app.task.cache.TaskCache}) to
 * receive updates about changes in the tasks table.
 */
public class TaskDatabaseListener implements DatabaseOperations {

	/**
	 * Every notification goes to this cache, including the batched ones sent from batchNotifier.
	 */
	public final TaskCache taskRepository;

	/**
	 * Construct a {@link TaskDatabaseListener}.
	 *
	 * @param repository The {@link TaskCache} which will be notified.
	 */
	public TaskDatabaseListener(TaskCache repository) {
		this.taskRepository = repository;
	}

	/**
	 * Receives the inserts queued by insertRow and passes the whole list to the cache in one call.
	 */
	public BatchBuffer<TaskEntity> batchNotifier = new BatchBuffer<TaskEntity>() {
		@Override
		public void dispatch(List<TaskEntity> latestRecords) {
			taskRepository.notifyEntitiesChanged(latestRecords);
			AppLog.logErrorWithTag(this, "database", "Inserted entities: " + latestRecords.size());
		}
	};

	/**
	 * The transaction hooks do nothing, so notifications are sent per operation and are never held
	 * until commit.
	 */
	@Override
	public void beginTransaction() {
		// Not defined
	}

	@Override
	public void setTransactionSuccessful() {
		// Not defined
	}

	@Override
	public void endTransaction() {
		// Not defined
	}

	@Override
	public void insertRow(String tableName, long rowId, ContentValues values) {
		if ("Tasks".equals(tableName)) {
			// Only the row id and syncServerId are filled in; serverId is null when the values
			// lack that column.
			TaskEntity taskEntity = new TaskEntity();
			taskEntity.rowId = rowId;
			taskEntity.serverId = values.getAsString(TaskContract.TaskColumns.SOURCE_ID);
			// restart the flush delay, then queue the entity for the next batch
			batchNotifier.handler.removeCallbacks(batchNotifier.dispatchRunnable);
			batchNotifier.handler.postDelayed(batchNotifier.dispatchRunnable, batchNotifier.delayMillis);
			batchNotifier.pending.add(taskEntity);
		}
	}

	@Override
	public void deleteRows(String tableName, long rowId) {
		if ("Tasks".equals(tableName)) {
			// A single-row delete still clears the whole cache; rowId is not passed on.
			taskRepository.notifyCleared();
			AppLog.logErrorWithTag(TaskDatabaseListener.this, "database", "Deleted single entity");
		}
	}

	@Override
	public void updateRows(int count, String tableName, ContentValues values, String where, String[] whereArgs) {
		if ("Tasks".equals(tableName)) {
			taskRepository.notifyInvalidated();
			AppLog.logErrorWithTag(TaskDatabaseListener.this, "database", "Updated entities: " + count);
		}
	}

	@Override
	public void deleteAll(int count, String tableName, String where, String[] whereArgs) {
		if ("Tasks".equals(tableName)) {
			taskRepository.notifyCleared();
			AppLog.logErrorWithTag(TaskDatabaseListener.this, "database", "Deleted entities: " + count);
		}
	}

	@Override
	public void upsertRow(String tableName, long rowId, ContentValues values) {
		if ("Tasks".equals(tableName)) {
			// Unlike insertRow, this sends a single entity straight away instead of batching it.
			ExchangeEntity taskEntity = new ExchangeEntity();
			taskEntity.rowId = rowId;
			taskEntity.serverId = values.getAsString(TaskContract.TaskColumns.SOURCE_ID);
			taskRepository.notifyChanged(taskEntity);
			AppLog.logErrorWithTag(TaskDatabaseListener.this, "database", "Updated single entity");
		}
	}
}
