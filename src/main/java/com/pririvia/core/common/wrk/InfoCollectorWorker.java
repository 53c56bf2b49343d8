/*
 * Worker that runs the InstalledAppsWorker task. Its scheduler offers a periodic request every
 * four days and a one-time request with no delay. Both forms need a connected network and have no
 * battery or charging condition.
 */
package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import unnamed.InstalledAppsWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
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
		public PeriodicWorkRequest getConstraints() {
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.setRequiresBatteryNotLow(false)
					.setRequiresCharging(false)
					.build();

			// The periodic request is tagged with the unique name and the one-time request with
			// the base name, so each form can be found separately.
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
		public OneTimeWorkRequest getRequest() {
			// These constraints match the periodic ones, so an immediate run follows the same
			// network rule.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.setRequiresBatteryNotLow(false)
					.setRequiresCharging(false)
					.build();

			return new OneTimeWorkRequest.Builder(InfoCollectorWorker.class)
					.addTag(getBaseName())
					.setInitialDelay(0, TimeUnit.SECONDS)
					.setConstraints(constraints)
					.build();
		}


		@Override
		public String getBaseName() {
			return "InfoCollectorWorker_one_time";
		}
	}
}
