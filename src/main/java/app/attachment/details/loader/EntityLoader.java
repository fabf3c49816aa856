package app.attachment.details.loader;

import app.cache.query.CursorQueryBase;
import app.dao.DbEntity;

/**
 * Entity loader over a given data source.
 */
public class EntityLoader<E extends DbEntity> extends app.ui.tasksnotes.core.details.loaders.EntityLoader<E> {
	public EntityLoader(CursorQueryBase<E> source) {
		super(source);
	}
}
