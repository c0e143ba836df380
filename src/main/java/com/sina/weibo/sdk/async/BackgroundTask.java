/*
 * Runs a subclass's doInBackground2 on whatever thread runs the future and delivers the result to
 * onPostExecute on the main thread. The worker callable sets the thread priority and then calls
 * doInBackground2. When the FutureTask completes, done() reads the result and posts it to a
 * main-looper Handler, which calls onPostExecute and then marks the task FINISHED. Cancellation
 * posts a message that the handler ignores. Failures in doInBackground2 are rethrown from done()
 * as RuntimeException.
 */
package com.sina.weibo.sdk.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class BackgroundTask<Params, Progress, Result> {
    static final class TaskResult<Data> {
        final BackgroundTask owner;
        final Data[] data;

        TaskResult(BackgroundTask owner, Data... data) {
            super();

            this.owner = owner;
            this.data = data;
        }
    }
    
    public static final class Status {
        public static final int PENDING;
        public static final int RUNNING;
        public static final int FINISHED;
        
        private static final int[] STATES;
        
        static {
            PENDING = 1;
            RUNNING = 2;
            FINISHED = 3;
            
            STATES = new int[] {
                    PENDING, RUNNING, FINISHED
            };
        }

        /**
         * Returns a copy, so callers cannot change the shared STATES array.
         */
        public static int[] values() {
            return STATES.clone();
        }

        protected Status() {
        }

    }
    
    /**
     * Starts as PENDING. Only the handler's result branch writes it, setting FINISHED on the main
     * thread, and volatile makes that write visible to other threads.
     */
    volatile int state = Status.PENDING;
    int priority = 5;
    Params[] params;
    
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(final Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            // Only MESSAGE_POST_RESULT is handled. A MESSAGE_POST_CANCEL message does nothing, so
            // a cancelled task never calls onPostExecute and never reaches FINISHED.
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.owner.onPostExecute(result.data[0]);
                    result.owner.state = Status.FINISHED;
                    // Drops the message's reference to the TaskResult and the result it holds.
                    msg.obj = null;
                    break;
            }
        }
    };
    
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_CANCEL = 0x3;
    
    final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public final Result call() {
            // Inside this anonymous subclass, priority resolves to the field inherited from
            // WorkerCallable, not the outer one. The WorkerCallable constructor sets it to
            // THREAD_PRIORITY_BACKGROUND.
            Process.setThreadPriority(priority);
            return doInBackground2();
        }
    };
    
    protected abstract Result doInBackground2();
    
    protected void onPostExecute(Result result) {
        return;
    }
    
    /**
     * FutureTask calls done() once call() returns, throws or is cancelled, so get() here returns
     * at once instead of blocking.
     */
    final FutureTask<Result> future = new WorkerFuture(worker) {
        protected final void done() {
            Result result;
            try {
                result = get();
            } catch (InterruptedException e) {
                // should never happen since we're already done
                throw new RuntimeException("An error occur while execute doInBackground().");
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occur while execute doInBackground().");
            } catch (CancellationException e) {
                // The null cast passes a null varargs array, so data is null. The handler never
                // reads data for this message.
                handler.obtainMessage(MESSAGE_POST_CANCEL, new TaskResult<Result>(BackgroundTask.this, (Result[]) null)).sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occur while execute doInBackground().");
            }
            handler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(BackgroundTask.this, result)).sendToTarget();
        }
        
        // Every task compares equal to every other, so ordering by compareTo gives no priority
        // among tasks.
        public final int compareTo(Object other) {
            return 0;
        }
    };
    
    static abstract class WorkerCallable<Params, Result>
            implements Callable<Result> {
        int priority;
        Params[] params;
        
        private WorkerCallable() {
            priority = Process.THREAD_PRIORITY_BACKGROUND;
        }
        
        // synthetic access
        WorkerCallable(byte b) {
            this();
        }
    }

    abstract class WorkerFuture extends FutureTask<Result> implements Comparable<Object> {
        public WorkerFuture(WorkerCallable callable) {
            super(callable);
            int callablePriority = callable.priority;
        }

    }
}
