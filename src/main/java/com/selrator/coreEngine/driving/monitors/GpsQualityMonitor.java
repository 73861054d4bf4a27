/*
 * Grades GPS quality on a 1-to-5 scale from the accuracy of the last five filtered locations and
 * the number of locations received in each ten-second window. onLocationUpdate pushes each point
 * into a five-slot queue, counts it, and starts the timer on first use. Each tick is posted to the
 * main thread, where it snapshots and resets that count and, once the queue is full, averages the
 * accuracy and grades it. Grade changes are logged only while the driving engine exposes an event
 * listener. stop unregisters from location updates and cancels the timer.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.DrivingEngine;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class GpsQualityMonitor extends LocationDrivingMonitor {
	private DrivingEngineManager.DrivingEventListener eventListener;
	/**
	 * Ten seconds is both the first delay and the repeat period, so each tick's count covers one
	 * ten-second window.
	 */
	private long timerIntervalMillis = 10000L;
	private long initialDelayMillis = timerIntervalMillis;
	private long periodMillis = timerIntervalMillis;
	private Timer  timer;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * updateCount is incremented by location callbacks and moved here by each tick; grading reads
	 * only this snapshot.
	 */
	private int lastWindowUpdates = 0;
	private int updateCount = 0;
	private float averageAccuracy = 0;
	private boolean timerRunning = false;
	private final int noGpsLevel = -1;
	/**
	 * Starts at the 'no grade' value, so the first real grade always counts as a change.
	 */
	int lastAccuracyLevel=noGpsLevel;
	/**
	 * Indexed by grade minus one, so grades 1 to 5 map to entries 0 to 4.
	 */
	private String accuracyLabels[] = new String[]{"Excellent","Fair","Moderate","Poor","UnAcceptable"};
	private DrivingEngine dataSource;
	/**
	 * Bounded at five entries; add throws when the queue is full, which is why onLocationUpdate
	 * removes the head first.
	 */
	private LinkedBlockingQueue<LocationPoint> recentLocations = new LinkedBlockingQueue<>(5);

	public GpsQualityMonitor(Context context, EngineController engine,DrivingEngine engineDelegate) {
		super(context, engine);
		this.dataSource = engineDelegate;
	}

	private synchronized void removeOldestLocation() {
		Iterator<LocationPoint> iterator = recentLocations.iterator();
		if (iterator.hasNext()) {
			LocationPoint removedLocation = iterator.next();
			recentLocations.remove(removedLocation);
		}
	}

	private boolean isQueueFull() {
		if (recentLocations.size() >= 5) {
			return true;
		}
		return false;
	}

	private void updateAverageAccuracy()
	{
		float horizontalAccuracySum = 0;
		for(LocationPoint eachPair:recentLocations)
		{
			horizontalAccuracySum += eachPair.getLocation().getAccuracy();
		}
		// Dividing by a fixed 5 is correct only because callers run this when the queue is full.
		// For example, accuracies 8, 9, 10, 11 and 12 give 50 / 5 = 10, which still falls in the
		// best accuracy band.
		averageAccuracy = horizontalAccuracySum / 5.0F;
	}

	private synchronized void startTimer()
	{
		if(timer == null)
		{
			timer = new Timer();
			timerRunning = true;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				try
				{
					// Timer callbacks run on the timer's own thread, so the tick is posted to the
					// main looper and onTimerTick runs on the main thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onTimerTick();
						}
					});
				}
				catch (Throwable e)	{
					CoreLogger.logDetail("GQC_MNTR","startTimer");
				}
			}
		}, initialDelayMillis, periodMillis);
	}

	private void onTimerTick() {
		lastWindowUpdates = updateCount;
		updateCount = 0;
		if (isQueueFull()) {
			updateAverageAccuracy();
			checkForGpsLevel();
		}
	}

	// Grades GPS quality from 1 (best) to 5 using the average accuracy and the update count of the last period
	private void checkForGpsLevel() {
		int accuracyLevel;
		// The grade is 1 plus an accuracy band (at most 10, between 10 and 20, at least 20) plus a
		// count band (8 or more, 5 to 7, under 5). For example, an average of 15 with 6 updates is
		// 1 + 1 + 1 = 3.
		if (averageAccuracy <= 10.0F && lastWindowUpdates >= 8) {
			accuracyLevel = 1;
		}
		else if ((averageAccuracy <= 10.0F &&
				lastWindowUpdates >= 5 && lastWindowUpdates <= 7) ||
				(averageAccuracy > 10.0F &&
						averageAccuracy < 20.0F && lastWindowUpdates >= 8)) {
			accuracyLevel = 2;
		}
		else if ((averageAccuracy <= 10.0F &&
				lastWindowUpdates < 5) ||
				(averageAccuracy > 10.0F &&
						averageAccuracy < 20.0F && lastWindowUpdates >= 5 &&
						lastWindowUpdates <= 7) ||
				(averageAccuracy >= 20.0F && lastWindowUpdates >= 8)) {
			accuracyLevel = 3;
		}
		else if ((averageAccuracy > 10.0F &&
				averageAccuracy < 20.0F && lastWindowUpdates < 5) ||
				(averageAccuracy >= 20.0F &&
						lastWindowUpdates >= 5 && lastWindowUpdates <= 7)) {
			accuracyLevel = 4;
		}
		else if (averageAccuracy >= 20.0F &&
				lastWindowUpdates < 5) {
			accuracyLevel = 5;
		}
		else {
			// Every finite average falls in one of the bands above, so this branch is reached only
			// when all comparisons fail, as with a NaN average.
			accuracyLevel = noGpsLevel;
		}

		if(getEventListener()!=null)
		{
			if(accuracyLevel!=noGpsLevel)
			{
					if(accuracyLevel!=lastAccuracyLevel)
					{
						String gpsAccuracyString = "GPSQualityCheckMonitor checkForGpsLevel: onGpsAccuracyChangeDetected"
								+accuracyLabels[accuracyLevel-1]+"\n";
						EngineUtils.logUserFriendly(gpsAccuracyString, context);

						CoreLogger.logTagged("GQC_MNTR",
								"checkForGpsLevel",
								"horizontalAccuracyAverage:" + averageAccuracy + ", " +
										"checkForGpsLevel: " + lastWindowUpdates + ", " +
										"accuracyLevel:" + accuracyLevel);
					}
			}
		}
		else
		{
			CoreLogger.logEntry(true, "GQC_MNTR",
					"checkForGpsLevel", "mEventListener == null for onGpsAccuracyChangeDetected");
		}
		// Updated even without a listener, so a change that happened while no listener existed is
		// not logged later.
		lastAccuracyLevel = accuracyLevel;
	}

	private DrivingEngineManager.DrivingEventListener getEventListener()
	{
		if(eventListener==null)
			eventListener = dataSource.getEventListener();
		return eventListener;
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void onLocationUpdate(LocationPoint locationPoint) {
		try
		{
			// Drops the oldest point so the bounded add below cannot fail; the queue then holds
			// the five most recent points.
			if(isQueueFull()) removeOldestLocation();
			recentLocations.add(locationPoint);

			updateCount++;

			// The first update after construction or after stopTimer creates and schedules a new
			// timer.
			if (!timerRunning) startTimer();
		}catch (Exception e){
			CoreLogger.logEntry(true,"GQC_MNTR", "onGpsUpdate", "Exception: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void stop() {
		super.stop();
		stopTimer();
	}

	public void stopTimer()
	{
		if(timer!=null)
		{
			CoreLogger.logDetail("GQC_MNTR","stopTimer");
			// Resetting timerRunning lets the next location update start a fresh timer; the queue
			// and the counters are kept.
			timer.cancel();
			timer.purge();
			timer = null;
			timerRunning = false;
		}
	}
}
