/*
 * Runs a Callable as a Play services Task that can be cancelled through the caller's token or
 * through a token source created for each call. runCancellable requires runningCount to be above
 * zero and returns an already-cancelled task when the caller's token has fired. Otherwise it hands
 * the work, both tokens and the completion source to the dispatcher and returns the source's task.
 * Subclasses supply execute.
 */
package app.mlkit;

import cancel.CancellingExecutor;

import checks.NamedThreadFactory;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import dispatch.ConnectTask;

import errors.ProcessingException;

import input.Input;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import output.Result;

public abstract class CancellableTaskRunner<D extends Input, R extends Result> {

  public final ConnectTask dispatcher;

  public CancellableTaskRunner(ConnectTask dispatcher) {
    this.dispatcher = dispatcher;
  }

  public final AtomicInteger runningCount = new AtomicInteger(0);
  public final AtomicBoolean cancelled = new AtomicBoolean(false);

  public final Task<R> runCancellable(
      final Executor executor,
      final Callable<R> c,
      final CancellationToken token) {
    NamedThreadFactory.checkState(runningCount.get() > 0);
    if (token.isCancellationRequested()) {
      return Tasks.forCanceled();
    }
    CancellationTokenSource src = new CancellationTokenSource();
    // The completion source is bound to the new token, so cancelling src also cancels the returned
    // task.
    TaskCompletionSource<R> dj = new TaskCompletionSource<>(src.getToken());
    dispatcher.dispatch(
        new CancellableRunnable(this, token, src, c, dj),
        new CancellingExecutor(executor, token, src, dj));
    return dj.getTask();
  }

  public abstract R execute(D data) throws ProcessingException;
}
