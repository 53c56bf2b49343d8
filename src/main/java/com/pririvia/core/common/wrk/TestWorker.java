/*
 * Worker that runs TestTask in MAIN_THREAD mode and has no scheduler of its own.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import unnamed.TestTask;
import unnamed.WorkTask;

public class TestWorker extends CoreWorker {

	public TestWorker(Context appContext, WorkerParameters params) {
		super(appContext, "TestWorker", params);
	}

	@Override
	public WorkTask createTask() {
		return new TestTask();
	}

	@Override
	public ThreadMode getThreadMode() {
		return ThreadMode.MAIN_THREAD;
	}
}
