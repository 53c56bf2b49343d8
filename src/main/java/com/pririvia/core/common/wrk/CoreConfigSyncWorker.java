/*
 * Worker that runs CoreConfigSyncTask. Its scheduler builds a one-time request that needs a
 * network connection and passes the forceUpdate flag to the task as input data. There is no
 * periodic form.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import unnamed.CoreConfigSyncTask;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import unnamed.WorkTask;

public class CoreConfigSyncWorker extends CoreWorker {

	public CoreConfigSyncWorker(Context appContext, WorkerParameters params) {
		super(appContext, "CoreConfigSyncWorker", params);
	}

	@Override
	public WorkTask createTask() {
		return new CoreConfigSyncTask();
	}

	public static class CoreConfigSyncWorkScheduler implements TaskSpec {
		/**
		 * This is copied into the request's input data under force_update_key each time getRequest
		 * is called.
		 */
		public boolean forceUpdate;

		public CoreConfigSyncWorkScheduler(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		@Override
		public PeriodicWorkRequest getConstraints() {
			return null;
		}

		@Override
		public String getUniqueName() {
			return "CoreConfigSyncWorker_periodic";
		}

		@Override
		public OneTimeWorkRequest getRequest() {
			// A connected network is the only condition; battery level and charging are not
			// required.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.setRequiresBatteryNotLow(false)
					.setRequiresCharging(false)
					.build();
			Data data = new Data.Builder()
					.putBoolean("force_update_key", this.forceUpdate)
					.build();

			return new OneTimeWorkRequest.Builder(CoreConfigSyncWorker.class)
					.addTag(getBaseName())
					.setConstraints(constraints)
					.setInitialDelay(0, TimeUnit.SECONDS)
					.setInputData(data)
					.build();
		}

		@Override
		public String getBaseName() {
			return "CoreConfigSyncWorker_one_time";
		}
	}
}
