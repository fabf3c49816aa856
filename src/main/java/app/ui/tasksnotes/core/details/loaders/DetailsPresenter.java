package app.ui.tasksnotes.core.details.loaders;

import app.dao.DbEntity;

import com.garrobex.attachment.AttachmentEntity;

import java.util.List;

/**
 * Holds the loaders of a details screen and what they last loaded.
 */
public class DetailsPresenter<E extends DbEntity> {
	public final AttachmentLoader<E> attachmentLoader;
	public final EntityLoader<E> entityLoader;
	public E entity;
	public List<AttachmentEntity> attachments;

	public DetailsPresenter(AttachmentLoader<E> attachmentLoader, EntityLoader<E> entityLoader) {
		this.attachmentLoader = attachmentLoader;
		this.entityLoader = entityLoader;
	}
}
