/*
 * Adds to the details presenter the activity's support fragment manager, taken once in the
 * constructor, so dialogs such as waitForSyncDialog can be handled without keeping the activity.
 * The two loaders go straight to the base class.
 */
package app.common.attachments.core.ui.presenter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dao.DbEntity;
import app.ui.tasksnotes.core.details.loaders.AttachmentLoader;
import app.ui.tasksnotes.core.details.loaders.DetailsPresenter;
import app.ui.tasksnotes.core.details.loaders.EntityLoader;

/**
 * Details presenter bound to an activity's fragment manager.
 */
public class AttachmentsPresenter<E extends DbEntity> extends DetailsPresenter<E> {
	public final FragmentManager fragmentManager;
	public WaitForSyncDialog waitForSyncDialog;

	public AttachmentsPresenter(FragmentActivity activity, AttachmentLoader<E> attachmentLoader,
			EntityLoader<E> entityLoader) {
		super(attachmentLoader, entityLoader);
		fragmentManager = activity.getSupportFragmentManager();
	}
}
