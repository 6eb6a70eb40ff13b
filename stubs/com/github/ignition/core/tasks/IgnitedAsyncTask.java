/*
 * Stand-in for the ignition library's IgnitedAsyncTask, which no registry here serves: a small
 * working replacement built on android.os.AsyncTask, with only the members this project calls.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs run(...) in the background and reports to the connected context: onCompleted(context,
 * result) with its result, or onError(context, exception) when it throws; progress handed to
 * onProgressUpdate goes on to onProgress(context, progress...).
 */
public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
		extends AsyncTask<ParameterT, ProgressT, ReturnT> {

	private ContextT context;
	private Exception error;

	public void connect(ContextT context) {
		this.context = context;
	}

	public ContextT getContext() {
		return context;
	}

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	@SuppressWarnings("unchecked")
	protected abstract ReturnT run(ParameterT... params) throws Exception;

	@SafeVarargs
	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(ReturnT result) {
		if (error != null) {
			onError(context, error);
		} else {
			onCompleted(context, result);
		}
	}

	@SafeVarargs
	@Override
	protected final void onProgressUpdate(ProgressT... values) {
		onProgress(context, values);
	}

	protected void onCompleted(ContextT context, ReturnT result) {
	}

	protected void onError(ContextT context, Exception error) {
	}

	@SuppressWarnings("unchecked")
	protected void onProgress(ContextT context, ProgressT... progress) {
	}
}
