package app.tasks.provider;

import android.content.ContentValues;
import android.net.Uri;

import app.database2.FileBackedEntity;
import app.io.FileStorage;
import app.tasks.provider.TaskContract.TaskColumns;

import java.io.File;

/**
 * Defines where task bodies are stored in the secure file store. Files are named after the
 * {@code syncServerId} column.
 */
public class SecureTaskBodyStore extends FileBackedEntity {

	/**
	 * Constructs the secure store files for tasks.
	 *
	 * @param secureFileReader a secure file storage which will be used for this task.
	 * @param values           content values from an insert or update call.
	 */
	public SecureTaskBodyStore(FileStorage secureFileReader, ContentValues values) {
		super(secureFileReader, values);
	}

	@Override
	public Uri getFileUri(ContentValues upsertValues) {
		// upsertValues is not consulted; the path depends only on getFileName().
		return buildSecureFileUri(getFileName());
	}

	/**
	 * Build the default file URI corresponding to a given file name.
	 *
	 * @param fileName the unique server ID for this entity.
	 */
	public static Uri buildSecureFileUri(String fileName) {
		return Uri.parse("file:///securestore" + File.separator + "tasks" + File.separator + fileName);
	}

	@Override
	public String getBodyColumn() {
		return TaskColumns.BODY;
	}

	@Override
	public String getNameColumn() {
		return TaskColumns.SOURCE_ID;
	}
}
