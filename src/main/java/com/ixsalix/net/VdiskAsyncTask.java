/*
 * Wraps a private android.os.AsyncTask so subclasses implement the same callbacks without
 * extending the platform class: each callback of the inner Task forwards to the matching method of
 * the enclosing object. execute, cancel, isCancelled and getStatus all act on that one inner task,
 * so an instance runs at most once, as the platform task allows.
 */
package com.ixsalix.net;

import android.os.AsyncTask;

/**
 * The SDK's background task, shaped like android.os.AsyncTask: doInBackground runs on the thread
 * pool, the other steps on the main thread. Tasks run in parallel.
 */
public abstract class VdiskAsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final Task mTask = new Task();

    private class Task extends AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            VdiskAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return VdiskAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            VdiskAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            VdiskAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            VdiskAsyncTask.this.onCancelled();
        }

        /**
         * Needed because publishProgress is protected in AsyncTask and cannot be called on mTask
         * from the outer class; this package-visible bridge lets the outer publishProgress reach
         * it.
         */
        void publish(Progress... values) {
            publishProgress(values);
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    protected final void publishProgress(Progress... values) {
        mTask.publish(values);
    }

    public final VdiskAsyncTask<Params, Progress, Result> execute(Params... params) {
        // The shared pool replaces AsyncTask's default serial executor, so several instances can
        // run their doInBackground at the same time.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mTask.isCancelled();
    }

    public final Status getStatus() {
        // Maps by name, so each constant here must match one of AsyncTask.Status; a missing name
        // would make valueOf throw IllegalArgumentException.
        return Status.valueOf(mTask.getStatus().name());
    }
}
