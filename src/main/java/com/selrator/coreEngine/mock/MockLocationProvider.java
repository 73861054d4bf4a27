/*
 * Replays a CSV file of recorded locations to a TransitionListener on a background thread. start
 * resets the column map, stores the listener and may resume from a saved record index, then
 * openFile reads and checks the header before the thread begins. The thread loops through
 * fetchNextLocation, which reads a line, parses it into a Location and sleeps to pace the feed,
 * then delivers each record at or past startIndex. Failures go through reportError, which notifies
 * the listener and calls stop; stop and resetProvider close the reader and clear the per-run state
 * these methods share.
 */
package com.selrator.coreEngine.mock;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.selrator.sensors.listener.TransitionListener;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockLocationProvider {

	private long firstRecordTime;

	private Context context;

	private Thread feedThread;

	private Location lastLocation;

	private Location lastReplayedLocation;

	private Map<String, Integer> columnIndexes;

	private int startIndex = 1;

	private BufferedReader br;

	private TransitionListener<Location> listener;

	private String currentLine;

	private DateFormat dateFormat;

	public MockLocationProvider(Context context) {
		this.context = context;
		dateFormat = EngineUtils.createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
	}

	/**
	 * Reads one line and, while it is empty or null, reads again up to three more times, so at
	 * most three blank lines are skipped before a record. At end of file it keeps returning null.
	 */
	private String readNextLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		int counter = 0;
		//Skip up to three empty lines
		do {
			if (TextUtils.isEmpty(line)) {
				line = reader.readLine();
			} else {
				break;
			}
			counter++;
		} while (counter <= 2);
		return line;
	}

	/**
	 * Logs the error, publishes it and forwards it to the listener with its LocalizedDescription
	 * text, then stops the feed, so any reported error ends the current run.
	 */
	private void reportError(ErrorInfo info) {
		if (info.getCategory() != null &&
				info.getErrorCode() != 0 &&
				!info.getAdditionalInfo().isEmpty()) {
			StringBuilder additionalInfo = new StringBuilder();
			for (Map.Entry<String, Object> entry : info.getAdditionalInfo().entrySet()) {
				additionalInfo.append(entry.getKey());
				additionalInfo.append(" : ");
				additionalInfo.append(entry.getValue());
				additionalInfo.append(" ");
			}

			CoreLogger.logTagged("S_LOC_PVR",
					"pushDataError", "Error category is :" + info.getCategory() +
							"Error Code is :" + info.getErrorCode() + "Additional Info :" + additionalInfo.toString());

		} else {

			CoreLogger.logTagged("S_LOC_PVR",
					"pushDataError", "One of Error Category,Code or Additional Info " +
							"is empty ");
		}

		if (info != null)
			ErrorManager.getInstance().publishError(info);

		this.listener.onError(new com.selrator.error.ErrorInfo(info.getCategory(),
				info.getErrorCode(), (String) info.getAdditionalInfo().get("LocalizedDescription")));

		//close the current location fetching at this point
		stop();
	}

	private boolean deliverLocation(Location locs) {
		TransitionListener<Location> currentListener = listener;
		if (currentListener == null) {
			CoreLogger.logDetail("S_LOC_PVR", "Sensor is NULL");
			return false;
		} else {
			//Sending the callback to the client who registered for location callback
			currentListener.onResult(locs);
			return true;
		}
	}

	/**
	 * Header names are matched case-insensitively and in any order, and extra columns are allowed.
	 * Each of the seven required names must appear, or the header is rejected. The map keys keep
	 * their mixed case, which parseLocation relies on.
	 */
	private boolean validateHeaders(String currentLine) {
		CoreLogger.logTagged("S_LOC_PVR",
				"validateHeaders", currentLine + "");

		//If headers are empty, then return false
		if (TextUtils.isEmpty(currentLine)) return false;

		String[] headers = currentLine.split(",");
		List<String> splitHeaders = new ArrayList<>();

		for (String header : Arrays.asList(headers)) {
			splitHeaders.add(header.toLowerCase());
		}

		int index = splitHeaders.indexOf("timestamp".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("timestamp", index);
		} else return false;

		index = splitHeaders.indexOf("altitude".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("altitude", index);
		} else return false;

		index = splitHeaders.indexOf("course".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("course", index);
		} else return false;

		index = splitHeaders.indexOf("horizontalAccuracy".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("horizontalAccuracy", index);
		} else return false;

		index = splitHeaders.indexOf("latitude".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("latitude", index);
		} else return false;

		index = splitHeaders.indexOf("longitude".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("longitude", index);
		} else return false;

		index = splitHeaders.indexOf("rawSpeed".toLowerCase());
		if (index >= 0) {
			columnIndexes.put("rawSpeed", index);
		} else return false;

		return true;
	}

	private Location parseLocation(String line) {
		Location result = null;

		try {
			result = new Location("GPS");
			String[] fields = line.split(",");
			try {
				// On a ParseException the format is replaced with one without milliseconds, and
				// the field keeps it, so later lines are parsed with that format first.
				result.setTime(dateFormat.parse(fields[columnIndexes.get("timestamp")]).getTime());
			} catch (ParseException e) {
				dateFormat = EngineUtils.createDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				result.setTime(dateFormat.parse(fields[columnIndexes.get("timestamp")]).getTime());
				CoreLogger.logTagged("S_LOC_PVR",
						"parseLocation - catch I -  DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SSZ",
						"KnownException :" + e.getLocalizedMessage());
			}

			result.setAltitude(Double.parseDouble(fields[columnIndexes.get("altitude")]));
			result.setBearing(Float.parseFloat(fields[columnIndexes.get("course")]));
			result.setAccuracy(Float.parseFloat(fields[columnIndexes.get("horizontalAccuracy")]));
			result.setLatitude(Double.parseDouble(fields[columnIndexes.get("latitude")]));
			result.setLongitude(Double.parseDouble(fields[columnIndexes.get("longitude")]));
			result.setSpeed(Float.parseFloat(fields[columnIndexes.get("rawSpeed")]));

			//Without replay, shift recorded times so the feed starts now
			if (!ReplayConfig.getInstance().isReplayEnabled()) {
				// Each record after the first is stamped with the previous stamped time plus its
				// recorded gap: records at 10:00:00 and 10:00:02 become now and now plus 2000 ms.
				// firstRecordTime holds the previous raw time, not the first one.
				if (firstRecordTime == 0) {
					firstRecordTime = result.getTime();
					result.setTime(System.currentTimeMillis());
				} else {
					long timeSpan = result.getTime() - firstRecordTime;
					firstRecordTime = result.getTime();
					result.setTime(lastReplayedLocation.getTime() + timeSpan);
				}
				lastReplayedLocation = result;
			}
			
		} catch (Exception e) {
			// Any parse failure, such as a missing field, a bad number or an unparseable time,
			// reports error 20003, which stops the feed. The partly filled Location is still
			// returned.
			ErrorInfo info = new ErrorInfo("ErrorTripMock", 20003, "File data error");
			info.putAdditionalInfo("LocalizedDescription", "Data type of the mock data is invalid");
			reportError(info);
			CoreLogger.logTagged("S_LOC_PVR",
					"parseLocation", "KnownException :" + e.getLocalizedMessage());
		}

		return result;
	}

	private void reportHeaderError() {
		ErrorInfo info = new ErrorInfo("ErrorTripMock", 20004, "File data format error");
		info.putAdditionalInfo("LocalizedDescription",
				"Raw data header corrupted or not found. Required file format : timestamp,altitude,course,horizontalAccuracy,latitude,longitude,rawSpeed. \nRequired timestamp : yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
		reportError(info);
	}

	/**
	 * Without replay, the sleep equals the gap between this record's time and the previous one's,
	 * so the feed runs at recorded speed. With replay it is the configured delay, so 0.5 seconds
	 * gives 500 ms. An interrupt ends the sleep early and is swallowed.
	 */
	private void throttle(Location current) {
		//If replay is enabled, then use the configured delay
		long replayDelay;
		try {
			if (!ReplayConfig.getInstance().isReplayEnabled()) {
				if (lastLocation != null) {
					replayDelay = current.getTime() - lastLocation.getTime();
				} else {
					replayDelay = 0;
				}
			} else {
				replayDelay = (long) (ReplayConfig.getInstance().getDelaySeconds() * 1000);
			}
			if (replayDelay > 0) {
				Thread.sleep(replayDelay);
			}
		} catch (InterruptedException e) {
			//suppressing this error
		}
		lastLocation = current;
	}

	/**
	 * The reader stays open in br for the feed thread. The first non-blank line must be a valid
	 * header, or the file is rejected.
	 */
	private boolean openFile() {
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(ReplayConfig.getInstance().getSourcePath())));
			//Reading the first line and validating that, because it will contain the headers (column names)
			String headers = readNextLine(br);
			return validateHeaders(headers);
		} catch (Exception e) {
			e.printStackTrace();
			CoreLogger.logTagged("S_LOC_PVR",
					"hasValidHeaders", "Exception :" + e.getLocalizedMessage());
			return false;
		}
	}

	private void startFeeding() {
		EngineUtils.logUserFriendly("Looking for points above speed threshold to start a trip... \n", context);
		if (openFile()) {
			startFeedingThread();
		} else {
			reportHeaderError();
			CoreLogger.logTagged("S_LOC_PVR",
					"startFeedingLocation", "Header corrupted !!");
		}
	}

	private void startFeedingThread() {
		if (br != null) {

			feedThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Location result = fetchNextLocation();
					if(result == null){
						ErrorInfo info = new ErrorInfo("ErrorTripMock", 20003, "File data error");
						info.putAdditionalInfo("LocalizedDescription", "Location data not found");
						reportError(info);
						resetProvider();
					} else {
						// index counts records from 1. Records before startIndex are still read
						// and paced but not delivered: with startIndex 3, records 1 and 2 are
						// skipped, record 3 is delivered, and startIndex then becomes 4.
						int index = 1;
						while (result != null) {
							if (index >= startIndex) {
								startIndex++;
								// The loop ends when no listener is registered, when
								// ReplayConfig's stop-requested flag is not set, or when the feed
								// thread reports an interrupt. Reaching the end of the reader also
								// ends it.
								if (!deliverLocation(result) || !ReplayConfig.getInstance().isStopRequested() || (feedThread != null && feedThread.isInterrupted())) {
									break;
								}
							}
							index++;
							result = fetchNextLocation();
						}

						// stop runs on the feed thread itself here; it interrupts this thread and
						// resets the shared state.
						stop();
					}
				}
			});

			feedThread.start();
		}
	}

	private void resetProvider() {
		CoreLogger.logDetail("S_LOC_PVR",
				"resetProvider");
		// The advanced startIndex is saved to ReplayConfig before being reset to 1, so a later
		// start in engine mode 1 can resume where this run stopped.
		ReplayConfig.getInstance().setStartIndex(startIndex);
		lastLocation = null;
		startIndex = 1;
		currentLine = null;
		feedThread = null;
		lastReplayedLocation = null;
		firstRecordTime = 0;
		if (br != null) {
			try {
				br.close();
				br = null;
			} catch (IOException e) {
				e.printStackTrace();
				CoreLogger.logTagged("S_LOC_PVR",
						"resetProvider", "IOException :" + e.getLocalizedMessage());
			}
		} else {
			CoreLogger.logTagged("S_LOC_PVR",
					"resetProvider", "br is NULL");
		}
	}

	/**
	 * Returns null at end of file, when a line is still blank after skipping, or on an exception.
	 * Pacing runs only for a parsed line.
	 */
	private Location fetchNextLocation() {
		Location result = null;
		try {
			currentLine = readNextLine(br);
			if (!TextUtils.isEmpty(currentLine)) {
				result = parseLocation(currentLine);
				throttle(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CoreLogger.logTagged("S_LOC_PVR",
					"fetchNextLocation", "Exception :" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * The listener is dropped only when a feed thread exists, but the reset always runs and closes
	 * the reader.
	 */
	public void stop() {

		CoreLogger.logDetail("S_LOC_PVR",
				"stopLocationFetch..");

		if (feedThread != null) {
			CoreLogger.logTagged("S_LOC_PVR",
					"stopLocationFetch", "Thread interrupted");
			feedThread.interrupt();
			listener = null;
		}
		resetProvider();
	}

	public void start(TransitionListener<Location> sensorListener) {
		// A fresh column map on each run keeps indexes from an earlier file's header out of this
		// one.
		columnIndexes = new HashMap<>();
		CoreLogger.logDetail("S_LOC_PVR",
				"startLocationFetch");
		this.listener = sensorListener;
		if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
			startIndex = ReplayConfig.getInstance().getStartIndex();
		}
		CoreLogger.logTagged("S_LOC_PVR",
				"Drive detection index::" + startIndex, "");
		startFeeding();
	}

}
