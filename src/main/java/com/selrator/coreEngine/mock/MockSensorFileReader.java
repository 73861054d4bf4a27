/*
 * Replays a CSV-style mock sensor file as SensorSample callbacks on a background thread. start
 * validates the path and file name, opens the file and maps the header's column names to
 * positions. A reader thread then reads one data line at a time and parses it with those
 * positions. Unless replay mode is enabled, it sleeps for the gap between consecutive sensor
 * timestamps before handing each sample to the callback. Validation, header and data problems
 * publish an ErrorInfo through ErrorManager; those raised through reportError also call stop,
 * which drops the callback and interrupts the thread so the loop ends and the file is closed.
 */
package com.selrator.coreEngine.mock;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.kernel.core.model.SensorSample;
import com.selrator.sensors.listener.TransitionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to read mock txt/csv sensor files
 */
public class MockSensorFileReader {

    private static final String TAG_SENSOR_PROVIDER = "SIM_S_PVR";

    private Context context;

    /**
     * Open from openReader until closeReader; the header line is already consumed when the thread
     * starts, so every later read is a data line.
     */
    private BufferedReader reader;

    /**
     * Last line read by readNextSample; parseSample takes its input from here rather than from a
     * parameter, so the read must come before the parse.
     */
    private String currentLine;

    /**
     * Maps a header name to its zero-based column, filled by parseHeader under the mixed-case keys
     * and read by parseSample; a missing key unboxes null and makes the parse fail.
     */
    private Map<String, Integer> columnIndexes = new HashMap<>();

    /**
     * Volatile because stop clears it from the caller's thread while the reader thread reads it in
     * dispatchSample.
     */
    private volatile TransitionListener<SensorSample> dataCallback;

    private Thread readerThread;

    /**
     * Sensor time of the previous sample in nanoseconds; 0 means no sample yet, so the first
     * sample is never delayed.
     */
    private long lastTimestampNanos = 0;

    private String filePath;

    /**
     * Stored in each SensorSample and used by sensorName to label error text.
     */
    private int sensorType;

    public MockSensorFileReader(Context context, TransitionListener<SensorSample> dataCallback,
                                String filePath, int sensorType) {
        this.context = context;
        this.dataCallback = dataCallback;
        this.filePath = filePath;
        this.sensorType = sensorType;
    }

    /**
     * Splits the header on commas and lowercases each cell, so matching ignores case but not
     * spaces: " axisX" would not match. All five names must be present, otherwise a header error
     * is published and false returned. For "systemTime,sensorTime,axisX,axisY,axisZ" the map
     * becomes sensorTime=1, axisX=2, axisY=3, axisZ=4, systemTime=0; a repeated name maps to its
     * first position because indexOf returns the first match.
     */
    private boolean parseHeader(String firstLine) {
        String[] columns = firstLine.split(",");
        List<String> list_Columns = new ArrayList<>();
        for (String curColumn : Arrays.asList(columns)) {
            list_Columns.add(curColumn.toLowerCase());
        }

        if (list_Columns.contains("sensorTime".toLowerCase()) && list_Columns.contains("axisX".toLowerCase())
                && list_Columns.contains("axisY".toLowerCase()) && list_Columns.contains("axisZ".toLowerCase())
                && list_Columns.contains("systemTime".toLowerCase())) {
            int index = list_Columns.indexOf("sensorTime".toLowerCase());
            if (index >= 0) {
                columnIndexes.put("sensorTime", index);
            } else {
                return reportHeaderError();
            }
            index = list_Columns.indexOf("axisX".toLowerCase());
            if (index >= 0) {
                columnIndexes.put("axisX", index);
            } else {
                return reportHeaderError();
            }
            index = list_Columns.indexOf("axisY".toLowerCase());
            if (index >= 0) {
                columnIndexes.put("axisY", index);
            } else {
                return reportHeaderError();
            }
            index = list_Columns.indexOf("axisZ".toLowerCase());
            if (index >= 0) {
                columnIndexes.put("axisZ", index);
            } else {
                return reportHeaderError();
            }
            index = list_Columns.indexOf("systemTime".toLowerCase());
            if (index >= 0) {
                columnIndexes.put("systemTime", index);
            } else {
                return reportHeaderError();
            }
        } else {
            return reportHeaderError();
        }
        return true;
    }

    /**
     * Parses currentLine at the header positions into three axis floats and a long sensor time,
     * stamped with the current wall-clock time in milliseconds. Any failure, such as a non-numeric
     * cell or a row shorter than the header needs, publishes error 20003, which also stops the
     * reader, and returns null.
     */
    private SensorSample parseSample() {
        SensorSample sensorSample = null;
        try {
            String[] columns = currentLine.split(",");

            // Values are read from the header's column positions: sensorTime, axisX, axisY, axisZ
            float[] values = new float[] {Float.valueOf(columns[columnIndexes.get("axisX")]),
                    Float.valueOf(columns[columnIndexes.get("axisY")]),
                    Float.valueOf(columns[columnIndexes.get("axisZ")])};
            long sensorTimeNano = Long.valueOf(columns[columnIndexes.get("sensorTime")]);
            sensorSample = new SensorSample(sensorType, values, sensorTimeNano, System.currentTimeMillis());

        } catch (Exception e) {
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock", 20003, "File data error");
            errorInfo.putAdditionalInfo("LocalizedDescription", "Data type of the mock data is invalid");
            reportError(errorInfo);
            CoreLogger.logDetail(TAG_SENSOR_PROVIDER, " parseSensorData Exception :" + e.getLocalizedMessage());
        }
        return sensorSample;
    }

    /**
     * Returns false once stop has cleared the callback, and the reader loop takes that as the
     * signal to end.
     */
    private boolean dispatchSample(SensorSample sensorData) {
        if (this.dataCallback != null) {
            dataCallback.onResult(sensorData);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the category, code and additional info, publishes the error, then calls stop; on the
     * reader thread this clears the callback and interrupts the thread, so the next dispatch fails
     * and the loop exits.
     */
    private void reportError(ErrorInfo errorInfo) {
        if (errorInfo.getCategory() != null && errorInfo.getErrorCode() != 0 && !errorInfo.getAdditionalInfo().isEmpty()) {
            StringBuilder info = new StringBuilder();
            for (Map.Entry<String, Object> item : errorInfo.getAdditionalInfo().entrySet()) {
                info.append(item.getKey());
                info.append(" : ");
                info.append(item.getValue());
                info.append(" ");
            }
            CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER, "pushError", "Error category is :" + errorInfo.getCategory() + "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" + info.toString());
        } else {
            CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER, "pushError", "One of Error Category,Code or Additional Info is empty ");
        }
        if (errorInfo != null) {
            ErrorManager.getInstance().publishError(errorInfo);
        }
        stop();
    }

    /**
     * Paces playback to the recorded timing: with replay mode off, it sleeps for the sensor-time
     * gap since the previous sample, cut to whole milliseconds. For example, 1_000_000_000 then
     * 1_020_000_000 gives 20_000_000 ns and a 20 ms sleep; a gap under 1 ms becomes 0, and a zero
     * or negative gap skips the sleep.
     */
    private void throttle(SensorSample sensorData) {
        try {
            if (!ReplayConfig.getInstance().isReplayEnabled()) {
                long sensorDataTimeNano = sensorData.getSensorTime();
                long intervalNano = 0;
                if (lastTimestampNanos != 0) {
                    intervalNano = sensorDataTimeNano - lastTimestampNanos;
                }

                if (intervalNano > 0) {
                    long intervalMilli = intervalNano / 1_000_000;
                    Thread.sleep(intervalMilli);
                }
            }
        } catch (InterruptedException e) {
            // ignore this
        }
        // Updated whether or not it slept, even after an interrupted sleep, so the next gap is
        // always measured from this sample.
        this.lastTimestampNanos = sensorData.getSensorTime();
    }

    /**
     * To get the file Validity
     */
    private boolean validateFile() {
        // Checks in order that the path is set, exists, is a regular file whose name contains
        // .txt, .TXT, .csv or .CSV anywhere, and is readable. Each failure logs, publishes its own
        // ErrorInfo (20001 for an unset or missing path, 20006 for the type, 20002 for access) and
        // returns false without calling stop.
        if (!TextUtils.isEmpty(this.filePath)) {
            File selectedFile = new File(this.filePath);
            if (selectedFile.exists()) {
                if (selectedFile.isFile()
                        && (selectedFile.getName().contains(".txt")
                        || selectedFile.getName().contains(".TXT")
                        || selectedFile.getName().contains(".csv")
                        || selectedFile.getName().contains(".CSV"))) {

                    if (!selectedFile.canRead()) {
                        CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER,
                                "checkValidFileForSensor", "File not accessible");
                        ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                                20002, "Mock file is not accessible");
                        errorInfo.putAdditionalInfo("LocalizedDescription",
                                sensorName(sensorType)
                                        + "Mock file cannot be readMock files in the root directory of the app's private storage under the folder named MockFiles, can be used to run mock trip");
                        ErrorManager.getInstance().publishError(errorInfo);
                        return false;
                    }
                } else {
                    CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER,
                            "checkValidFileForSensor", "File type error");
                    ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                            20006, "File type error");
                    errorInfo.putAdditionalInfo("LocalizedDescription",
                            sensorName(sensorType)
                                    + ": File type has to be .txt / .TXT / .csv.");
                    ErrorManager.getInstance().publishError(errorInfo);
                    return false;
                }
            } else {
                CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER,
                        "checkValidFileForSensor", "File not found");
                ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                        20001, "Mock file does not exist");
                errorInfo.putAdditionalInfo("LocalizedDescription",
                        sensorName(sensorType)
                                + ":Mock file not found");
                ErrorManager.getInstance().publishError(errorInfo);
                return false;
            }
        } else {
            CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER,
                    "checkValidFileForSensor", "File is empty");
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                    20001, "Mock file does not exist");
            errorInfo.putAdditionalInfo("LocalizedDescription",
                    sensorName(sensorType)
                            + " file path not set");
            ErrorManager.getInstance().publishError(errorInfo);
            return false;
        }

        return true;
    }

    /**
     * Opens the file and takes the first non-blank line as the header; returns true only when
     * parseHeader accepts it. An empty header publishes error 20004, while an exception is only
     * logged. The reader stays open on failure, and start closes it in its else branch.
     */
    private boolean openReader() {
        InputStreamReader inStreamReader;
        try {
            File inputFile = new File(filePath);
            inStreamReader = new InputStreamReader(new FileInputStream(inputFile));
            reader = new BufferedReader(inStreamReader);
            String firstLine = readNonEmptyLine(reader);
            if (!TextUtils.isEmpty(firstLine)) {
                return parseHeader(firstLine);
            } else {
                reportHeaderError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER, "hasValidHeaders", "Exception :" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Runs the read loop on a new thread and returns at once. After the first sample, each pass
     * throttles and dispatches. It reads the next line only while dispatch succeeded, the thread
     * is not interrupted and ReplayConfig.isStopRequested() returns true; otherwise it breaks. A
     * null first sample publishes a "data not found" error, and the reader is closed however the
     * loop ends.
     */
    private void startReadingThread() {
        if (reader != null) {
            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SensorSample sensorSample = readNextSample();
                    if (sensorSample != null) {
                        while (sensorSample != null) {
                            throttle(sensorSample);
                            if (dispatchSample(sensorSample) &&
                                    (!readerThread.isInterrupted()) && ReplayConfig.getInstance().isStopRequested()) {
                                sensorSample = readNextSample();
                                // A null here means end of file, too many blank lines or an
                                // unparsable line; the end-of-file error is published only when
                                // isStopRequested() is false.
                                if (sensorSample == null && !ReplayConfig.getInstance().isStopRequested()) {
                                    ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                                            20003, "File data error");
                                    errorInfo.putAdditionalInfo("LocalizedDescription",
                                            sensorName(sensorType) + " : End of file reached, no more data found");
                                    reportError(errorInfo);
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                                20003, "File data error");
                        errorInfo.putAdditionalInfo("LocalizedDescription",
                                sensorName(sensorType) + " data not found");
                        reportError(errorInfo);
                    }
                    closeReader();
                }
            });
            readerThread.start();
        }
    }

    /**
     * Reads the next non-blank line into currentLine and parses it; returns null at end of file,
     * after four blank lines, or on a read or parse error.
     */
    private SensorSample readNextSample() {
        SensorSample sensorSample = null;
        try {
            currentLine = readNonEmptyLine(reader);
            if (!TextUtils.isEmpty(currentLine)) {
                sensorSample = parseSample();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogger.logDetail(TAG_SENSOR_PROVIDER, " fetchNextSensorData Exception :" + e.getLocalizedMessage());
        }
        return sensorSample;
    }

    /**
     * Closes the file and resets currentLine, the last timestamp and the thread reference so a
     * later start begins fresh; columnIndexes is overwritten by the next accepted header. If close
     * throws, these fields keep their values.
     */
    private void closeReader() {
        CoreLogger.logDetail(TAG_SENSOR_PROVIDER, "resetProvider");
        if (reader != null) {
            try {
                reader.close();
                reader = null;
                currentLine = null;
                lastTimestampNanos = 0;
                readerThread = null;
            } catch (IOException e) {
                e.printStackTrace();
                CoreLogger.logDetail(TAG_SENSOR_PROVIDER, "resetProvider IOException :" + e.getLocalizedMessage());
            }
        } else {
            CoreLogger.logDetail(TAG_SENSOR_PROVIDER, "resetProvider mBufferReader is NULL");
        }
    }

    /**
     * validateFile runs first and openReader only if it passes, because && short-circuits; on
     * either failure closeReader releases any reader openReader left open.
     */
    public void start() {
        if (validateFile() && openReader()) {
            if (reader != null) {
                try {
                    startReadingThread();
                } catch (Exception e) {
                    e.printStackTrace();
                    CoreLogger.logEntry(true, TAG_SENSOR_PROVIDER, "startSensorDataFetch", " Exception :" + e.getLocalizedMessage());
                }
            }
        } else {
            closeReader();
        }
    }

    /**
     * Does nothing while no reader thread exists, so a stop before start, or after closeReader
     * nulled the thread, leaves the callback in place. Otherwise the callback is cleared before
     * the interrupt, so dispatchSample returns false even if throttle's sleep absorbs the
     * interrupt.
     */
    public void stop() {
        CoreLogger.logDetail(TAG_SENSOR_PROVIDER, "stopSensorDataFetch");
        if (readerThread != null) {
            dataCallback = null;
            readerThread.interrupt();
        }
    }

    /**
     * Reads a line, then retries while it is null or empty, at most three more times. Four blank
     * lines in a row end the read: the fourth empty string is returned and callers treat it like
     * end of file. Whitespace-only lines count as non-empty.
     */
    private String readNonEmptyLine(BufferedReader reader) throws IOException {
        String nextLine = reader.readLine();
        int retryCount = 0;
        while (TextUtils.isEmpty(nextLine) && retryCount <= 2) {
            nextLine = reader.readLine();
            retryCount++;
        }
        return nextLine;
    }

    /**
     * Publishes error 20004 through reportError, which also stops the reader, and always returns
     * false so parseHeader can return its result directly.
     */
    private boolean reportHeaderError() {
        ErrorInfo errorInfo = new ErrorInfo("ErrorTripMock",
                20004, "File data format error");
        errorInfo.putAdditionalInfo("LocalizedDescription",
                sensorName(sensorType) + ": Raw data header corrupted or not found. "
                        + "Required file format : sensorTime,axisX,axisY,axisZ. \n"
                        + "Required timestamp : yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        reportError(errorInfo);
        return false;
    }

    /**
     * Maps type 1 to "Accelerometer" and 4 to "Gravity" for error text; any other type gives an
     * empty prefix.
     */
    private String sensorName(int sensorType) {
        switch (sensorType) {
            case 1:
                return "Accelerometer";
            case 4:
                return "Gravity";
            default:
                return "";
        }
    }
}
