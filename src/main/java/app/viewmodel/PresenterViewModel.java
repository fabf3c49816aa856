package app.viewmodel;

import e.m.y;

/**
 * View model that only keeps a reference to its presenter.
 */
public class PresenterViewModel<P extends Holder> extends y {

  public Presenter<P> presenter;

  public PresenterViewModel(Presenter<P> presenter) {
    this.presenter = presenter;
  }

}
