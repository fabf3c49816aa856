/*
 * Stores each attachment list delivered by AttachmentLoader on the DetailsPresenter.
 */
package app.ui.tasksnotes.core.details.loaders;

import app.dao.DbEntity;

import com.garrobex.attachment.AttachmentEntity;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Gives the loaded attachments to the presenter.
 */
public class AttachmentObserver<E extends DbEntity> implements Consumer<List<AttachmentEntity>> {
	public final DetailsPresenter<E> presenter;

	public AttachmentObserver(DetailsPresenter<E> presenter) {
		this.presenter = presenter;
	}

	@Override
	public void accept(List<AttachmentEntity> attachments) {
		// Replaces the whole list each time, so an empty result clears the earlier attachments.
		presenter.attachments = attachments;
	}
}
