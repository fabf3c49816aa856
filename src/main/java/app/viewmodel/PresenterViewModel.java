/*
 * Android ViewModel that only keeps the Presenter given to its constructor.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

public class PresenterViewModel<P extends Holder> extends ViewModel {

  public Presenter<P> presenter;

  public PresenterViewModel(Presenter<P> presenter) {
    this.presenter = presenter;
  }

}
