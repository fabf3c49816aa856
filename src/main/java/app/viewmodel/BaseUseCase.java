package app.viewmodel;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.observers.DisposableObserver;

/**
 * Base class for a use case that runs the supplied observable on the given schedulers.
 */
public abstract class BaseUseCase<Result, Params> {

  public final Scheduler subscribeScheduler;
  public final Scheduler observeScheduler;
  public DisposableObserver<Result> pendingCallback;

  public BaseUseCase(Scheduler subscribeScheduler, Scheduler observeScheduler) {
    this.subscribeScheduler = subscribeScheduler;
    this.observeScheduler = observeScheduler;
  }

  public void cancel() {
    // Skipped when execute has not run yet or when isDisposed() already reports true.
    if (pendingCallback != null && !pendingCallback.isDisposed()) {
      pendingCallback.dispose();
    }
  }

  /**
   * Executes the current use case.
   *
   * @param useCaseSubscriber subscriber of the observable built with {@link #createObservable}.
   */
  public void execute(DisposableObserver<Result> useCaseSubscriber, Params params) {
    Observable<Result> observable = createObservable(params);

    // The observable is bound to both schedulers before the subscriber is attached.
    observable
        .subscribeOn(subscribeScheduler)
        .observeOn(observeScheduler)
        .subscribe(useCaseSubscriber);

    // Only the latest subscriber is tracked, so cancel() reaches only the most recent execution.
    pendingCallback = useCaseSubscriber;
  }

  /**
   * Builds the observable which is used when executing the current {@link BaseUseCase}.
   */
  public abstract Observable<Result> createObservable(Params params);

}
