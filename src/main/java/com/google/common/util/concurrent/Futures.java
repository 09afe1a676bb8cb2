/*
 * Registers callbacks that are told how a ListenableFuture finished. addCallback wraps the
 * callback in a CallbackTask and adds it as a listener run on the given executor. When run, the
 * task reports a fast-path failure if the future exposes one. Otherwise it reads the value through
 * getDone and routes it to onSuccess or onFailure.
 */
package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures extends GwtFuturesCatchingSpecialization {

    public static <V> void addCallback(
            final ListenableFuture<V> future,
            final FutureCallback<? super V> callback,
            Executor executor) {
        // A null callback fails here, at registration, rather than later when the future
        // completes.
        Preconditions.checkNotNull(callback);
        Runnable callbackListener =
                new CallbackTask<>(
                        future,
                        callback);
        future.addListener(callbackListener, executor);
    }

    public static <V> V getDone(Future<V> future) throws ExecutionException {

        // Throws IllegalStateException for an unfinished future; for a done one, the
        // uninterruptible get returns without waiting.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

    private static final class CallbackTask<V> implements Runnable {

        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackTask(
                Future<V> future,
                FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (future instanceof InternalFutureFailureAccess) {
                Throwable throwable = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
                if (throwable != null) {
                    callback.onFailure(throwable);
                    return;
                }
            }

            final V value;
            try {

                value = getDone(future);
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .addValue(callback)
                    .toString();
        }
    }
}
