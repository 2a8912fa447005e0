/*
 * Contract for starting an AsyncTask with arguments typed to that task's parameter type.
 */
package com.dradadex.decode;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

	public <T> void execute(AsyncTask<T, ?, ?> task, T... params);

}
