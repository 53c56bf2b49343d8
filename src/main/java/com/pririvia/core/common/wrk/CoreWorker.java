package com.pririvia.core.common.wrk;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.valrazo.infrastructure.workers.WorkerOutcomeListener;

import unnamed.AppExitReporter;
import unnamed.ServiceLocator3;
import unnamed.WorkTask;

/**
 * Base class for the app's workers. It records WORKER as the exit reason in onBeforeStart and asks
 * WorkScheduler to schedule the charging-state work in onPrepare. Subclasses supply the task
 * through createTask.
 */
public class CoreWorker extends BaseWorker {

	public CoreWorker(Context appContext, String name, WorkerParameters params) {
		super(appContext, name, params);
	}

	@Override
	public WorkTask createTask() {
		// Subclasses override this; this base class provides no task of its own.
		return null;
	}

	@Override
	public void onPrepare(Context context, Data data, WorkerOutcomeListener listener) {
		// This runs for every subclass, including ChargingStateWorker itself. The context, data
		// and listener are not read.
		WorkScheduler.scheduleChargingState();
	}

	@Override
	public void onBeforeStart() {
		ServiceLocator3.appLaunchMonitor.setExitReason(AppExitReporter.ExitReason.WORKER);
	}
}
