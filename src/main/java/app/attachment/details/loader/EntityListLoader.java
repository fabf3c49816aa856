package app.attachment.details.loader;

import app.cache.query.CursorQueryBase;
import app.dao.DbEntity;
import app.ui.tasksnotes.core.details.loaders.AttachmentLoader;

/**
 * Loader of the attachment list of entities from a given data source.
 */
public class EntityListLoader<E extends DbEntity> extends AttachmentLoader<E> {
	public EntityListLoader(CursorQueryBase<E> source) {
		super(source);
	}
}
