package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import unnamed.ChargingStateTask;
import unnamed.Constraints;
import unnamed.NetworkType;
import unnamed.OneTimeWorkRequest;
import unnamed.PeriodicWorkRequest;
import unnamed.WorkTask;

/**
 * Inherits CoreWorker.onPrepare, so each run of this worker also calls
 * WorkScheduler.scheduleChargingState.
 */
public class ChargingStateWorker extends CoreWorker {

	public ChargingStateWorker(Context appContext, WorkerParameters params) {
		super(appContext, "ChargingStateWorker", params);
	}

	@Override
	public WorkTask createTask() {
		return new ChargingStateTask();
	}

	@Override
	public ThreadMode getThreadMode() {
		// This task runs in MAIN_THREAD mode.
		return ThreadMode.MAIN_THREAD;
	}

	public static class ChargingStateWorkScheduler implements TaskSpec {

		@Override
		public PeriodicWorkRequest getRequest() {
			// No periodic request; only the one-time request below is built.
			return null;
		}

		@Override
		public String getUniqueName() {
			return "ChargingStateWorker_periodic";
		}

		@Override
		public OneTimeWorkRequest getConstraints() {
			// No network is required for this work.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
					.c(false)
					.d(true)
					.build();

			// Tagged with the base name, "ChargingStateWorker_one_time".
			return new OneTimeWorkRequest.Builder(ChargingStateWorker.class)
					.addTag(getBaseName())
					.g(0, TimeUnit.SECONDS)
					.setConstraints(constraints)
					.build();
		}


		@Override
		public String getBaseName() {
			return "ChargingStateWorker_one_time";
		}
	}
}
