package app.viewmodel;

import f.a.g_2;

/**
 * Base class for a use case that runs the supplied observable on the given schedulers.
 */
public abstract class BaseUseCase<Result, Params> {

  public final g_2 subscribeScheduler;
  public final g_2 observeScheduler;
  public f.a.m.a<Result> pendingCallback;

  public BaseUseCase(g_2 subscribeScheduler, g_2 observeScheduler) {
    this.subscribeScheduler = subscribeScheduler;
    this.observeScheduler = observeScheduler;
  }

  public void cancel() {
    // Skipped when execute has not run yet or when h() already reports true.
    if (pendingCallback != null && !pendingCallback.h()) {
      f.a.l.a.b_2.b(pendingCallback.d);
    }
  }

  /**
   * Executes the current use case.
   *
   * @param useCaseSubscriber subscriber of the observable built with {@link #createObservable}.
   */
  public void execute(f.a.m.a<Result> useCaseSubscriber, Params params) {
    f.a.b_2<Result> observable = createObservable(params);

    // The observable is bound to both schedulers before the subscriber is attached.
    observable
        .l(subscribeScheduler)
        .i(observeScheduler)
        .b(useCaseSubscriber);

    // Only the latest subscriber is tracked, so cancel() reaches only the most recent execution.
    pendingCallback = useCaseSubscriber;
  }

  /**
   * Builds the observable which is used when executing the current {@link BaseUseCase}.
   */
  public abstract f.a.b_2<Result> createObservable(Params params);

}
