/*
 * Checks that enqueueWork schedules a job for GeoQJobIntentService under JOB_ID, and that running
 * the job starts the queued intent as a service. The test plays the system's part. It binds the
 * service, then calls startJob with JobParameters whose callback binder is a dynamic proxy. That
 * proxy serves dequeueWork from a local queue and accepts completeWork. The service works
 * asynchronously, so the test waits until a started service appears.
 */
package com.pelmerex.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.pelmerex.LocationUpdatesService;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

@RunWith(FenrerixTestRunner.class)
public class GeoQJobIntentServiceTest {

	@Test
	public void enqueuedIntentIsStartedAsAServiceWhenTheJobRuns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent work = new Intent(app, LocationUpdatesService.class);
		GeoQJobIntentService.enqueueWork(app, work);
		// The pending job is looked up by JOB_ID in the shadow scheduler, which also shows the id
		// enqueueWork used.
		JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(GeoQJobIntentService.JOB_ID);
		assertEquals(GeoQJobIntentService.class.getName(), job.getService().getClassName());

		// Run the job as the system does: bind the service and start the job; its callback hands out the work.
		ArrayDeque<JobWorkItem> queue = new ArrayDeque<>();
		queue.add(new JobWorkItem(work));
		Binder callback = new Binder();
		// dequeueWork returns the queued item and then null once the queue is empty, which ends
		// the work; completeWork returns true. attachInterface makes an in-process asInterface
		// call on this binder return the proxy directly.
		callback.attachInterface((IJobCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IJobCallback.class }, (p, m, args) -> m.getName().equals("dequeueWork")
						? queue.poll() : m.getName().equals("completeWork") ? Boolean.TRUE : null), "android.app.job.IJobCallback");
		GeoQJobIntentService service = Robolectric.buildService(GeoQJobIntentService.class).create().get();
		// The binder that onBind returns is the job-service interface, so startJob here is the
		// same entry point the system would call.
		IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(callback, null, job.getId(),
				new PersistableBundle(), Bundle.EMPTY, null, 0, false, false, false, null, null, null));
		TestSupport.until(() -> shadowOf(app).peekNextStartedService() != null);
		// Only the component is compared, which is enough to show that the enqueued
		// LocationUpdatesService intent was started.
		assertEquals(work.getComponent(), shadowOf(app).getNextStartedService().getComponent());
	}
}
