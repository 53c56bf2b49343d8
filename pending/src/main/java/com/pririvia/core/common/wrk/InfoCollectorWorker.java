package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import unnamed.Constraints;
import unnamed.InstalledAppsWorker;
import unnamed.NetworkType;
import unnamed.OneTimeWorkRequest;
import unnamed.PeriodicWorkRequest;
import unnamed.WorkTask;

public class InfoCollectorWorker extends CoreWorker {

	public InfoCollectorWorker(Context appContext, WorkerParameters params) {
		super(appContext, "InfoCollectorWorker", params);
	}

	@Override
	public WorkTask createTask() {
		return new InstalledAppsWorker();
	}

	public static class InfoCollectorWorkScheduler implements TaskSpec {

		@Override
		public PeriodicWorkRequest getRequest() {
			// Both the periodic and the one-time request require a connected network.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.c(false)
					.d(false)
					.build();

			// Repeats every 4 days and is tagged with the unique name rather than the base name.
			return new PeriodicWorkRequest.Builder(InfoCollectorWorker.class, 4L, TimeUnit.DAYS)
					.addTag(getUniqueName())
					.setConstraints(constraints)
					.build();
		}

		@Override
		public String getUniqueName() {
			return "InfoCollectorWorker_periodic";
		}

		@Override
		public OneTimeWorkRequest getConstraints() {
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.c(false)
					.d(false)
					.build();

			// The one-time variant is tagged with the base name, "InfoCollectorWorker_one_time".
			return new OneTimeWorkRequest.Builder(InfoCollectorWorker.class)
					.addTag(getBaseName())
					.g(0, TimeUnit.SECONDS)
					.setConstraints(constraints)
					.build();
		}


		@Override
		public String getBaseName() {
			return "InfoCollectorWorker_one_time";
		}
	}
}
