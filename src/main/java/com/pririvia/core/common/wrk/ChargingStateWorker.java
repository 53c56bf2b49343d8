/*
 * Worker that runs ChargingStateTask in MAIN_THREAD mode. Its scheduler builds a one-time request
 * that waits until the device is charging. The scheduler offers no periodic form, so
 * getConstraints returns null.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import unnamed.ChargingStateTask;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.WorkTask;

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
		return ThreadMode.MAIN_THREAD;
	}

	public static class ChargingStateWorkScheduler implements TaskSpec {

		@Override
		public PeriodicWorkRequest getConstraints() {
			return null;
		}

		@Override
		public String getUniqueName() {
			return "ChargingStateWorker_periodic";
		}

		@Override
		public OneTimeWorkRequest getRequest() {
			// Charging is the only condition that holds the work back; network and battery level
			// are not required.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
					.setRequiresBatteryNotLow(false)
					.setRequiresCharging(true)
					.build();

			// The tag comes from getBaseName, so the one-time run can be found apart from the
			// periodic name.
			return new OneTimeWorkRequest.Builder(ChargingStateWorker.class)
					.addTag(getBaseName())
					.setInitialDelay(0, TimeUnit.SECONDS)
					.setConstraints(constraints)
					.build();
		}


		@Override
		public String getBaseName() {
			return "ChargingStateWorker_one_time";
		}
	}
}
