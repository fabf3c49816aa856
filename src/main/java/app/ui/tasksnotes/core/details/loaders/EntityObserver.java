package app.ui.tasksnotes.core.details.loaders;

import app.dao.DbEntity;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Gives the loaded entity, or null when none was found, to the presenter.
 */
public class EntityObserver<E extends DbEntity> implements Consumer<List<E>> {
	public final DetailsPresenter<E> presenter;

	public EntityObserver(DetailsPresenter<E> presenter) {
		this.presenter = presenter;
	}

	@Override
	public void accept(List<E> entities) {
		presenter.entity = entities.isEmpty() ? null : entities.get(0);
	}
}
