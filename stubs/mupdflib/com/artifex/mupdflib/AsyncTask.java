// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * doInBackground runs on its own thread, onPostExecute afterwards on the main looper.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final Executor EXECUTOR = new ThreadPerTaskExecutor2();

	/**
	 * Repeat calls run again here; the library's task throws instead.
	 */
	@SafeVarargs
	public final void execute(final Params... params) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				mainHandler.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	// Nothing in the app cancels a task, so none is ever cancelled.
	public final boolean isCancelled() {
		return false;
	}
}
