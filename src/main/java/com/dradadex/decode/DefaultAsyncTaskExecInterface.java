/*
 * Forwards the task and its parameters to AsyncTask.execute, leaving the choice of executor to
 * AsyncTask.
 */
package com.dradadex.decode;

import android.os.AsyncTask;

/**
 * Runs the task with AsyncTask.execute, the executor every SDK level has.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		task.execute(params);
	}

}
