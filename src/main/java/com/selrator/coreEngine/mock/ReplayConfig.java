/*
 * Holds process-wide replay settings shared with MockLocationProvider through a lazily created
 * single instance; getInstance has no locking.
 */
package com.selrator.coreEngine.mock;

public class ReplayConfig {
	private boolean active;

	private boolean replayEnabled;

	/**
	 * Multiplied by 1000 to give the sleep in milliseconds between records when replay is enabled.
	 */
	private double delaySeconds;

	private String sourcePath;

	private String outputPath;

	private String logPath;

	/**
	 * Written by MockLocationProvider when a run resets, and read back on start in engine mode 1
	 * to resume at that record.
	 */
	private int startIndex;

	private boolean stopRequested;

	private static ReplayConfig instance;

	public static ReplayConfig getInstance() {
		if (instance == null) {
			instance = new ReplayConfig();
		}
		return instance;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

	public boolean isActive() {
		return active;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public boolean isReplayEnabled() {
		return replayEnabled;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public double getDelaySeconds() {
		return delaySeconds;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public String getLogPath() {
		return logPath;
	}

	public int getStartIndex() {
		return startIndex;
	}
}
