package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import unnamed.Constraints;
import unnamed.CoreConfigSyncTask;
import unnamed.NetworkType;
import unnamed.OneTimeWorkRequest;
import unnamed.PeriodicWorkRequest;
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
		 * The worker receives this flag as input under "force_update_key".
		 */
		public boolean forceUpdate;

		public CoreConfigSyncWorkScheduler(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		@Override
		public PeriodicWorkRequest getRequest() {
			return null;
		}

		@Override
		public String getUniqueName() {
			return "CoreConfigSyncWorker_periodic";
		}

		@Override
		public OneTimeWorkRequest getConstraints() {
			// A connected network is required before the sync runs.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.c(false)
					.d(false)
					.build();
			// The input data carries only the force-update flag.
			Data data = new Data.Builder()
					.putBoolean("force_update_key", this.forceUpdate)
					.build();

			// Tagged with the base name, so all one-time sync requests share
			// "CoreConfigSyncWorker_one_time".
			return new OneTimeWorkRequest.Builder(CoreConfigSyncWorker.class)
					.addTag(getBaseName())
					.setConstraints(constraints)
					.g(0, TimeUnit.SECONDS)
					.setInputData(data)
					.build();
		}

		@Override
		public String getBaseName() {
			return "CoreConfigSyncWorker_one_time";
		}
	}
}
