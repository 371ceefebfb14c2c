package viva.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * An AsyncTask that runs on the shared thread pool, beside other tasks, instead of the serial queue.
 */
public abstract class ConcurrentTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
		if (Build.VERSION.SDK_INT >= 11) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}
}
